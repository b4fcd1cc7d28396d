/*
 * Forwards a broadcast whose action is exactly SYNC_ACTION to the SyncManager service as a
 * MANUAL_SYNC request. Any other action is logged and dropped.
 */
package com.amazon.digital.asset.ownership.app.notification.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.sync.SyncAction;
import com.amazon.digital.asset.ownership.app.sync.SyncManager;

/**
 * <code>ManualSyncBroadcastReceiver</code> listens to SYNC events.
 *
 */
public class ManualSyncBroadcastReceiver extends BroadcastReceiver {

  /**
   * The one action that starts a sync here; onReceive accepts any intent it is given and leaves
   * this check to startSync.
   */
  private static final String SYNC_ACTION = "com.amazon.intent.SYNC";

  @Override
  public void onReceive(final Context context, final Intent intent) {
    String action = intent.getAction();
    Log.d(this.getClass().getName(), "Received intent: " + action);
    startSync(context, action);
  }

  /**
   * Triggers immediate sync when the SYNC intent is received.
   *
   * @param context
   *            - Application context.
   * @param action
   *            - Received intent action.
   */
  private void startSync(final Context context, final String action) {
    // The action is compared as constant.equals(action), so a null action falls through without
    // error and no sync starts.
    if (SYNC_ACTION.equals(action)) {
      Intent intent = new Intent(context, SyncManager.class);
      intent.setAction(SyncAction.MANUAL_SYNC);
      Log.d(this.getClass().getName(), "Called Sync Manager Service with intent: " + intent.getAction());
      context.startService(intent);
    }
  }
}
