// Stand-in for the remote settings service, which is not available here: a setting's value is the
// Java system property of the same name, else the default.
package com.amazon.dcp.settings;

public class SettingBoolean {

    private final String key;
    private final boolean defaultValue;

    public SettingBoolean(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
