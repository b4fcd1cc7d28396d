package com.amazon.digital.asset.ownership.app.sync;

import android.util.Log;

import com.amazon.digital.asset.ownership.app.util.Utils;

/**
 * The action string used by sync. These action strings can be used to tell sync
 * to do something. Some of these actions strings are also used as a "reason" parameter.
 */
public final class SyncAction {

    private static final String TAG = Utils.getTag(SyncAction.class);

    public static final String FTUE_SYNC_INITIAL = "FtueSyncInitial";
    public static final String FTUE_SYNC_FULL = "FtueSyncFull";
    public static final String MANUAL_SYNC = "ManualSync";
    public static final String PUSH_MESSAGE_SYNC = "PushMessageSync";
    public static String DO_PENDING_SYNC = "DoPendingSync";

    /**
     * Strings that are not SyncReason constant names get Integer.MAX_VALUE, so they outrank every
     * known reason.
     */
    private static int getPriority(String reason) {
        int code = Integer.MAX_VALUE;
        try {
            SyncReason enumValue = SyncReason.valueOf(reason);
            code = enumValue.getPriority();
        } catch (IllegalArgumentException iae) {
            // invalid string - we do not support this
            Log.d(TAG, "Invalid reason passed");
        }
        return code;
    }

    /**
     * Find the reason that has the highest priority.
     *
     * @param reason1
     *            - reason, may be null
     * @param reason2
     *            - reason, may be null
     * @return the reason that has highest priority. If reason2 is null, reason 1
     *         will be returned; if reason1 is null, reason2 will be returned.
     */
    public static String getHigherPriorityReason(final String reason1,
            final String reason2) {
        // Both null gives null; on equal priority reason2 wins.
        String reason = reason2;
        if (reason1 != null) {
            if (reason2 == null) {
                reason = reason1;
            } else {
                // The larger number wins, so DoPendingSync (5) outranks FtueSyncInitial (1).
                if (getPriority(reason1) > getPriority(reason2)) {
                    reason = reason1;
                } else {
                    reason = reason2;
                }
            }
        }
        return reason;
    }

    /**
     * Used to prioritize the sync reasons for any content type, in case multiple
     * sync reasons that are contendeing to get synced.
     */
    private enum SyncReason {
        /**
         * Constant names must match the SyncAction strings exactly, because getPriority looks them
         * up by name.
         */
        FtueSyncInitial(1), FtueSyncFull(2), ManualSync(3), PushMessageSync(4), DoPendingSync(
                5);
        final int priority;

        private SyncReason(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }
}
