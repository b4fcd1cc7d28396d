// Stand-in for the sign-in platform (MAP), which is not available here. The registered account is the
// setting (Java system property) "map.account"; without it the device is not registered.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPAccountManager {

    public static final String ACCOUNT_SETTING = "map.account";

    public MAPAccountManager(Context context) {
    }

    /**
     * Returns the registered account, or null when there is none.
     */
    public String getAccount() {
        return System.getProperty(ACCOUNT_SETTING);
    }

    /**
     * Error codes of the sign-in platform; fromValue gives UNRECOGNIZED for an unknown code.
     */
    public enum RegistrationError {
        UNRECOGNIZED(0), NO_ACCOUNT(1), NO_TOKEN(2);

        private final int value;

        RegistrationError(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static RegistrationError fromValue(int value) {
            for (RegistrationError error : values()) {
                if (error.value == value) {
                    return error;
                }
            }
            return UNRECOGNIZED;
        }
    }
}
