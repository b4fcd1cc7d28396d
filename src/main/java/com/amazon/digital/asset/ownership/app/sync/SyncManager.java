/*
 * Runs as an IntentService. Each incoming intent's action decides which sync requests are added to
 * the SyncQueue, and then the web-service sync task from the Factory is executed. onCreate takes
 * the task, queue, broadcast sender, metrics helper, remote settings and customer info provider
 * from the Factory, so they are set before any intent is handled. Handling stops early when remote
 * settings have not enabled the app or no account is registered. Otherwise a metric event is
 * opened, and a finally block closes it with wake-up counters, even when a branch returns before
 * the task runs.
 */
package com.amazon.digital.asset.ownership.app.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.digital.asset.ownership.app.config.DigitalAssetOwnershipClientConfig;
import com.amazon.digital.asset.ownership.app.config.Factory;
import com.amazon.digital.asset.ownership.app.config.RemoteSettings;
import com.amazon.digital.asset.ownership.app.content.ClientApp;
import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.customer.CustomerInfoProvider;
import com.amazon.digital.asset.ownership.app.metrics.MetricsHelper;
import com.amazon.digital.asset.ownership.app.notification.sender.BroadcastSender;
import com.amazon.digital.asset.ownership.app.sync.SyncQueue.Entry;
import com.amazon.digital.asset.ownership.app.util.StringUtils;
import com.amazon.digital.asset.ownership.app.util.Utils;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * A service that receives signals to sync books with the service.
 */
public class SyncManager extends IntentService {

    /*
     * Limit the number of books we try to fetch on the initial FTUE sync.
     */
    private static final int EBOOK_INITIAL_FTUE_FETCH_COUNT = 35;

    private static final String TAG = Utils.getTag(SyncManager.class);

    private Task task;
    private SyncQueue syncQueue;
    private BroadcastSender sender;
    private MetricsHelper metricsHelper;
    private RemoteSettings remoteSettings;
    private CustomerInfoProvider customerInfoProvider;

