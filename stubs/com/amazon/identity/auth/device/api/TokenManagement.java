// Stand-in for the sign-in platform (MAP), which is not available here. A token's value is the setting
// (Java system property) named by its key, for the registered account only (see MAPAccountManager).
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

public class TokenManagement {

    private static final String VALUE_KEY = "value_key";
    private static final String ERROR_CODE = "com.amazon.dcp.sso.ErrorCode";
    static final String ERROR_MESSAGE = "com.amazon.dcp.sso.ErrorMessage";

    private final MAPAccountManager accountManager;

    public TokenManagement(Context context) {
        accountManager = new MAPAccountManager(context);
    }

    /**
     * Answers at once: the callback gets the value or the error, and so does the returned future.
     */
    public MAPFuture<Bundle> getToken(String account, String key, Bundle options, Callback callback) {
        final Bundle result = new Bundle();
        final boolean found;
        if (account == null || !account.equals(accountManager.getAccount())) {
            result.putInt(ERROR_CODE, MAPAccountManager.RegistrationError.NO_ACCOUNT.value());
            result.putString(ERROR_MESSAGE, "Account " + account + " is not registered");
            found = false;
        } else if (System.getProperty(key) == null) {
            result.putInt(ERROR_CODE, MAPAccountManager.RegistrationError.NO_TOKEN.value());
            result.putString(ERROR_MESSAGE, "No value for " + key);
            found = false;
        } else {
            result.putString(VALUE_KEY, System.getProperty(key));
            found = true;
        }
        if (callback != null) {
            if (found) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }
        }
        return new MAPFuture<Bundle>() {
            @Override
            public Bundle get(long timeout, TimeUnit unit) throws MAPCallbackErrorException {
                if (!found) {
                    throw new MAPCallbackErrorException(result);
                }
                return result;
            }
        };
    }
}
