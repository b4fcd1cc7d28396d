// Stand-in for the sign-in platform (MAP), which is not available here. Names the per-package keys of the
// ADP token and the private key.
package com.amazon.identity.auth.device.api;

public final class TokenKeys {

    private TokenKeys() {
    }

    public static String getAdpTokenKeyForPackage(String packageName) {
        return packageName + ".adp_token";
    }

    public static String getPrivateKeyKeyForPackage(String packageName) {
        return packageName + ".private_key";
    }
}
