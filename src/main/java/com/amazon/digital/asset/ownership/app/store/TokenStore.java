package com.amazon.digital.asset.ownership.app.store;

import android.content.Context;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.util.Utils;

/**
 * A token store that stores the token locally using shared preferences.
 *
 */
class TokenStore {
    private static final String TAG = Utils.getTag(TokenStore.class);

    /**
     * Shared preference based token store.
     */
    private final SharedPrefStore sharedPrefStore;

    /**
     * Create a new instance of {@link TokenStore}.
     *
     * @param context the Android application context  .
     * @param accountId the account the tokens belong to.
     * @param contentType the content type the tokens belong to.
     */
    TokenStore(final Context context, final String accountId, final ContentType contentType) {
        Log.d(TAG, "Creating sharedPref store. Context:" + context + " ContentType:" + contentType
                + " AccountId:" + accountId);
        // Each account and content type gets its own preference file, so tokens never mix between
        // accounts or types.
        sharedPrefStore = new SharedPrefStore(context, getPrefName(accountId, contentType));
        Log.d(TAG, "Created sharedPref successfully");
    }

    /**
     * Gets the value set for the specified {@code tokenType} token.
     *
     * @param tokenType the type of token.
     * @return the value for the token identified by {@code tokenType} or {@code null} if the token does not have a
     *         value set.
     */
    String getToken(final TokenType tokenType) {
        return _getToken(tokenType);
    }

    /**
     * Sets the value {@code token} for the specified {@code tokenType}.
     *
     * @param tokenType the type of token.
     * @param token the token value.
     */
    void setToken(final TokenType tokenType, final String token) {
        _setToken(tokenType, token);
    }

    /**
     * Sets the value {@code newToken} for the specified {@code tokenType} if the value of the token is {@code token}.
     *
     * @param tokenType the type of token.
     * @param newToken the new token value.
     * @param token the current value of the token..
     * @throws IllegalStateException if the stored value does not match {@code token}.
     */
    synchronized void setIfToken(final TokenType tokenType, final String newToken, final String token) {
        // Synchronizing on this instance makes the read-compare-write in storeIf atomic only
        // against other setIfToken calls on the same TokenStore. setToken and clearAll do not take
        // the lock.
        sharedPrefStore.storeIf(tokenType.name(), newToken, token);
    }

    /**
     * Clears all the locally stored tokens.
     */
    void clearAll() {
        // Removes every key in this file, which means all token types.
        sharedPrefStore.clear();
    }

    private void _setToken(final TokenType tokenType, final String token) {
        // Storing null removes the key, so getToken returns null again afterwards.
        sharedPrefStore.store(tokenType.name(), token);
    }

    private String _getToken(final TokenType tokenType) {
        return sharedPrefStore.retrieve(tokenType.name());
    }

    private String getPrefName(final String accountId, final ContentType contentType) {
        if (accountId == null || contentType == null) {
            throw new IllegalArgumentException("Can not have accountId=" + accountId + "or contentType="
                    + contentType);
        }
        // Example: account "A1" with KindleEBook gives "A1_KindleEBook".
        return accountId + "_" + contentType.name();
    }
}
