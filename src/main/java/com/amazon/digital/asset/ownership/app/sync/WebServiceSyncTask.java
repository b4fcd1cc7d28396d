/*
 * Drains the sync queue on a background thread and turns its entries into web service calls whose
 * responses go to the response handler. execute starts at most one background run at a time. Each
 * pass dequeues every entry and keeps one per content type. It holds back entries whose client app
 * has not confirmed its last cloud token, groups the rest by sync URL, and builds one request per
 * URL with token, type and count query parameters. Held-back entries go to the pending queue and
 * their app gets a broadcast asking it to sync again; entries from failed requests return to the
 * sync queue once the run ends.
 */
package com.amazon.digital.asset.ownership.app.sync;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.digital.asset.ownership.app.config.DigitalAssetOwnershipClientConfig;
import com.amazon.digital.asset.ownership.app.content.ClientApp;
import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.content.ResponseDataHandler;
import com.amazon.digital.asset.ownership.app.metrics.MetricsHelper;
import com.amazon.digital.asset.ownership.app.notification.sender.BroadcastSender;
import com.amazon.digital.asset.ownership.app.store.SyncStatus;
import com.amazon.digital.asset.ownership.app.store.SyncStatusStore;
import com.amazon.digital.asset.ownership.app.store.TokenStateManager;
import com.amazon.digital.asset.ownership.app.sync.SyncQueue.Entry;
import com.amazon.digital.asset.ownership.app.util.StringUtils;
import com.amazon.digital.asset.ownership.app.util.Utils;
import com.amazon.digital.asset.ownership.app.webservice.ServiceRequest;
import com.amazon.digital.asset.ownership.app.webservice.ServiceResponse;
import com.amazon.digital.asset.ownership.app.webservice.SyncWebServiceClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task represents the SyncWebService Execution. Takes the Content payload and send it to respective
 * client apps.
 */
public class WebServiceSyncTask implements Task {

  private static final String TAG = Utils.getTag(WebServiceSyncTask.class);
  /**
   * Request timeout in milliseconds: 240000 ms is 240 s, the four minutes noted.
   */
  private static final int TIMEOUT = 240000; // 4mins
  private final ResponseDataHandler responseDataHandler;
  private final SyncWebServiceClient syncWebServiceClient;
  private final TokenStateManager tokenState;
  private final SyncQueue syncQueue;
  /**
   * Receives entries whose client app has not yet confirmed its tokens; this class only adds to
   * it.
   */
  private final SyncQueue syncPendingQueue;
  private final SyncStatusStore syncStatusStore;
  /**
   * Set inside execute while it holds the lock, and cleared by the background thread when its run
   * ends, so at most one run drains the queue at a time.
   */
  private final AtomicBoolean taskActive;
  private final BroadcastSender sender;
  private final MetricsHelper metricsHelper;

  public WebServiceSyncTask(
          ResponseDataHandler responseDataHandler,
          SyncWebServiceClient syncWebServiceClient,
          TokenStateManager tokenState,
          SyncQueue syncQueue,
          SyncQueue syncPendingQueue,
          SyncStatusStore syncStatusStore,
          BroadcastSender sender,
          MetricsHelper metricsHelper) {
    this.responseDataHandler = responseDataHandler;
    this.syncWebServiceClient = syncWebServiceClient;
    this.tokenState = tokenState;
    this.syncQueue = syncQueue;
    this.syncPendingQueue = syncPendingQueue;
    this.syncStatusStore = syncStatusStore;
    // Starts false so the first execute call with a non-empty queue can launch a run.
    this.taskActive = new AtomicBoolean(false);
    this.sender = sender;
    this.metricsHelper = metricsHelper;
  }

