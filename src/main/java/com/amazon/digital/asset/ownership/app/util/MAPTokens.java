/*
 * Holds the generic key names MAPTokenCache accepts; ALL_TOKENS is a public copy of the
 * package-visible TOKEN_MANAGEMENT_TOKENS set.
 */
package com.amazon.digital.asset.ownership.app.util;

import java.util.HashSet;
import java.util.Set;

public class MAPTokens {

    final static Set<String> TOKEN_MANAGEMENT_TOKENS =
            new HashSet<String>() {
                {
                    add("token");
                    add("key");
                }
            };
    public static final Set<String> ALL_TOKENS = new HashSet<String>(TOKEN_MANAGEMENT_TOKENS);
}
