/*
 * Turns a first-time-use broadcast into a SyncManager service start: the path of the intent's data
 * URI picks the full sync action, and any other path picks the initial one.
 */
package com.amazon.digital.asset.ownership.app.notification.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.sync.SyncAction;
import com.amazon.digital.asset.ownership.app.sync.SyncManager;

/**
 * This receiver listens messages to trigger FTUE sync.
 *
 */

public class FtueBroadcastReceiver extends BroadcastReceiver {
  private static final String START_FTUE_SYNC_PHASE_TWO = "/kindle_all";

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Log.d(this.getClass().getName(), "Broadcast received:" + intent.getDataString());
    String futueSyncType = SyncAction.FTUE_SYNC_INITIAL;
    // The path of the data URI is the only part of the intent used to choose the sync phase.
    String syncPhase = intent.getData().getPath();

    // Only an exact match on START_FTUE_SYNC_PHASE_TWO upgrades to FTUE_SYNC_FULL; any other path,
    // including null, keeps FTUE_SYNC_INITIAL.
    if (START_FTUE_SYNC_PHASE_TWO.equals(syncPhase)) {
      futueSyncType = SyncAction.FTUE_SYNC_FULL;
    }

    Intent ftue = new Intent(context, SyncManager.class);
    ftue.setAction(futueSyncType);
    context.startService(ftue);
  }
}
