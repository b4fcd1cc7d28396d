// Stand-in for the sign-in platform (MAP), which is not available here.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {

    private final String accountId;

    public AuthenticationMethodFactory(Context context, String accountId) {
        this.accountId = accountId;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType type) {
        return new AuthenticationMethod(accountId);
    }
}
