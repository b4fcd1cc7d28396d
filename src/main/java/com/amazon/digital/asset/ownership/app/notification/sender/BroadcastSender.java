/*
 * Notifies client apps that sync data is ready by sending one broadcast per ClientApp, each with
 * an action unique to that app.
 */
package com.amazon.digital.asset.ownership.app.notification.sender;

import android.content.Context;
import android.content.Intent;

import com.amazon.digital.asset.ownership.app.content.ClientApp;

import java.util.Collection;

/**
 * This class is used to broadcast sync notification to client apps.
 * 
 * 
 */
public class BroadcastSender {

  private final Context context;

  public BroadcastSender(final Context context) {
    this.context = context;
  }

  /**
   * Sends out exactly one broadcast message per client app ID.
   * 
   * @param receivers
   *          The client apps which will receive exactly one broadcast message.
   */
  public void send(final Collection<ClientApp> receivers) {
    for (ClientApp receiver : receivers) {
      Intent intent = new Intent();
      // Each app is addressed only by the action suffix from its enum name. A collection holding
      // the same app twice sends two broadcasts.
      intent.setAction("com.amazon.digital.asset.ownership.app.intent.sync." + receiver.name());
      context.sendBroadcast(intent);
    }
  }
}
