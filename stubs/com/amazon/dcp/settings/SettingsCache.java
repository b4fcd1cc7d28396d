// Stand-in for the remote settings service, which is not available here. Settings are read on this
// machine (see SettingBoolean), so there is no context to keep and no sync to wait for.
package com.amazon.dcp.settings;

import android.content.Context;

public final class SettingsCache {

    private SettingsCache() {
    }

    public static void setContext(Context applicationContext) {
    }

    public static void waitForInitialSync() {
    }
}
