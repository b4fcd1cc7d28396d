/*
 * Fetches per-account tokens from the token management service on a background thread and keeps
 * the returned values in memory for synchronous lookup. fetchTokens and fetchAllTokens queue a
 * task on one worker thread; that task maps each generic key ("token" or "key") to a
 * package-specific token key, waits on each token request in turn and stores any result through
 * addToCache. getValue applies the same key mapping and reads the cache, so it returns null until
 * a fetch for that account and key has finished. Cache reads and writes synchronize on the
 * instance.
 */
package com.amazon.digital.asset.ownership.app.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.callback.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MAPTokenCache {

    /********************************************
     * Constants
     **********************************************/
    private static final String TAG = Utils.getTag(MAPTokenCache.class);

    /**
     * Timeout for the synchronous get on the token future.
     */
    private static final int GET_TIMEOUT_MS = 5000;

    /********************************************
     * Member Variables
     **********************************************/
    private final Context context;
    /**
     * Account name to a map of converted token key to token value; entries are only added or
     * overwritten, never removed, and each read and write after construction holds the instance
     * lock.
     */
    private Map<String, Map<String, String>> accountCaches;
    /**
     * Single worker thread, so queued fetch tasks run one at a time in submission order.
     */
    private final ExecutorService executor;
    private final TokenManagement tokenManagement;

    public MAPTokenCache(Context context) {
        accountCaches = new HashMap<String, Map<String, String>>();
        this.context = context;
        tokenManagement = new TokenManagement(context);
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns as soon as the task is queued; the callback runs on the worker thread after every
     * key has been tried, even when a fetch logs an error or times out.
     */
    public synchronized void fetchTokens(final Collection<String> keys,
                                         final String account,
                                         final Callback<Void> onCompleteCallback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (String key : keys) {
                    String tokenKey = convertToTokenKey(key);
                    // The check uses the caller's key, not the converted one, so only "token" and
                    // "key" are fetched; for example ["token", "foo"] fetches the package ADP
                    // token and logs "foo" as unrecognized.
                    if (MAPTokens.TOKEN_MANAGEMENT_TOKENS.contains(key)) {
                        fetchToken(tokenKey, account);
                    } else {
                        Log.w(TAG, "Unrecognized key: " + key);
                    }
                }
                if (onCompleteCallback != null) {
                    onCompleteCallback.call(null);
                }
            }
        };
        executor.submit(task);
    }

    public synchronized void fetchAllTokens(String account,
                                            Callback<Void> onCompleteCallback) {
        fetchTokens(MAPTokens.ALL_TOKENS, account, onCompleteCallback);
    }

    /**
     * Blocks the worker thread for up to GET_TIMEOUT_MS per key, so fetching both keys can take
     * about ten seconds; the callback given to getToken only logs, and the cache is filled from
     * the future's result.
     */
    private void fetchToken(final String tokenKey, String account) {
        MAPFuture<Bundle> future = tokenManagement.getToken(account, tokenKey,
                null, new com.amazon.identity.auth.device.api.Callback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        String value = getValueFromBundle(bundle);
                        Log.d(TAG, "TokenManagement with tokenKey " + tokenKey +
                                " returned " + (value == null ? "no value" : "a value"));
                    }

                    @Override
                    public void onError(Bundle errorBundle) {
                        int errorCode = errorBundle.getInt(
                                "com.amazon.dcp.sso.ErrorCode");
                        String error = MAPAccountManager.RegistrationError.fromValue(
                                errorCode).toString();
                        Log.d(TAG, "TokenManagement with tokenKey " + tokenKey +
                                " failed with error : " + error + ". Message: " +
                                errorBundle.getString(
                                        "com.amazon.dcp.sso.ErrorMessage"));
                    }
                });
        try {
            Bundle result = future.get(GET_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            // Reached only when get returns a bundle; after any caught exception the cache keeps
            // its earlier value for this key.
            addToCache(tokenKey, getValueFromBundle(result), account);
        } catch (MAPCallbackErrorException e) {
            Log.e(TAG, "Retrieving of token: " + tokenKey + " failed", e);
            Log.e(TAG, "Message:" + e.getMessage());
        } catch (InterruptedException e) {
            Log.e(TAG, "Retrieving of token: " + tokenKey + " failed", e);
        } catch (ExecutionException e) {
            Log.e(TAG, "Retrieving of token: " + tokenKey + " failed", e);
        } catch (TimeoutException e) {
            Log.e(TAG, "Retrieving of token: " + tokenKey + " failed", e);
        }
    }

    private String getValueFromBundle(Bundle bundle) {
        // Gives null if the bundle holds no string under this name, and addToCache stores that
        // null as well.
        return bundle.getString("value_key");
    }

    /**
     * Returns null both when nothing was cached and when a fetch stored a null value, so callers
     * cannot tell these apart.
     */
    public synchronized String getValue(String key, String account) {
        String tokenKey = convertToTokenKey(key);
        Map<String, String> cache = accountCaches.get(account);
        if (cache == null) {
            return null;
        } else {
            return cache.get(tokenKey);
        }
    }

    /**
     * Maps the generic "token" and "key" names to the MAP token keys of the
     * current package. Other keys are returned unchanged.
     */
    private String convertToTokenKey(String key) {
        String packageName = context.getPackageName();
        if (key.equals("token")) {
            key = TokenKeys.getAdpTokenKeyForPackage(packageName);
        } else if (key.equals("key")) {
            key = TokenKeys.getPrivateKeyKeyForPackage(packageName);
        }
        return key;
    }

    /**
     * Creates the account's map on first write; a later fetch of the same key replaces the earlier
     * value.
     */
    private synchronized void addToCache(String tokenKey, String value, String account) {
        Map<String, String> cache = accountCaches.get(account);
        if (cache == null) {
            cache = new HashMap<String, String>();
            cache.put(tokenKey, value);
            accountCaches.put(account, cache);
        } else {
            cache.put(tokenKey, value);
        }
    }

}
