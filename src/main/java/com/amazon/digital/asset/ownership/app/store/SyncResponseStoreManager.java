package com.amazon.digital.asset.ownership.app.store;

import android.content.Context;

import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.customer.CustomerInfoProvider;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A file based storage mehcanism for storing sync response.
 *
 */
public class SyncResponseStoreManager {

    /**
     * Application context.
     */
    private final Context context;

    /**
     * Associated customer info provider.
     */
    private final CustomerInfoProvider customerInfoProvider;

    /**
     * Stores the response stores per account.
     */
    private final Map<String, EnumMap<ContentType, SyncResponseStore>> responseStores;

    /**
     * Creates the response store manager.
     *
     * @param applicationContext
     *            the Android application context.
     * @param infoProvider
     *            the associated customer info provider.
     */
    public SyncResponseStoreManager(final Context applicationContext, final CustomerInfoProvider infoProvider) {
        context = applicationContext;
        customerInfoProvider = infoProvider;
        responseStores = new HashMap<String, EnumMap<ContentType, SyncResponseStore>>();

        // Builds the stores, and their directories, for the current account up front. Nothing is
        // created when no account id is known.
        getSyncResponseStore(null);
    }

    /**
     * Create the store for the given account id of the customer.
     *
     * @param accountId
     *            of the consumer.
     * @return a map associating the content type with response store instances.
     */
    private EnumMap<ContentType, SyncResponseStore> createSyncResponseStores(final String accountId) {
        EnumMap<ContentType, SyncResponseStore> responseStore =
                new EnumMap<ContentType, SyncResponseStore>(ContentType.class);
        for (ContentType type : ContentType.values()) {
            // There is one store per ContentType value, so every type has its own directory under
            // the account.
            responseStore.put(type, new SyncResponseStore(context, accountId, type));
        }
        return responseStore;
    }

    /**
     * Retrieves the SyncResponseStore for the given account id. If the SyncResponseStore for the account is not
     * available, create one and returns it back to the caller.
     *
     * @param deviceAccountId
     *            account id which identifies the customer, or {@code null} for the current customer.
     * @return the SyncResponseStore for the account, or an empty map if no account id is available.
     */
    private EnumMap<ContentType, SyncResponseStore> getSyncResponseStore(final String deviceAccountId) {
        String accountId = deviceAccountId;
        if (deviceAccountId == null) {
            accountId = customerInfoProvider.getAccountId();
        }

        EnumMap<ContentType, SyncResponseStore> responseStore = null;
        if (accountId == null) {
            // This map is fresh, empty and not cached, so every get(type) on it yields null.
            responseStore = new EnumMap<ContentType, SyncResponseStore>(ContentType.class);
        } else {
            // Stores are cached per account id for the life of this manager, so each account's
            // directories are prepared only once.
            responseStore = responseStores.get(accountId);
            if (responseStore == null) {
                responseStore = createSyncResponseStores(accountId);
                responseStores.put(accountId, responseStore);
            }
        }
        return responseStore;
    }

    /**
     * Stores the last response that was provided by the service for a child token.
     *
     * @param type
     *            contentType of the response thats being persisted.
     * @param childToken
     *            childToken which needs to be used to retrieve the data.
     * @param data
     *            which needs to be persisted.
     * @param deviceAccountId
     *            the account id that identifies the user.
     */
    public void store(final ContentType type, final String childToken, final String data, final String deviceAccountId) {
        // A null deviceAccountId falls back to the current customer's account.
        SyncResponseStore store = getSyncResponseStore(deviceAccountId).get(type);
        // The store is null only when no account id is known. The write is then skipped without
        // error.
        if (store != null) {
            store.store(childToken, data);
        }
    }

    /**
     * Stores the last response that was provided by the service for a child token.
     *
     * @param type
     *            contentType of the response thats being persisted.
     * @param childToken
     *            childToken which needs to be used to retrieve the data.
     * @param data
     *            which needs to be persisted.
     */
    public void store(final ContentType type, final String childToken, final String data) {
        SyncResponseStore store = getSyncResponseStore(null).get(type);
        if (store != null) {
            store.store(childToken, data);
        }
    }

    /**
     * Retrieve the response for a specific child token.
     *
     * @param type
     *            contentType of the response thats being persisted.
     * @param childToken
     *            filename used to retrieve the specific response.
     * @return response for a specific lastParentToken based on content type.
     */
    public String retrieve(final ContentType type, final String childToken) {
        SyncResponseStore store = getSyncResponseStore(null).get(type);
        if (store != null) {
            return store.retrieve(childToken);
        }
        // With no current account the result is an empty string. A known account with no stored
        // response gives null instead.
        return new String();
    }

    /**
     * Deletes particular child token response for a given content type.
     *
     * @param type
     *            contentType of the response thats being persisted.
     * @param childToken
     *            filename used to retrieve the specific response.
     */
    public void delete(final ContentType type, final String childToken) {
        SyncResponseStore store = getSyncResponseStore(null).get(type);
        if (store != null) {
            store.delete(childToken);
        }
    }

    /**
     * Deletes parent token store for a given account.
     *
     * @param deviceAccountId
     *            account id thats associated with user account.
     */
    public void clearParent(String deviceAccountId) {
        // Any content type's store would do here. KindleEBook is used only to reach the account
        // directory above it.
        SyncResponseStore store = getSyncResponseStore(deviceAccountId).get(ContentType.KindleEBook);
        if (store != null) {
            store.deleteParent();
        }
    }

    /**
     * Deletes all the responses for all the content types associated with a given is account.
     *
     * @param deviceAccountId
     *            accountId assoiated with the user.
     */
    public void clearAll(String deviceAccountId) {
        for (ContentType type : ContentType.values()) {
            // Each type's store deletes only its own files and leaves the account and content-type
            // directories in place.
            SyncResponseStore store = getSyncResponseStore(deviceAccountId).get(type);
            if (store != null) {
                store.deleteAll();
            }
        }
    }
}
