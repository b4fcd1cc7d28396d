// Stand-in for the sign-in platform (MAP), which is not available here. A method only names the
// account that its requests are made for.
package com.amazon.identity.auth.device.api;

public class AuthenticationMethod {

    private final String accountId;

    AuthenticationMethod(String accountId) {
        this.accountId = accountId;
    }

    String getAccountId() {
        return accountId;
    }
}
