/*
 * Starts a fresh app under Robolectric for each test, with a new account name, and gives the tests
 * helpers that drive it as its host does. The helpers broadcast intents, run the SyncManager
 * intent service that a receiver started, wait for the background sync task, bind the client
 * service and collect the sync broadcasts sent to client apps. startApp must run first, since it
 * sets app and account. The sync-metadata server is static and shared by every test class in the
 * class loader, so tests keep apart by putting items under their own account.
 */
package com.amazon.digital.asset.ownership.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import com.amazon.digital.asset.ownership.app.config.Factory;
import com.amazon.digital.asset.ownership.app.config.KindleWebServiceURLs;
import com.amazon.digital.asset.ownership.app.service.DigitalAssetOwnershipService;
import com.amazon.digital.asset.ownership.app.service.IDigitalAssetOwnershipService;
import com.amazon.digital.asset.ownership.app.store.SyncStatusStore;
import com.amazon.digital.asset.ownership.app.sync.SyncManager;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import syncmetadata.SyncMetadataServer;

/**
 * Starts the app as its host does, for one new account a test, against the stand-in sync-metadata
 * service. The service starts once for the class loader, before DigitalAssetOwnershipClientConfig
 * reads its URL; Factory and SyncStatusStore are emptied so that each test's application builds
 * them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Action sent to the Reader client when its content is ready; tests look for it in
     * takeBroadcasts.
     */
    protected static final String READER_SYNC = "com.amazon.digital.asset.ownership.app.intent.sync.Reader";
    /**
     * First-run sync action; tests always send it with a data URI through broadcastWithData.
     */
    protected static final String FTUE = "com.amazon.digital.asset.ownership.app.intent.FTUE_SYNC";
    /**
     * Created once and kept for the life of the class loader; a test may stop it and must start it
     * again.
     */
    protected static SyncMetadataServer service;
    /**
     * Static so that account names stay unique across every test class: account1, account2, and so
     * on.
     */
    private static int accounts;

    protected Application app;
    protected String account;

    @Before
    public void startApp() throws Exception {
        // Only the first test starts the server; it serves at the path of the configured URL, and
        // start's returned URL then replaces the configured one.
        if (service == null) {
            service = new SyncMetadataServer(new URL(KindleWebServiceURLs.SyncMetaDataUrl).getPath());
            KindleWebServiceURLs.SyncMetaDataUrl = service.start();
        }
        ((AtomicReference<?>) field(Factory.class, "factoryReference").get(null)).set(null);
        // A renamed or removed field makes getDeclaredField throw NoSuchFieldException, which
        // fails every test in setup.
        field(SyncStatusStore.class, "store").set(null, null);
        // Pre-increment, so the first test gets "account1"; a new name keeps this test clear of
        // files and preferences left under earlier accounts.
        account = "account" + (++accounts);
        // The account the app sees comes from this property; tests clear it to act out a sign-out.
        System.setProperty(MAPAccountManager.ACCOUNT_SETTING, account);
        // Tests that check the switched-off path set this to "false" themselves.
        System.setProperty("Prod.OwnershipClientEnabled", "true");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setAccessible lets private static fields be read and set; callers pass null as the receiver
     * because the fields are static.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Built anew on the first call after startApp emptied the factory reference.
     */
    protected Factory factory() {
        return Factory.getInstance(app);
    }

    /** Sends the broadcast and returns the service intent that its receiver started, or null. */
    protected Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs onReceive, and without
        // it no started service would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService consumes the intent, so a later call returns the next one or null.
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Robolectric registers manifest receivers by their actions alone, so a broadcast with data
     * reaches none of them. The manifest's full filter, as the package manager reads it, must name
     * exactly one receiver, and the instance registered from the manifest then gets the broadcast.
     */
    protected Intent broadcastWithData(Intent intent) {
        List<ResolveInfo> resolved = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, resolved.size());
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The match is by class name against the resolved receiver; onReceive is called
            // directly, so no looper idle is needed before reading the started service.
            if (wrapper.broadcastReceiver.getClass().getName().equals(resolved.get(0).activityInfo.name)) {
                wrapper.broadcastReceiver.onReceive(app, intent);
            }
        }
        return shadowOf(app).getNextStartedService();
    }

    /** Runs a started SyncManager intent as the host does, and waits for the sync task. */
    protected void runSyncManager(Intent started) throws InterruptedException {
        // Fails at once if the receiver started some other service.
        assertEquals(SyncManager.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the sync task is already
        // queued when it returns.
        Robolectric.buildIntentService(SyncManager.class, started).create().handleIntent();
        awaitSyncTask();
    }

    protected void sync(Intent intent) throws InterruptedException {
        runSyncManager(broadcast(intent));
    }

    /** WebServiceSyncTask runs on AsyncTask's serial executor: a task queued after it ends after it. */
    protected static void awaitSyncTask() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind any earlier task; if the wait times out, the method goes
        // on and the caller's later assertions report it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
        // Runs whatever the finished task posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the service as a client app does. */
    protected IDigitalAssetOwnershipService bind() {
        Intent intent = new Intent(IDigitalAssetOwnershipService.class.getName());
        // onBind is called directly with no ServiceConnection; asInterface on an in-process binder
        // gives the Stub itself, so client calls run synchronously.
        IBinder binder = Robolectric.buildService(DigitalAssetOwnershipService.class, intent).create().get().onBind(intent);
        return IDigitalAssetOwnershipService.Stub.asInterface(binder);
    }

    /** The actions broadcast to client apps so far, and forgets them. */
    protected List<String> takeBroadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The test's own sent intents are recorded too, such as the SYNC broadcast, so only
            // this prefix counts.
            if (intent.getAction().startsWith("com.amazon.digital.asset.ownership.app.intent.sync.")) {
                actions.add(intent.getAction());
            }
        }
        // Cleared so that the next call sees only broadcasts sent after this one.
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }
}
