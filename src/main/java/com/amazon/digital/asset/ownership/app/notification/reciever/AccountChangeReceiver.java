/*
 * Reacts to a profile switch or deregistration broadcast by comparing the account id cached in
 * CustomerInfoProvider with the account reported after MAPInit is re-run. If the cached id is
 * non-null and differs, that account's stored sync responses and tokens are wiped. The cache is
 * then pointed at the current account with a fresh AuthenticationMethodFactory. Clearing must use
 * the old id, so it has to be read before the provider is updated at the end.
 */
package com.amazon.digital.asset.ownership.app.notification.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.config.Factory;
import com.amazon.digital.asset.ownership.app.customer.CustomerInfoProvider;
import com.amazon.digital.asset.ownership.app.util.Utils;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;

/**
 * This is a broadcast receiver which gets called on device profile switch and device deregistration.
 * During device profile switch, this receiver clears the old profile tokens and sync storage. It
 * also re-initializes the AuthenticationMethod factory for the new profile.
 *
 */

public class AccountChangeReceiver extends BroadcastReceiver {

  private static final String TAG = Utils.getTag(AccountChangeReceiver.class);

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Factory factory = Factory.getInstance(context);
    CustomerInfoProvider custInfo = factory.getCustomerInfoProvider();
    // Read before anything is changed, because setAccountId below overwrites the only place this
    // code gets the previous account from.
    String oldCustomerId = custInfo.getAccountId();

    Log.d(TAG, "Old Account ID:" + oldCustomerId);

    Log.d(TAG, "Re-Initializing Map because of profile switch/deregisteration");
    MAPInit.getInstance(context).initialize();
    Log.d(TAG, "Re-Initialized Map");

    MAPAccountManager accountManager = new MAPAccountManager(context);
    // Queried only after the re-initialization above, so the id is the account in effect after the
    // switch; it may be null after deregistration.
    String accountId = accountManager.getAccount();

    Log.d(TAG, "AccountID:" + accountId);

    // A null old id means nothing was cached, so there is nothing to clear. For example, old "A"
    // and new "B" clears A's data, while "A" and "A" clears nothing. A null new id with old "A"
    // also clears, since equals(null) is false.
    if (oldCustomerId != null && !oldCustomerId.equals(accountId)) {
      Log.d(TAG, "Removing data for old customer ID: " + oldCustomerId);
      factory.getSyncResponseStoreManager().clearParent(oldCustomerId);
      factory.getTokenStateManager().clearAllTokens(oldCustomerId);
    }

    // Built for the new account id even when it is unchanged, so the provider always holds a
    // factory matching the id set next.
    AuthenticationMethodFactory authenticationMethodFactory =
      new AuthenticationMethodFactory(context, accountId);
    custInfo.setAccountId(accountId);
    custInfo.setAuthenticationMethodFactory(authenticationMethodFactory);
  }
}
