/*
 * Tests the service that client apps bind to, together with the account lifecycle. A bound client
 * reads what it has not confirmed, and an unknown app name is refused. Confirming deletes the old
 * response and releases syncs that waited for it. Signing out removes the account's files,
 * preferences and id. Nothing syncs without an account or with the client switched off. Each test
 * seeds the server under its own account, runs a sync through the broadcast path, then reads state
 * through the Factory.
 */
package com.amazon.digital.asset.ownership.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;

import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.service.IDigitalAssetOwnershipService;
import com.amazon.digital.asset.ownership.app.store.SyncResponseStoreManager;
import com.amazon.digital.asset.ownership.app.store.SyncStatus;
import com.amazon.digital.asset.ownership.app.store.TokenStateManager;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.io.File;

import org.junit.Test;

public class ClientServiceTest extends AppTestBase {

    @Test
    public void clientReadsWhatItHasNotConfirmedAndAnUnknownAppIsRefused() throws Exception {
        service.putItem(account, "KindleEBook", "b1", "Book one");
        service.putItem(account, "KindleNewspaper", "n1", "Paper one");
        sync(new Intent("com.amazon.intent.SYNC"));

        IDigitalAssetOwnershipService client = bind();
        // Returns one JSON object holding the stored data for every Reader type.
        String data = client.sync("Reader");
        assertTrue(data.startsWith("{") && data.endsWith("}"));
        assertTrue(data.contains("Book one") && data.contains("Paper one"));
        // Reading does not confirm anything, so a second read returns exactly the same data.
        assertEquals(data, client.sync("Reader"));

        try {
            client.sync("Kiosk");
            fail();
        } catch (IllegalArgumentException e) {
            // The message names the known apps in this order.
            assertTrue(e.getMessage().contains("Known Apps:[Reader, Appstore, Audible]"));
        }
    }

    @Test
    public void doneConfirmsDeletesAndSyncsWhatWaited() throws Exception {
        service.putItem(account, "KindleEBook", "b1", "Book one");
        sync(new Intent("com.amazon.intent.SYNC"));
        TokenStateManager tokens = factory().getTokenStateManager();
        String bookToken = tokens.getCloudServiceToken(ContentType.KindleEBook);
        service.putItem(account, "KindleEBook", "b2", "Book two");
        // The Reader has not confirmed the first sync, so the full first-run sync waits: one entry
        // is queued for each of the six Reader types.
        runSyncManager(broadcastWithData(new Intent(FTUE, Uri.parse("dao://ftue/kindle_all"))));
        assertEquals(6, factory().getPendingSyncQueue().size());
        // Drops the broadcasts from the setup syncs so the later check sees only those caused by
        // done.
        takeBroadcasts();

        IDigitalAssetOwnershipService client = bind();
        // done makes the cloud token the confirmed one, deletes the response stored under it and
        // queues the waiting sync on the serial executor.
        client.done("Reader");
        assertEquals(bookToken, tokens.getClientConfirmedToken(ContentType.KindleEBook));
        assertNull(factory().getSyncResponseStoreManager().retrieve(ContentType.KindleEBook, bookToken));
        awaitSyncTask();

        // The waiting entries ran once the confirmation was in place.
        assertEquals(0, factory().getPendingSyncQueue().size());
        assertTrue(takeBroadcasts().contains(READER_SYNC));
        String data = client.sync("Reader");
        assertTrue(data.contains("Book two"));
        // The response stored under the confirmed token is gone, so only data fetched afterwards
        // is read.
        assertFalse(data.contains("Book one"));
    }

    @Test
    public void deregistrationRemovesTheOldAccountsDataAndANewAccountIsTaken() throws Exception {
        service.putItem(account, "KindleEBook", "b1", "Book one");
        sync(new Intent("com.amazon.intent.SYNC"));
        assertTrue(new File(app.getFilesDir(), account).exists());

        // With the property cleared the app sees no signed-in account.
        System.clearProperty(MAPAccountManager.ACCOUNT_SETTING);
        // Sign-out starts no sync service; its clean-up has already happened when broadcast
        // returns.
        assertNull(broadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION)));
        assertFalse(new File(app.getFilesDir(), account).exists());
        // Per-type preferences are named by the account and the type joined with an underscore.
        assertTrue(app.getSharedPreferences(account + "_KindleEBook", 0).getAll().isEmpty());
        assertNull(factory().getCustomerInfoProvider().getAccountId());
        SyncResponseStoreManager responses = factory().getSyncResponseStoreManager();
        // These calls run with no account and must not throw.
        responses.store(ContentType.KindleEBook, "token", "data");
        responses.clearParent(null);
        responses.clearAll(null);

        // The same account comes back; its directories are gone when it leaves again and at its first-run sync.
        System.setProperty(MAPAccountManager.ACCOUNT_SETTING, account);
        broadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        System.clearProperty(MAPAccountManager.ACCOUNT_SETTING);
        broadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        System.setProperty(MAPAccountManager.ACCOUNT_SETTING, account);
        broadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // The server still holds the item, so the first-run sync brings it back.
        runSyncManager(broadcastWithData(new Intent(FTUE, Uri.parse("dao://ftue/start"))));
        assertTrue(bind().sync("Reader").contains("Book one"));

        System.setProperty(MAPAccountManager.ACCOUNT_SETTING, "newAccount");
        broadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // The account change is taken up without any sync.
        assertEquals("newAccount", factory().getCustomerInfoProvider().getAccountId());
    }

    @Test
    public void nothingSyncsWhileUnregisteredOrSwitchedOff() throws Exception {
        service.putItem(account, "KindleEBook", "b1", "Book one");
        // Without an account the sync runs but records nothing.
        System.clearProperty(MAPAccountManager.ACCOUNT_SETTING);
        sync(new Intent("com.amazon.intent.SYNC"));
        assertNull(factory().getSyncStatusStore().getSyncStatus(SyncStatus.LastSyncTime));

        System.setProperty(MAPAccountManager.ACCOUNT_SETTING, account);
        System.setProperty("Prod.OwnershipClientEnabled", "false");
        sync(new Intent("com.amazon.intent.SYNC"));
        assertNull(factory().getSyncStatusStore().getSyncStatus(SyncStatus.LastSyncTime));
        // A disabled client creates no directory for the account and tells no client app anything.
        assertFalse(new File(app.getFilesDir(), account).exists());
        assertTrue(takeBroadcasts().isEmpty());
    }
}