    /**
     * The name passed to IntentService labels its worker thread; onHandleIntent runs there, one
     * intent at a time.
     */
    public SyncManager() {
        super("SyncManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        Log.d(TAG, "Initializing SyncManager variables using : " + context);
        Factory factory = Factory.getInstance(context);
        initialize(factory);
        Log.d(TAG, "Initialized SyncManager variables");
    }

    /**
     * Package-private so a Factory can be supplied without going through onCreate. All six
     * collaborators must be set before onHandleIntent, which uses them directly.
     */
    void initialize(Factory factory) {
        this.task = factory.getWebServiceSyncTask();
        this.syncQueue = factory.getSyncQueue();
        this.sender = factory.getBroadcastSender();
        this.metricsHelper = factory.getMetricsHelper();
        this.remoteSettings = factory.getRemoteSettings();
        this.customerInfoProvider = factory.getCustomerInfoProvider();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.d(TAG, "onHandleIntent called with action:" + intent.getAction());
        // When the app is disabled, nothing is queued, the task does not run and no metric event
        // is opened.
        if (!remoteSettings.isAppEnabled()) {
            Log.d(TAG,
                    "App is not yet enabled by remote settings");
        } else {
            Log.d(TAG, "App enabled in remote settings");
            // When the provider has no account id yet, MAP is initialized again and the registered
            // account is read. The id, and an authentication-method factory built for it, are
            // stored in the provider so later intents skip this step.
            if (customerInfoProvider.getAccountId() == null) {
                Context context = getApplicationContext();
                /* This point is where the service starts even if the device is not yet registered. */
                Log.d(TAG, "Re-Initializing Map because we found accountID to be null");
                MAPInit.getInstance(context).initialize();
                Log.d(TAG, "Re-Initialized Map");
                MAPAccountManager accountManager = new MAPAccountManager(context);
                String accountId = accountManager.getAccount();
                // Returns before the metric event is created, so an unregistered device records no
                // wake-up counters.
                if (accountId == null) {
                    Log.d(TAG, "Device is not registered to any account. Can't sync");
                    return;
                }
                AuthenticationMethodFactory authenticationMethodFactory = new AuthenticationMethodFactory(
                        context, accountId);
                customerInfoProvider.setAccountId(accountId);
                customerInfoProvider.setAuthenticationMethodFactory(authenticationMethodFactory);
            }
            // Opened only after the account check; every path from here, including the returns
            // inside the try, reaches the finally block that closes it.
            MetricEvent metricEvent = metricsHelper.getMetricEvent(TAG);
            try {
                if (StringUtils.equals(intent.getAction(), SyncAction.FTUE_SYNC_FULL)
                        || StringUtils
                                .equals(intent.getAction(), SyncAction.MANUAL_SYNC)) {
                    // Full FTUE and manual syncs queue one entry per content type that the config
                    // lists for the sync service, each tagged with the action as its reason; with
                    // three listed types, one call enqueues three entries.
                    List<Entry> entries = getAllSyncServiceSupportedEntries(intent.getAction());
                    Log.d(TAG, "Going to Sync for:" + entries);
                    syncQueue.enqueueAll(entries);
                } else if (StringUtils.equals(intent.getAction(),
                        SyncAction.FTUE_SYNC_INITIAL)) {
                    // Clears this account's stored tokens and sync responses before queueing. The
                    // account id is non-null here because the block above either set it or
                    // returned.
                    Factory factory = Factory.getInstance(getApplicationContext());
                    String accountId = customerInfoProvider.getAccountId();
                    factory.getTokenStateManager().clearAllTokens(accountId);
                    factory.getSyncResponseStoreManager().clearAll(accountId);
                    // Initial call, fetch book metadata of
                    // EBOOK_INITIAL_FTUE_FETCH_COUNT books
                    Entry e = new Entry(ContentType.KindleEBook,
                            EBOOK_INITIAL_FTUE_FETCH_COUNT);
                    // Only one KindleEBook entry is queued, with a request count of 35, and its
                    // reason is the action string.
                    e.setReason(intent.getAction());
                    syncQueue.enqueue(e);
                } else if (StringUtils.equals(intent.getAction(),
                        SyncAction.PUSH_MESSAGE_SYNC)) {
                    String payload = null;
                    ContentType contentType;
                    try {
                        // A missing extras bundle, a null or malformed payload, a missing
                        // ResourceType field, or a name that is not a ContentType constant all
                        // throw here and land in the catch, which counts InvalidPushMessage and
                        // returns without running the task.
                        payload = intent.getExtras().getString("payload");
                        JSONObject json = new JSONObject(payload);
                        contentType = ContentType.valueOf(json.getString("ResourceType"));
                    } catch (Exception e) {
                        // catch any exception so a malformed payload never crashes the service
                        metricEvent.addCounter(
                                "InvalidPushMessage", 1.0);
                        Log.e(TAG, "Invalid json payload from push messaging. "
                                + "Payload : " + payload, e);
                        return;
                    }

                    // Content types configured for forwarding are not synced here: a broadcast
                    // goes to the client app mapped to that type, and the method returns so the
                    // task is not executed.
                    if (DigitalAssetOwnershipClientConfig
                            .getPushNotificationForwardingContentTypes()
                            .contains(contentType)) {
                        ClientApp app = DigitalAssetOwnershipClientConfig.getAppName(contentType);
                        sender.send(Arrays.asList(app));
                        Log.e(TAG, "Forwarded the notification received for "
                                + "content type : " + contentType
                                + " to app " + app);
                        return;
                    } else {
                        // Other content types get a single entry with the push action as its
                        // reason; the payload text itself is not stored on the entry.
                        Entry entry = new SyncQueue.Entry(contentType);
                        entry.setReason(intent.getAction());
                        syncQueue.enqueue(entry);
                    }
                } else if (StringUtils.equals(intent.getAction(),
                        SyncAction.DO_PENDING_SYNC)) {
                    // The entries whose fetch failed are still queued; the task below retries them.
                    Log.d(TAG, "Retrying queued entries:" + syncQueue.peekAll());
                } else { // unknown action
                    // Actions matching none of the four known strings are counted as UnknownIntent
                    // and return before the task runs.
                    Log.e(TAG, "Unknown action in intent" + intent.getAction());
                    metricEvent.addCounter("UnknownIntent", 1.0);
                    return;
                }
                // Reached only by the recognized branches that did not return; for DoPendingSync
                // nothing new was queued before this call.
                task.execute();
            } finally {
                /*
                 * Always record the wake-up metrics.
                 */
                metricEvent.addCounter("WakeUp", 1.0);
                // The per-action counter name embeds the raw action, for example
                // WakeUp.Intent.ManualSync, so unknown actions also produce counters of their own.
                metricEvent.addCounter(
                        "WakeUp.Intent." + intent.getAction(), 1.0);
                metricsHelper.closeMetricEvent(metricEvent);
            }
        }
    }

    /**
     * Builds fresh entries on every call, in the order of the configured content type list; an
     * empty list yields an empty result, and enqueueAll then adds nothing.
     */
    private List<Entry> getAllSyncServiceSupportedEntries(final String syncReason) {
        List<ContentType> syncServiceSupporedContentTypes = DigitalAssetOwnershipClientConfig.getAllSyncServiceContentTypes();
        List<Entry> entries = new ArrayList<Entry>();
        for (ContentType contentType: syncServiceSupporedContentTypes) {
            Entry entry = new SyncQueue.Entry(contentType);
            entry.setReason(syncReason);
            entries.add(entry);
        }
        return entries;
    }
}
