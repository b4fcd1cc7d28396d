/*
 * Builds and holds one shared set of sync components: account and authentication objects, stores,
 * queues, parser, broadcaster, web service client and the web service sync task. It wires each
 * component into the ones that depend on it. getInstance creates the instance lazily from the
 * first caller's Context and returns that same object afterwards. The getters only hand back
 * fields set in the constructor. That constructor must assign each dependency before any component
 * that reads it through a getter, because a getter called earlier returns null.
 */
package com.amazon.digital.asset.ownership.app.config;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.digital.asset.ownership.app.content.ResponseDataHandler;
import com.amazon.digital.asset.ownership.app.content.ResponseDataHandlerImpl;
import com.amazon.digital.asset.ownership.app.content.parser.ResponseParser;
import com.amazon.digital.asset.ownership.app.content.parser.SyncServiceResponseParser;
import com.amazon.digital.asset.ownership.app.customer.CustomerInfoProvider;
import com.amazon.digital.asset.ownership.app.metrics.MetricsHelper;
import com.amazon.digital.asset.ownership.app.notification.sender.BroadcastSender;
import com.amazon.digital.asset.ownership.app.store.SyncResponseStoreManager;
import com.amazon.digital.asset.ownership.app.store.SyncStatusStore;
import com.amazon.digital.asset.ownership.app.store.TokenStateManager;
import com.amazon.digital.asset.ownership.app.sync.SyncQueue;
import com.amazon.digital.asset.ownership.app.sync.Task;
import com.amazon.digital.asset.ownership.app.sync.WebServiceSyncTask;
import com.amazon.digital.asset.ownership.app.util.Utils;
import com.amazon.digital.asset.ownership.app.webservice.AndroidLocaleManager;
import com.amazon.digital.asset.ownership.app.webservice.SMDWebServiceClient;
import com.amazon.digital.asset.ownership.app.webservice.SyncWebServiceClient;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;

import java.util.concurrent.atomic.AtomicReference;

public class Factory {

	private final static String TAG = Utils.getTag(Factory.class);
	private static final AtomicReference<Factory> factoryReference = new AtomicReference<Factory>();

	/** Returns the shared factory, creating it on first use. **/
	public static Factory getInstance(Context context) {
		if (factoryReference.get() == null) {
			// If two threads pass the null check together, both build a Factory and run its
			// constructor, but compareAndSet stores only the first, and the get below returns that
			// one to both. Later callers' Context is ignored.
			factoryReference.compareAndSet(null, new Factory(context));
		}
		return factoryReference.get();
	}

	private final RemoteSettings remoteSettings;
	private final ResponseDataHandler responseDataHandler;
	private final TokenStateManager tokenStateManager;
	private final SyncResponseStoreManager syncResponseStoreManager;
	private final ResponseParser responseParser;
	private final BroadcastSender broadcastSender;
	private final SyncQueue syncQueue;
	private final SyncQueue pendingSyncQueue;
	private final AndroidLocaleManager localeManager;
	private final SyncStatusStore syncStatusStore;
	private final SyncWebServiceClient syncWebServiceClient;
	private final MetricsHelper metricsHelper;
	private final Task task;
	private final MAPAccountManager accountManager;
	private final AuthenticationMethodFactory authenticationMethodFactory;
	private final CustomerInfoProvider customerInfoProvider;
	private final String accountId;

