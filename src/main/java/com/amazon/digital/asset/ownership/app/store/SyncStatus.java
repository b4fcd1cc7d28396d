package com.amazon.digital.asset.ownership.app.store;

/**
 * An enumeration of the sync status.
 *
 */
public enum SyncStatus {
    /**
     * The constant names are the preference keys, so renaming one orphans its stored value.
     */
    LastSyncTime, SyncFailedDueToNetwork
}
