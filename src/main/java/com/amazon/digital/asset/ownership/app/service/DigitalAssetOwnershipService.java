/*
 * A bound service whose binder lets client apps pull sync data per content type. sync returns
 * stored responses for every content type where the cloud token differs from the token the client
 * last confirmed. A later call to done records that token as confirmed and deletes the response.
 * Calling done before sync would confirm data the client never received. done also moves queued
 * pending messages for the app's content types into the active queue and runs the task. All state
 * comes from the shared Factory, so every binder instance sees the same stores.
 */
package com.amazon.digital.asset.ownership.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.digital.asset.ownership.app.config.DigitalAssetOwnershipClientConfig;
import com.amazon.digital.asset.ownership.app.config.Factory;
import com.amazon.digital.asset.ownership.app.content.ClientApp;
import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.metrics.MetricsHelper;
import com.amazon.digital.asset.ownership.app.store.SyncResponseStoreManager;
import com.amazon.digital.asset.ownership.app.store.TokenStateManager;
import com.amazon.digital.asset.ownership.app.sync.SyncQueue;
import com.amazon.digital.asset.ownership.app.sync.Task;
import com.amazon.digital.asset.ownership.app.util.StringUtils;
import com.amazon.digital.asset.ownership.app.util.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class DigitalAssetOwnershipService extends Service {
	private static final String TAG = Utils
			.getTag(DigitalAssetOwnershipService.class);

	@Override
	public IBinder onBind(final Intent intent) {

		Log.d(TAG, "***********Bind Called***********");
		// A new binder is created on each bind, but every component it uses comes from the
		// Factory, so state is shared across them.
		return new DigitalAssetOwnershipServiceImpl();
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "***********Service Created***********");

		super.onCreate();
	}

	/**
	 * Digital Asset Ownership Service Implementation.
	 */
	public class DigitalAssetOwnershipServiceImpl extends
			IDigitalAssetOwnershipService.Stub {
		private final SyncResponseStoreManager syncResponseStore;
		private final TokenStateManager tokenState;
		private final SyncQueue syncPendingQueue;
		private final SyncQueue syncQueue;
		private final Task task;
                private final MetricsHelper metricsHelper;

		/**
		 * Pulls the components from the Factory singleton built on the application context, not
		 * the service context.
		 */
		public DigitalAssetOwnershipServiceImpl() {
			Factory factory = Factory
					.getInstance(DigitalAssetOwnershipService.this
							.getApplicationContext());
			this.syncResponseStore = factory.getSyncResponseStoreManager();
			this.tokenState = factory.getTokenStateManager();
			this.syncPendingQueue = factory.getPendingSyncQueue();
			this.syncQueue = factory.getSyncQueue();
			this.task = factory.getTask();
                        this.metricsHelper = factory.getMetricsHelper();
		}

		@Override
		public String sync(final String appName) throws RemoteException {
                    // Timer and counters are per-app metric events, closed in the finally block
                    // even when an unknown app name throws.
                    MetricEvent event = metricsHelper.getMetricEvent("SyncService:" + appName);
                    event.startTimer("SyncTime");
                    try {
			StringBuilder responses = new StringBuilder();
			responses.append("{");
			// The content types come from configuration for the app; an unknown name throws
			// IllegalArgumentException before anything is read.
			for (ContentType contentType : getSupportedContentTypes(appName)) {
				Log.d(this.getClass().getName(),
						"Sync: Processing for ContenType:" + contentType);
				String lastCloudReturnedToken = tokenState
						.getCloudServiceToken(contentType);
				String lastClientConfirmedToken = tokenState
						.getClientConfirmedToken(contentType);
				// Equal tokens, including both null, mean the client already confirmed the latest
				// cloud data, so nothing is returned for this type.
				if (StringUtils.equals(lastCloudReturnedToken,
						lastClientConfirmedToken)) {
					// Client app already has some state from a previous call to
					// sync. Nothing is added for this content type.
					Log.d(this.getClass().getName(),
							"Whatever data last returned by cloud, is already sent to and confirmed by client. Hence, nothing to return for contentType:"
									+ contentType + " AppName:" + appName);
                                        event.addCounter("SyncSkipped." + contentType, 1);
				} else {
                                        event.addCounter("SyncCompleted." + contentType, 1);
					String response = syncResponseStore
							.retrieve(contentType, lastCloudReturnedToken);
					// A missing stored response is skipped, so a type counted as completed may
					// still add nothing to the result.
					if (response != null) {
						responses.append(response);
					}
				}
			}
			// With nothing to return the result is just "{}"; otherwise the stored responses sit
			// back to back between the braces in iteration order.
			responses.append("}");
			return responses.toString();
                    } finally {
                        event.stopTimer("SyncTime");
                        metricsHelper.closeMetricEvent(event);
                    }
		}

		@Override
		public void done(final String appName) throws RemoteException {
                    MetricEvent event = metricsHelper.getMetricEvent("SyncDoneService:" + appName);
                    event.startTimer("SyncDoneTime");
                    try {
                        for (ContentType contentType : getSupportedContentTypes(appName)) {
                            Log.d(this.getClass().getName(),
                                    "SyncDone: Processing for ContenType:" + contentType);
                            String lastCloudReturnedToken = tokenState
                                    .getCloudServiceToken(contentType);
                            String lastClientConfirmedToken = tokenState
                                    .getClientConfirmedToken(contentType);
                            if (StringUtils.equals(lastCloudReturnedToken,
                                    lastClientConfirmedToken)) {
                                    Log.d(this.getClass().getName(),
                                            "Nothing to delete for contentType:" + contentType
                                                    + " AppName:" + appName);
                                    event.addCounter("SyncDoneSkipped." + contentType, 1);
                            } else {
                                event.addCounter("SyncDoneCompleted." + contentType, 1);
                                // The confirmed token is set before the response is deleted, so a
                                // later sync sees equal tokens and skips this type.
                                tokenState.setClientConfirmedToken(contentType,
                                        lastCloudReturnedToken);
                                syncResponseStore.delete(contentType, lastCloudReturnedToken);
                            }
                        }
                        // Runs after every type is confirmed, whether or not anything changed, so
                        // pending messages are released on every done call.
                        mergePendingQueue(getSupportedContentTypes(appName));
                    } finally {
                        event.stopTimer("SyncDoneTime");
                        metricsHelper.closeMetricEvent(event);
                    }
		}
		
		private void mergePendingQueue(final Set<ContentType> supportedContentTypes) {
                    // Every pending entry is removed first; entries for other apps' content types
                    // are put back, so the pending queue only shrinks by this app's entries.
                    List<SyncQueue.Entry> pendingMessages = syncPendingQueue.dequeueAll();
                    for(SyncQueue.Entry pendingMessage: pendingMessages) {
                        if(supportedContentTypes.contains(pendingMessage.getContentType())) {
                            syncQueue.enqueue(pendingMessage);
                        } else {
                            syncPendingQueue.enqueue(pendingMessage);
                        }
                    }
                    // Runs once after the queues are rearranged, even when no entry was moved.
                    task.execute();
		}

		/**
		 * Maps the raw app name to ClientApp by exact enum name, then to its configured content
		 * types.
		 */
		private Set<ContentType> getSupportedContentTypes(final String appName) {

		    ClientApp clientAppName;
	        try {
	            clientAppName = ClientApp.valueOf(appName);
            } catch (IllegalArgumentException e) {
                // The rethrown message lists the known app names to show the caller what was
                // accepted; the original exception is kept as the cause.
                throw new IllegalArgumentException("Appname " + appName + " is not known. Known Apps:"+Arrays.asList(ClientApp.values()), e);
            }
	        
			return DigitalAssetOwnershipClientConfig
					.getContentTypes(clientAppName);
		}
	}
}