	/**
	 * Runs on the calling thread and can block, because RemoteSettings waits for SettingsCache's
	 * initial sync before returning.
	 */
	private Factory(Context context) {
		Log.d(TAG, "Initializing Map");
		// MAP is initialized before any MAP account or authentication object is created below.
		MAPInit.getInstance(context).initialize();
		Log.d(TAG, "Initialized Map");
		accountManager = new MAPAccountManager(context);
		// The account id is read once here and reused by the authentication factory, the customer
		// info provider and everything built from them.
		accountId = accountManager.getAccount();
    	Log.d(TAG, "AccountID:" + getAccountId());
    	
    	authenticationMethodFactory = new AuthenticationMethodFactory(context, getAccountId());
    	// Reads fields through getters, so this line must stay after both assignments above.
    	customerInfoProvider = new CustomerInfoProvider(getAccountId(), getAuthenticationMethodFactory());

		metricsHelper = new MetricsHelper(
				AndroidMetricsFactoryImpl.getInstance(context));

		remoteSettings = new RemoteSettings(context);
		tokenStateManager = new TokenStateManager(context, getCustomerInfoProvider());
		syncStatusStore = new SyncStatusStore(context);
		syncResponseStoreManager = new SyncResponseStoreManager(context, getCustomerInfoProvider());
		broadcastSender = new BroadcastSender(context);
		responseParser = new SyncServiceResponseParser();
		// Two separate queue instances: pendingSyncQueue is shared by the response data handler
		// and the task, while syncQueue goes only to the task.
		syncQueue = new SyncQueue();
		pendingSyncQueue = new SyncQueue();
		// Needs the token manager, response store, broadcaster, parser and pending queue to be
		// assigned above.
		responseDataHandler = new ResponseDataHandlerImpl(
				getTokenStateManager(),
				getSyncResponseStoreManager(),
				getBroadcastSender(),
				getResponseParser(),
				getPendingSyncQueue());
		localeManager = new AndroidLocaleManager();
		syncWebServiceClient = new SMDWebServiceClient(getLocaleManager(),
				getCustomerInfoProvider(),
				getSyncStatusStore(), getMetricsHelper());
		// Built last because it takes most of the other components; it receives the store from
		// SyncStatusStore.getInstance(context) rather than the syncStatusStore field passed to the
		// web service client.
		task = new WebServiceSyncTask(
				getResponseDataHandler(),
				getSyncWebServiceClient(),
				getTokenStateManager(),
				getSyncQueue(),
				getPendingSyncQueue(), 
				SyncStatusStore.getInstance(context),
				getBroadcastSender(),
				getMetricsHelper());
	}

	public SyncStatusStore getSyncStatusStore() {
		return syncStatusStore;
	}

	/**
	 * Returns the same object as getTask.
	 */
	public Task getWebServiceSyncTask() {
		return task;
	}

	/**
	 * Get a RemoteSettings object.
	 * 
	 * @return RemoteSettings
	 */
	public RemoteSettings getRemoteSettings() {
		return remoteSettings;
	}

	public ResponseDataHandler getResponseDataHandler() {
		return responseDataHandler;
	}

	public TokenStateManager getTokenStateManager() {
		return tokenStateManager;
	}

	public SyncResponseStoreManager getSyncResponseStoreManager() {
		return syncResponseStoreManager;
	}

	public ResponseParser getResponseParser() {
		return responseParser;
	}

	public BroadcastSender getBroadcastSender() {
		return broadcastSender;
	}

	public SyncQueue getSyncQueue() {
		return syncQueue;
	}

	public SyncQueue getPendingSyncQueue() {
		return pendingSyncQueue;
	}

	public Task getTask() {
		return task;
	}

	public SyncWebServiceClient getSyncWebServiceClient() {
		return syncWebServiceClient;
	}

	public MetricsHelper getMetricsHelper() {
		return metricsHelper;
	}
	
	public MAPAccountManager getAccountManager() {
		return accountManager;
	}

	public AuthenticationMethodFactory getAuthenticationMethodFactory() {
		return authenticationMethodFactory;
	}

	/**
	 * Fixed at construction, so this instance does not pick up a later account change.
	 */
	public String getAccountId() {
		return accountId;
	}

	public AndroidLocaleManager getLocaleManager() {
		return localeManager;
	}
	
	public CustomerInfoProvider getCustomerInfoProvider() {
		return customerInfoProvider;
	}

}
