/*
 * Watches connectivity broadcasts and decides whether regained network warrants a sync. It uses
 * two values kept in SyncStatusStore: the last sync time, and a flag marking that a sync failed
 * for lack of network. The SyncManager service is started with DO_PENDING_SYNC or MANUAL_SYNC. The
 * flag is reset whenever an intent is sent.
 */
package com.amazon.digital.asset.ownership.app.notification.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.config.DigitalAssetOwnershipClientConfig;
import com.amazon.digital.asset.ownership.app.store.SyncStatus;
import com.amazon.digital.asset.ownership.app.store.SyncStatusStore;
import com.amazon.digital.asset.ownership.app.sync.SyncAction;
import com.amazon.digital.asset.ownership.app.sync.SyncManager;

/**
 * Broadcast receiver that listens for android network state changes ({@link ConnectivityManager}).
 * When network becomes available, a new DoPendingSync intent will be triggered by this receiver if
 * a recent sync failed due to network connectivity issues, or a ManualSync intent if there was no
 * sync within the forced sync interval.
 * 
 * 
 */
public class NetworkStateChangeBroadcastReciever extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    String action = intent.getAction();
    Log.d(this.getClass().getName(), String.format("intent(%s)", intent));
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

      /*
       * EXTRA_NO_CONNECTIVITY - Only set in the case when there is no connectivity. Need not
       * explicity check if there is connectivity.
       */

      boolean isNetworkAvailable = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
      // When the extra is missing, it defaults to false, which counts as available.
      if (isNetworkAvailable) {

        SyncStatusStore syncStatusStore = SyncStatusStore.getInstance(context);
        // Stored as a string of epoch milliseconds; null means no sync time was ever recorded,
        // which goes straight to MANUAL_SYNC.
        String lastSuccessfulSync = syncStatusStore.getSyncStatus(SyncStatus.LastSyncTime);

        // A recent sync only needs repeating if it failed for lack of network
        if (lastSuccessfulSync != null
            && (System.currentTimeMillis() - Long.parseLong(lastSuccessfulSync) <= DigitalAssetOwnershipClientConfig
                .getForcedSyncIntervalInMillis())) {

          // Reached only when the last sync falls within the forced interval. For example, with a
          // one-hour interval and a sync ten minutes ago, a sync runs only if this flag is "true".
          // If the last sync was two hours ago, MANUAL_SYNC is sent regardless of the flag.
          String lastSyncFailed = syncStatusStore.getSyncStatus(SyncStatus.SyncFailedDueToNetwork);
          if ("true".equals(lastSyncFailed)) {
            sendIntent(context, syncStatusStore, SyncAction.DO_PENDING_SYNC);
          } else {
            Log.d(this.getClass().getName(), "Ignored network state change event!");
          }
        } else {
          sendIntent(context, syncStatusStore, SyncAction.MANUAL_SYNC);
        }
      } else {
        Log.d(this.getClass().getName(), "Detected network disconnect event!");
      }
    } else {
      // This state should never be reached because Android is not supposed to call onReceive
      // unless there's a matching action or a matching category.
      Log.w(this.getClass().getName(), "Received unrecognized intent action='" + action + "'. Ignoring!");
    }
  }

  /**
   * Starts SyncManager with the given action and then clears the network-failure flag. Every later
   * connectivity event within the forced interval is ignored until something sets the flag to
   * "true" again.
   */
  private void sendIntent(final Context context, final SyncStatusStore syncStatusStore, final String action) {
    Intent intent = new Intent(context, SyncManager.class);
    intent.setAction(action);
    context.startService(intent);
    // Written as "false" after both DO_PENDING_SYNC and MANUAL_SYNC, so a stale failure flag
    // cannot cause a second pending sync on the next reconnect.
    syncStatusStore.setSyncStatus(SyncStatus.SyncFailedDueToNetwork, "false");
    Log.d(this.getClass().getName(), "Called Sync Manager Service with intent: " + intent.getAction());

  }
}
