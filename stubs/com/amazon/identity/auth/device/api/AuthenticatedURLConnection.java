// Stand-in for the sign-in platform (MAP), which is not available here. A connection is a plain
// HttpURLConnection that carries the method's account in the header ACCOUNT_HEADER.
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AuthenticatedURLConnection {

    public static final String ACCOUNT_HEADER = "X-Account-Id";

    private AuthenticatedURLConnection() {
    }

    public static HttpURLConnection openConnection(URL url, AuthenticationMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (method.getAccountId() != null) {
            connection.setRequestProperty(ACCOUNT_HEADER, method.getAccountId());
        }
        return connection;
    }
}