  @Override
  public synchronized void execute() {
    // An empty queue or a run already in progress makes this call a no-op; entries added meanwhile
    // are picked up by the running loop or by a later execute call.
    if (syncQueue.size() == 0 || taskActive.get()) {
      Log.d(TAG,
              "Sync task returning because either SyncQueue size=" + syncQueue.size() + " or TaskActive=" + taskActive.get());
      return;
    }
    taskActive.set(true);
    // doInBackground runs on a worker thread, so execute returns before any request is sent.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        MetricEvent metricEvent = metricsHelper.getMetricEvent(TAG);
        metricEvent.addCounter("QueueSize", syncQueue.size());
        try {
          List<Entry> failedMessages = new ArrayList<>();

          // Loops until the queue is empty, so entries enqueued by other code during a pass are
          // handled in a further pass of the same run.
          while (syncQueue.size() > 0) {
            // dequeueAll drains the queue in one call, and the deduped values are copied into a
            // list.
            List<Entry> syncEntries = new ArrayList<>(dedupeMesssages(syncQueue.dequeueAll()));
            // Only entries whose app has confirmed all its tokens end up in this map; the rest
            // have already been moved to the pending queue here.
            Map<Entry, String> sync = getContentSyncTokens(syncEntries);
            Map<String, List<Entry>> syncUrlToEntries = getSyncURLsAndTokens(sync);

            Log.d(TAG, "Deduped Messages:" + syncEntries + ". Message to syncTokens:" + sync + ". SyncURL to Messages:" + syncUrlToEntries);

            List<ServiceRequest> serviceRequests = getServiceRequest(syncUrlToEntries, sync);
            metricEvent.addCounter("ServiceRequests", serviceRequests.size());

            for (ServiceRequest request : serviceRequests) {
              try {
                metricEvent.startTimer("ServiceRequestsProcessTime");
                ServiceResponse response = syncWebServiceClient.fetch(request);
                // An exception from the handler counts as a failure just like one from the fetch.
                responseDataHandler.handle(request, response);
                metricEvent.stopTimer("ServiceRequestsProcessTime");
              } catch (Exception e) {
                Log.e(TAG, "Exception while fetching/handle the data from sync webservice for request : " + request, e);
                // Every entry grouped into the failed request is kept for requeueing, not only the
                // one that caused the error.
                failedMessages.addAll(request.getEntries());
                metricEvent.incrementCounter("ServiceRequests.Failure", 1);
              }
            }
          }
          // The last sync time is stored only if no request failed in any pass; entries deferred
          // to the pending queue do not count as failures.
          if (failedMessages.isEmpty()) {
            syncStatusStore.setSyncStatus(SyncStatus.LastSyncTime, Long.toString(System.currentTimeMillis()));
            metricEvent.addCounter("Sync.Success", 1);
          } else {
            metricEvent.addCounter("Sync.Success", 0);
            // Requeued after the loop has ended, so failed entries are not retried in this run but
            // wait for the next execute call.
            syncQueue.enqueueAll(failedMessages);
          }
        } finally {
          // Runs even if an exception escapes the loop, so a later execute call is never blocked
          // by a stuck flag.
          taskActive.set(false);
          metricsHelper.closeMetricEvent(metricEvent);

        }

        return null;
      }
    }.execute((Void) null);
  }

  /**
   * Builds one authenticated request per sync URL, with one retry and the fixed timeout, carrying
   * the grouped entries so that failures can be traced back to them.
   */
  private List<ServiceRequest> getServiceRequest(Map<String, List<Entry>> syncURLToEntries,
          Map<Entry, String> syncTokens) {
    List<ServiceRequest> requests = new ArrayList<>();
    for (Map.Entry<String, List<Entry>> e : syncURLToEntries.entrySet()) {
      String url = e.getKey();
      List<Entry> entries = e.getValue();
      ServiceRequest request = new ServiceRequest();
      request.setAuthenticationRequired(true);
      request.setRetries(1);
      request.setTimeOut(TIMEOUT);
      request.setEntries(entries);

      String reason = null;
      if (entries != null) {
        for (Entry entry : entries) {
          // Starts from null and keeps the higher-priority reason across entries, so the request
          // carries the strongest reason of its group.
          reason = SyncAction.getHigherPriorityReason(reason, entry.getReason());
        }
      }
      request.setReason(reason);

      String syncURLParamValues = getValue(getSyncURLParams(entries, syncTokens));
      // A null means there are no parameters, so the URL is used without a trailing "?".
      if (syncURLParamValues != null) {
        request.setURL(url + "?" + syncURLParamValues);
      } else {
        request.setURL(url);
      }
      request.addHeader("response-format", "json");
      requests.add(request);
    }
    return requests;
  }

  /**
   * Joins the pairs as key=value separated by "&"; {item_count=5, last_sync_time=abc} gives
   * "item_count=5&last_sync_time=abc", with pair order following HashMap iteration.
   */
  private String getValue(Map<String, String> params) {
    String value;
    if (params.isEmpty()) {
      value = null;
    } else {
      StringBuilder builder = new StringBuilder();
      for (Map.Entry<String, String> e : params.entrySet()) {
        builder.append(e.getKey()).append("=").append(e.getValue()).append("&");
      }
      // Drops the final "&" that the loop appends after the last pair.
      value = builder.substring(0, builder.length() - 1);
    }
    return value;
  }

  /**
   * Builds the query parameters from every entry of one request, leaving out any parameter that
   * has no value.
   */
  private Map<String, String> getSyncURLParams(List<Entry> entries, Map<Entry, String> sync) {
    String SYNC_TOKEN_URL_PARAM_NAME = "last_sync_time";
    String SYNC_CONTENT_TYPE_URL_PARAM_NAME = "item_types";
    String SYNC_REQUEST_COUNT_URL_PARAM_NAME = "item_count";

    String syncTokens = null;
    String contentType = null;
    int requestCount = 0;

    boolean appendResourceType = shouldAppendResourceTypes(entries);
    for (Entry entry : entries) {
      // merge puts the newer value first, so tokens ta then tb give "tb,ta"; null tokens add
      // nothing.
      syncTokens = merge(sync.get(entry), syncTokens);
      if (appendResourceType) {
        contentType = merge(entry.getContentType().name(), contentType);
      }
      // The largest request count among the entries wins; a result of 0 leaves item_count out.
      requestCount = Math.max(entry.getRequestCount(), requestCount);
    }

    Map<String, String> syncParams = new HashMap<>();
    if (syncTokens != null) {
      // Encoding also turns the comma separators into %2C.
      syncParams.put(SYNC_TOKEN_URL_PARAM_NAME, urlEncode(syncTokens));
    }
    if (contentType != null) {
      syncParams.put(SYNC_CONTENT_TYPE_URL_PARAM_NAME, urlEncode(contentType));
    }
    if (requestCount > 0) {
      syncParams.put(SYNC_REQUEST_COUNT_URL_PARAM_NAME, Integer.toString(requestCount));
    }
    return syncParams;
  }

  /**
   * Used on token and content type lists before they go into the query string.
   */
  String urlEncode(String syncTokens) {
    try {
      return URLEncoder.encode(syncTokens, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, "Unable to UrlEncode:" + syncTokens, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * True when the entries leave out at least one configured sync content type, so item_types is
   * sent only for a partial sync; covering every type sends no type filter.
   */
  private boolean shouldAppendResourceTypes(List<Entry> entries) {
    Set<ContentType> requestedResourceTypes = EnumSet.noneOf(ContentType.class);
    for (Entry entry : entries) {
      requestedResourceTypes.add(entry.getContentType());
    }
    return !requestedResourceTypes.containsAll(DigitalAssetOwnershipClientConfig.getAllSyncServiceContentTypes());
  }

  /**
   * Gets the sync URLs and corresponding sync tokens for each messages.
   *
   * @param syncTokens : Content Message to Sync Token map.
   * @return The output is syncURL to Entires map, so that caller can group set of messages that needs to be synced to given URL.
   */
  private Map<String, List<Entry>> getSyncURLsAndTokens(Map<Entry, String> syncTokens) {
    // Each entry goes under the URL configured for its content type, and entries that share a URL
    // share one list and so one request; the token values are not used here.
    Map<String, List<Entry>> syncURLToEntries = new HashMap<>();
    for (Map.Entry<Entry, String> e : syncTokens.entrySet()) {
      ContentType contentTypeToSync = e.getKey().getContentType();
      String syncUrl = DigitalAssetOwnershipClientConfig.getSyncUrl(contentTypeToSync);
      if (!syncURLToEntries.containsKey(syncUrl)) {
        syncURLToEntries.put(syncUrl, new ArrayList<Entry>());
      }
      syncURLToEntries.get(syncUrl).add(e.getKey());
    }
    return syncURLToEntries;
  }

  /**
   * Comma-joins two values and returns whichever one is non-null when the other is null; two nulls
   * give null.
   */
  private String merge(String token1, String token2) {
    String unified;
    if (token1 != null && token2 != null) {
      unified = token1 + "," + token2;
    } else if (token1 == null) {
      unified = token2;
    } else {
      unified = token1;
    }
    return unified;
  }

  /**
   * Returns the syncTokens that needs to be used for webservice sync for given list SyncQueue
   * entries. Note that the sync tokens for a client app's entries are used only when that client
   * app has confirmed the last sync token for all of its content types. Otherwise we just put back
   * the entry in pending queue to get picked up in next sync and ask the client app to sync again.
   *
   * @param messages : List of messages to be synced
   * @return map of entries and sync tokens.
   */
  private Map<Entry, String> getContentSyncTokens(List<Entry> messages) {
    // Entries are first grouped by the client app that owns their content type, so the
    // confirmation check runs once per app.
    Map<Entry, String> tokensToSync = new HashMap<>();
    Map<ClientApp, List<SyncQueue.Entry>> clientAppToMessages = new HashMap<>();
    for (Entry message : messages) {
      ContentType contentType = message.getContentType();
      ClientApp appName = DigitalAssetOwnershipClientConfig.getAppName(contentType);
      if (!clientAppToMessages.containsKey(appName)) {
        clientAppToMessages.put(appName, new ArrayList<SyncQueue.Entry>());
      }
      clientAppToMessages.get(appName).add(message);
    }

    for (ClientApp clientApp : clientAppToMessages.keySet()) {
      boolean allTokensConfirmed = allTokensConfirmed(clientApp);
      List<Entry> messagesSyncedByCurClientApp = clientAppToMessages.get(clientApp);
      for (Entry message : messagesSyncedByCurClientApp) {
        if (allTokensConfirmed) {
          // The token is the last one the cloud returned for this content type, and it may be sent
          // back as last_sync_time.
          String lastCloudReturnedToken = tokenState.getCloudServiceToken(message.getContentType());
          tokensToSync.put(message, lastCloudReturnedToken);
        } else {
          Log.d(TAG, "Client App has not yet synced the last service retrieved data. We can't sync with cloud again.");
          // The receive count is raised before the entry is parked in the pending queue.
          message.setRecieveCount(message.getRecieveCount() + 1);
          syncPendingQueue.enqueue(message);
        }
      }
      if (!allTokensConfirmed) {
        Log.d(TAG, "Sending message to " + clientApp + " to call sync again.");
        // Sent once per unconfirmed app, not once per deferred entry.
        sender.send(Arrays.asList(clientApp));
      }
    }
    return tokensToSync;
  }

  /**
   * True only if, for every content type the app supports, the last cloud token equals the token
   * the client confirmed; the loop stops at the first mismatch, and an app with no content types
   * counts as confirmed.
   */
  private boolean allTokensConfirmed(ClientApp clientApp) {
    boolean allTokensConfirmed = true;
    Set<ContentType> supportedContentTypes = DigitalAssetOwnershipClientConfig.getContentTypes(clientApp);
    for (ContentType contentType : supportedContentTypes) {
      String lastCloudReturnedToken = tokenState.getCloudServiceToken(contentType);
      String lastClientConfirmedToken = tokenState.getClientConfirmedToken(contentType);
      if (!StringUtils.equals(lastCloudReturnedToken, lastClientConfirmedToken)) {
        allTokensConfirmed = false;
        break;
      }
    }
    return allTokensConfirmed;
  }

  /**
   * @param syncMessages : Set of messages that needs to be synced.
   * @return The dedupe messages. Dedupe logic makes sure that at anytime only one instance of
   * message is synced for given content type.
   */
  private Collection<Entry> dedupeMesssages(List<Entry> syncMessages) {
    Log.d(TAG, "Sync Messages before Dedupe:" + syncMessages);
    // One entry survives per content type, and a later duplicate replaces the earlier one after
    // absorbing it.
    Map<ContentType, Entry> contentTypesToEntry = new HashMap<>();
    for (Entry syncMessage : syncMessages) {
      ContentType contentType = syncMessage.getContentType();
      if (contentTypesToEntry.containsKey(contentType)) {
        Entry existingEntry = contentTypesToEntry.get(contentType);
        // Folds the earlier entry into the newer one before the newer one takes its map slot, so
        // with three duplicates the last one carries the merged state of all three.
        mergeMessage(existingEntry, syncMessage);
      }
      contentTypesToEntry.put(contentType, syncMessage);
    }
    return contentTypesToEntry.values();
  }

  /**
   * Merges into toMessage: it keeps the lower receive count, the higher request count, the earlier
   * payload when it has none, and the higher-priority reason. For example, receive 3 and request
   * 10 merged into receive 1 and request 5 leaves receive 1 and request 10.
   */
  private void mergeMessage(Entry fromMessage, Entry toMessage) {
    if (fromMessage.getRecieveCount() < toMessage.getRecieveCount()) {
      toMessage.setRecieveCount(fromMessage.getRecieveCount());
    }

    if (fromMessage.getRequestCount() > toMessage.getRequestCount()) {
      toMessage.setRequestCount(fromMessage.getRequestCount());
    }
    if (toMessage.getPayload() == null) {
      toMessage.setPayload(fromMessage.getPayload());
    }
    toMessage.setReason(SyncAction.getHigherPriorityReason(fromMessage.getReason(), toMessage.getReason()));
  }

}
