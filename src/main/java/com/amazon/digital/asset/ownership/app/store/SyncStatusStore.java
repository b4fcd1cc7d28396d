package com.amazon.digital.asset.ownership.app.store;

import android.content.Context;

/**
 * A store that keeps the sync status locally using shared preferences.
 *
 */
public class SyncStatusStore {
    /**
     * All instances, whether from getInstance or not, read and write this one preference file.
     */
    private static String SYNC_STATUS_SHARED_PREF_NAME = "syncStatusSharedPref";
    private static SyncStatusStore store;
    private final SharedPrefStore sharedPrefStore;

    /**
     * Create a new instance of {@link SyncStatusStore}.
     *
     * @param context the Android application context.
     */
    public SyncStatusStore(final Context context) {
        // The public constructor bypasses the singleton, but the data stays shared because the
        // file name is fixed.
        sharedPrefStore = new SharedPrefStore(context, SYNC_STATUS_SHARED_PREF_NAME);
    }

    /**
     * Gets the value set for the specified {@code syncStatus}.
     *
     * @param syncStatus the key used to retrieve the value.
     * @return the value for the status identified by {@code syncStatus} or {@code null} if the status does not have a
     *         value set.
     */
    public String getSyncStatus(final SyncStatus syncStatus) {
        return sharedPrefStore.retrieve(syncStatus.name());
    }

    /**
     * Sets the value {@code syncStatusValue} for the specified {@code syncStatus}.
     *
     * @param syncStatus the type of status.
     * @param syncStatusValue the status value.
     */
    public void setSyncStatus(final SyncStatus syncStatus, final String syncStatusValue) {
        sharedPrefStore.store(syncStatus.name(), syncStatusValue);
    }

    /**
     * Returns the sync status store object.
     *
     * @param context the Android application context.
     * @return the sync status store object.
     */
    public static synchronized SyncStatusStore getInstance(final Context context) {
        // Only the first caller's context is used. Later contexts are ignored once the instance
        // exists.
        if (store == null) {
            store = new SyncStatusStore(context);
        }
        return store;
    }
}
