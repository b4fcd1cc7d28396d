/*
 * Converts an incoming push-message broadcast into a Message and hands its payload to the
 * SyncManager service as a PUSH_MESSAGE_SYNC request. Only the payload is passed on; the account
 * id is logged but not forwarded.
 */
package com.amazon.digital.asset.ownership.app.notification.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.dcp.messaging.Message;
import com.amazon.digital.asset.ownership.app.sync.SyncAction;
import com.amazon.digital.asset.ownership.app.sync.SyncManager;
import com.amazon.digital.asset.ownership.app.util.Utils;

/**
 * This receiver listens to S2DM messages and passes their payload to the SyncManager service.
 * 
 * 
 */

public class S2dmBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = Utils.getTag(S2dmBroadcastReceiver.class);

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d(this.getClass().getName(), String.format("intent(%s)", intent));

		// A null result means the intent did not carry a recognizable message, and no sync is
		// started for it.
		Message message = Message.constructMessageFromIntent(intent);

		if (message == null) {
			Log.e(this.getClass().getName(),
					String.format("This intent (%s) could not be converted to a Message", intent));
		} else {
		    Log.d(TAG, "Message payload from s2dm : " + new String(message.getPayload()));
		    Log.d(TAG, "Message account from s2dm : " + message.getAccountId());
		    Intent syncIntent = new Intent(context, SyncManager.class);
		    syncIntent.setAction(SyncAction.PUSH_MESSAGE_SYNC);
		    // The payload bytes are decoded with the platform default charset and passed as the
		    // "payload" string extra, which SyncManager reads for this action.
		    syncIntent.putExtra("payload", new String(message.getPayload()));
		    context.startService(syncIntent);
		}
	}
}
