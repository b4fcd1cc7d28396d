package com.amazon.digital.asset.ownership.app.sync;

/**
 * A unit of work that can be executed.
 */
public interface Task {
    /**
     * Runs the queued sync work; SyncManager calls it once for each intent that queues entries.
     */
    void execute();
}
