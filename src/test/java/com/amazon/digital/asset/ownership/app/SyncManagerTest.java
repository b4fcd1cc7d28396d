/*
 * Drives SyncManager end to end from the broadcasts that start it: manual sync, first-run start
 * and full sync, push messages and connectivity changes. Each test checks the action the receiver
 * chose, then, after the service and its task have run, the per-type cloud tokens, the responses
 * stored under them, the pending and sync queues, the sync status and the broadcasts to client
 * apps.
 */
package com.amazon.digital.asset.ownership.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.store.SyncResponseStoreManager;
import com.amazon.digital.asset.ownership.app.store.SyncStatus;
import com.amazon.digital.asset.ownership.app.store.TokenStateManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SyncManagerTest extends AppTestBase {
    /**
     * A push carries its JSON in the "payload" extra and the account in "accountId"; see
     * pushMessage.
     */
    private static final String PUSH = "com.amazon.dcp.messaging.intent.MESSAGE_RECEIVED";

    @Test
    public void manualSyncStoresEachTypeAdvancesItsTokenAndTellsTheReader() throws Exception {
        service.putItem(account, "KindleEBook", "b1", "Book one");
        service.putItem(account, "KindlePDoc", "d1", "Doc one");

        Intent started = broadcast(new Intent("com.amazon.intent.SYNC"));
        // The receiver turns the SYNC broadcast into a ManualSync service intent.
        assertEquals("ManualSync", started.getAction());
        runSyncManager(started);

        TokenStateManager tokens = factory().getTokenStateManager();
        SyncResponseStoreManager responses = factory().getSyncResponseStoreManager();
        String bookToken = tokens.getCloudServiceToken(ContentType.KindleEBook);
        assertNotNull(tokens.getCloudServiceToken(ContentType.KindlePDoc));
        // A type with no items on the server gets no token.
        assertNull(tokens.getCloudServiceToken(ContentType.KindleMagazine));
        assertTrue(responses.retrieve(ContentType.KindleEBook, bookToken).contains("Book one"));
        assertNotNull(factory().getSyncStatusStore().getSyncStatus(SyncStatus.LastSyncTime));
        assertTrue(takeBroadcasts().contains(READER_SYNC));

        // Once the Reader has confirmed, the stored tokens bring only what changed since.
        bind().done("Reader");
        service.putItem(account, "KindleEBook", "b2", "Book two");
        service.removeItem(account, "KindleEBook", "b1");
        sync(new Intent("com.amazon.intent.SYNC"));
        String newBookToken = tokens.getCloudServiceToken(ContentType.KindleEBook);
        assertNotEquals(bookToken, newBookToken);
        String newer = responses.retrieve(ContentType.KindleEBook, newBookToken);
        assertTrue(newer.contains("Book two"));
        assertFalse(newer.contains("Book one"));
        // A removal appears in the delta as the removed item's id.
        assertTrue(newer.contains("\"removalList\":[\"b1\"]"));
        assertTrue(takeBroadcasts().contains(READER_SYNC));
    }

    @Test
    public void firstRunSyncClearsEarlierStateAndFetches35Books() throws Exception {
        service.putItem(account, "KindlePDoc", "d1", "Doc one");
        sync(new Intent("com.amazon.intent.SYNC"));
        String docToken = factory().getTokenStateManager().getCloudServiceToken(ContentType.KindlePDoc);
        // 40 books on the server, more than the first-run cap of 35.
        for (int i = 0; i < 40; i++) {
            service.putItem(account, "KindleEBook", "b" + i, "Book " + i);
        }

        Intent started = broadcastWithData(new Intent(FTUE, Uri.parse("dao://ftue/start")));
        assertEquals("FtueSyncInitial", started.getAction());
        runSyncManager(started);

        // First-run start clears tokens and responses that earlier syncs stored for other types.
        assertNull(factory().getTokenStateManager().getCloudServiceToken(ContentType.KindlePDoc));
        assertNull(factory().getSyncResponseStoreManager().retrieve(ContentType.KindlePDoc, docToken));
        String bookToken = factory().getTokenStateManager().getCloudServiceToken(ContentType.KindleEBook);
        JSONObject books = new JSONObject(factory().getSyncResponseStoreManager().retrieve(ContentType.KindleEBook, bookToken));
        assertEquals(35, books.getJSONArray("addUpdateList").length());
        // Nothing is left pending after the first-run start sync.
        assertEquals(0, factory().getPendingSyncQueue().size());
    }

    @Test
    public void fullFirstRunSyncWaitsWhileTheReaderHasNotConfirmed() throws Exception {
        service.putItem(account, "KindleEBook", "b1", "Book one");
        sync(new Intent("com.amazon.intent.SYNC"));
        String bookToken = factory().getTokenStateManager().getCloudServiceToken(ContentType.KindleEBook);
        takeBroadcasts();
        service.putItem(account, "KindleEBook", "b2", "Book two");

        Intent started = broadcastWithData(new Intent(FTUE, Uri.parse("dao://ftue/kindle_all")));
        assertEquals("FtueSyncFull", started.getAction());
        runSyncManager(started);

        // With the Reader unconfirmed all six types wait and the token stays put, yet the Reader
        // is still told.
        assertEquals(6, factory().getPendingSyncQueue().size());
        assertEquals(bookToken, factory().getTokenStateManager().getCloudServiceToken(ContentType.KindleEBook));
        assertTrue(takeBroadcasts().contains(READER_SYNC));
    }

    @Test
    public void pushMessageSyncsJustItsReaderType() throws Exception {
        service.putItem(account, "KindleMagazine", "m1", "Magazine one");
        service.putItem(account, "KindleEBook", "b1", "Book one");

        // The resource type names one Reader type, so only that type is synced.
        Intent started = broadcast(pushMessage("{\"ResourceType\": \"KindleMagazine\"}"));
        assertEquals("PushMessageSync", started.getAction());
        runSyncManager(started);

        assertNotNull(factory().getTokenStateManager().getCloudServiceToken(ContentType.KindleMagazine));
        assertNull(factory().getTokenStateManager().getCloudServiceToken(ContentType.KindleEBook));
        assertTrue(takeBroadcasts().contains(READER_SYNC));
    }

    @Test
    public void pushMessageForOtherAppsIsForwardedAndBadOnesQueueNothing() throws Exception {
        runSyncManager(broadcast(pushMessage("{\"ResourceType\": \"AudibleBook\"}")));
        runSyncManager(broadcast(pushMessage("{\"ResourceType\": \"MobileInApp\"}")));
        // Types of other apps trigger one broadcast per app, in the order the pushes came.
        assertEquals(Arrays.asList("com.amazon.digital.asset.ownership.app.intent.sync.Audible",
                "com.amazon.digital.asset.ownership.app.intent.sync.Appstore"), takeBroadcasts());

        // Cleared so the count sees only logs from the two bad pushes.
        ShadowLog.clear();
        runSyncManager(broadcast(pushMessage("not json")));
        runSyncManager(broadcast(pushMessage("{\"ResourceType\": \"Unknown\"}")));
        assertEquals(2, countLogsContaining("InvalidPushMessage"));
        assertEquals(0, factory().getSyncQueue().size());
        // Invalid pushes neither queue work nor record a sync time.
        assertNull(factory().getSyncStatusStore().getSyncStatus(SyncStatus.LastSyncTime));

        // A push without a payload starts no service.
        assertNull(broadcast(new Intent(PUSH)));
    }

    @Test
    public void networkStateStartsManualSyncWhenNoneWasRecentAndNothingOnDisconnect() throws Exception {
        Intent disconnected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        // A disconnect starts nothing.
        assertNull(broadcast(disconnected));

        // With no LastSyncTime recorded, a connection starts a ManualSync.
        assertEquals("ManualSync", broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).getAction());

        // A sync time of now counts as recent, so the next connection starts nothing.
        factory().getSyncStatusStore().setSyncStatus(SyncStatus.LastSyncTime, Long.toString(System.currentTimeMillis()));
        assertNull(broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void networkRegainedRetriesTheEntriesWhoseFetchFailed() throws Exception {
        service.putItem(account, "KindleEBook", "b1", "Book one");
        sync(new Intent("com.amazon.intent.SYNC"));
        bind().done("Reader");
        String bookToken = factory().getTokenStateManager().getCloudServiceToken(ContentType.KindleEBook);
        service.putItem(account, "KindleEBook", "b2", "Book two");
        takeBroadcasts();

        // With the server stopped the fetch fails; finally starts it again for the later tests
        // even if the sync throws.
        service.stop();
        try {
            sync(new Intent("com.amazon.intent.SYNC"));
        } finally {
            service.start();
        }
        assertEquals(bookToken, factory().getTokenStateManager().getCloudServiceToken(ContentType.KindleEBook));
        // The failed fetch leaves the token in place and queues all six Reader types for a retry.
        assertEquals(6, factory().getSyncQueue().size());
        assertEquals("true", factory().getSyncStatusStore().getSyncStatus(SyncStatus.SyncFailedDueToNetwork));
        assertFalse(takeBroadcasts().contains(READER_SYNC));

        // Regaining the network with the failure flag set starts DoPendingSync and resets the flag
        // before the service runs.
        Intent started = broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("DoPendingSync", started.getAction());
        assertEquals("false", factory().getSyncStatusStore().getSyncStatus(SyncStatus.SyncFailedDueToNetwork));
        runSyncManager(started);

        String newBookToken = factory().getTokenStateManager().getCloudServiceToken(ContentType.KindleEBook);
        assertTrue(factory().getSyncResponseStoreManager().retrieve(ContentType.KindleEBook, newBookToken).contains("Book two"));
        // The retry drained the queue and told the Reader.
        assertEquals(0, factory().getSyncQueue().size());
        assertTrue(takeBroadcasts().contains(READER_SYNC));
    }

    private Intent pushMessage(String payload) {
        return new Intent(PUSH).putExtra("payload", payload).putExtra("accountId", account);
    }

    /**
     * Counts the captured log messages that contain the text, across all tags and levels.
     */
    private static int countLogsContaining(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }
}
