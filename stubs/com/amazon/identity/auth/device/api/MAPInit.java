// Stand-in for the sign-in platform (MAP), which is not available here. Nothing needs initializing.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPInit {

    private MAPInit() {
    }

    public static MAPInit getInstance(Context context) {
        return new MAPInit();
    }

    public void initialize() {
    }
}
