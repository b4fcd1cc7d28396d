package com.amazon.digital.asset.ownership.app.store;

import android.content.Context;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.customer.CustomerInfoProvider;
import com.amazon.digital.asset.ownership.app.util.Utils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A locally store for the tokens that are used for sync.
 *
 */
public class TokenStateManager {
    private static final String TAG = Utils.getTag(TokenStateManager.class);

    /**
     * Application context.
     */
    private final Context context;

    /**
     * Associated customer info provider.
     */
    private final CustomerInfoProvider customerInfoProvider;

    /**
     * Stores the token state per account.
     */
    private final Map<String, EnumMap<ContentType, TokenStore>> tokenStates;

    /**
     * Creates the token state manager.
     *
     * @param applicationContext the Android application context.
     * @param infoProvider the associated customer info provider.
     */
    public TokenStateManager(final Context applicationContext, final CustomerInfoProvider infoProvider) {
        context = applicationContext;
        customerInfoProvider = infoProvider;
        tokenStates = new HashMap<String, EnumMap<ContentType, TokenStore>>();
        // Creates the token stores for the current account up front. Nothing is created when no
        // account id is known.
        getTokenStore(null);
    }

    /**
     * Create the store for the given account id of the customer.
     *
     * @param accountId of the consumer.
     * @return a map associating the content type with tokens for the given account.
     */
    private EnumMap<ContentType, TokenStore> createTokenStores(final String accountId) {
        EnumMap<ContentType, TokenStore> tokenStates = new EnumMap<ContentType, TokenStore>(ContentType.class);
        for (ContentType type : ContentType.values()) {
            // Each account and content type pair gets its own preference file.
            tokenStates.put(type, new TokenStore(context, accountId, type));
        }

        return tokenStates;
    }

    /**
     * Retrieves the TokenStore for the given account id. If the TokenStore for the account is not available, create
     * one and returns it back to the caller.
     *
     * @param deviceAccountId account id which identifies the customer, or {@code null} for the current customer.
     * @return the TokenStore for the account, or an empty map if no account id is available.
     */
    private EnumMap<ContentType, TokenStore> getTokenStore(final String deviceAccountId) {
        String accountId = deviceAccountId;
        if (deviceAccountId == null) {
            accountId = customerInfoProvider.getAccountId();
            Log.d(TAG, "AccountID for TokenStore:" + accountId);
        }
        EnumMap<ContentType, TokenStore> tokenState = null;
        if (accountId == null) {
            // This map is not cached. Being empty, it makes every get(type) return null, so
            // callers skip their work.
            tokenState = new EnumMap<ContentType, TokenStore>(ContentType.class);
        } else {
            // Stores are cached per account id for the life of this manager.
            tokenState = tokenStates.get(accountId);
            if (tokenState == null) {
                tokenState = createTokenStores(accountId);
                tokenStates.put(accountId, tokenState);
            }
        }
        return tokenState;
    }

    /**
     * Gets the Sync Cloud Token for the specified {@code contentType}.
     *
     * @param contentType whose sync token to return
     * @return the token for the specified {@code contentType}.
     */
    public String getCloudServiceToken(final ContentType contentType) {
        TokenStore store = getTokenStore(null).get(contentType);
        // The empty string is returned only when no account id is known. A known account without a
        // stored token yields null.
        String lastCloudServiceToken = new String();
        if (store != null) {
            lastCloudServiceToken = store.getToken(TokenType.CloudServiceReturned);
            Log.d(TAG, "CloudToken returned for contentType:" + contentType + "=" + lastCloudServiceToken);
        }
        return lastCloudServiceToken;
    }

    /**
     * Gets the Last Sync Token Confirmed by Client for the specified {@code contentType}.
     *
     * @param contentType whose sync token to return
     * @return the token for the specified {@code contentType}.
     */
    public String getClientConfirmedToken(final ContentType contentType) {
        TokenStore store = getTokenStore(null).get(contentType);
        // The same rule applies: an empty string without an account, null for a token never set.
        String lastClientConfirmedToken = new String();
        if (store != null) {
            lastClientConfirmedToken = store.getToken(TokenType.ConfirmedByClient);
            Log.d(TAG, "Client Confirmed returned for contentType:" + contentType + "=" + lastClientConfirmedToken);
        }
        return lastClientConfirmedToken;
    }

    /**
     * Sets the {@code cloudServiceToken} for the specified {@code deviceAccountId}.
     *
     * @param contentType for which to set the cloud token.
     * @param cloudServiceToken the cloud service token to set.
     * @param deviceAccountId account for which to set the state.
     */
    public void setCloudServiceToken(final ContentType contentType, final String cloudServiceToken, String deviceAccountId) {
        // An explicit deviceAccountId lets a token be written for an account other than the
        // current one.
        TokenStore store =  getTokenStore(deviceAccountId).get(contentType);
        if (store != null) {
            store.setToken(TokenType.CloudServiceReturned, cloudServiceToken);
        }
    }

    /**
     * Sets the {@code cloudServiceToken} for the active account.
     *
     * @param contentType for which to set the cloud token.
     * @param cloudServiceToken the cloud token to set.
     */
    public void setCloudServiceToken(final ContentType contentType, final String cloudServiceToken) {
        // The write is skipped without error when there is no current account.
        TokenStore store =  getTokenStore(null).get(contentType);
        if (store != null) {
            store.setToken(TokenType.CloudServiceReturned, cloudServiceToken);
        }
    }

    /**
     * Sets the {@code ConfirmedByClient} for the active account.
     *
     * @param contentType for which to set the cloud token.
     * @param clientConfirmedToken the cloud service token to set.
     */
    public void setClientConfirmedToken(final ContentType contentType, final String clientConfirmedToken) {
        TokenStore store =  getTokenStore(null).get(contentType);
        if (store != null) {
            store.setToken(TokenType.ConfirmedByClient, clientConfirmedToken);
        }
    }

    /**
     * Clears all the locally stored tokens.
     *
     * @param deviceAccountId account whose tokens are cleared, or {@code null} for the current customer.
     */
    public void clearAllTokens(final String deviceAccountId) {
        for (ContentType type : ContentType.values()) {
            // A null deviceAccountId means the current customer. With no current account every
            // type is skipped.
            TokenStore store =  getTokenStore(deviceAccountId).get(type);
            if (store != null) {
                // This clears the whole preference file of that account and type, so both token
                // types go at once.
                store.clearAll();
            }
        }
    }
}
