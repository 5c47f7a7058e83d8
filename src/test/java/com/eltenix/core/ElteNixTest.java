/*
 * Drives the SDK end to end under Robolectric against a local AnalyticsServer that serves as main
 * and worker server; the tests read its batches and per-code entries. The server starts once per
 * class, and the SDK's main-server property points at it before the application starts. Before
 * each test, awaitWorker waits until the SDK holds a NetworkStorage naming that server as worker,
 * then clears the batches. After each test, the worker and exclude answers are reset. Tests
 * advance the main looper clock with idle, which the instrumented SDK reads as unix time, and use
 * restart to mimic a later app launch.
 */
package com.eltenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionState;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.UserStorage;
import com.eltenix.core.udid.UdidProvider;
import com.eltenix.push.logic.DTDFcmInstanceIdService;
import com.eltenix.push.utils.TokenStore;
import com.melsavel.hypnotizer.HomeActivity;
import com.melsavel.hypnotizer.R;
import com.melsavel.hypnotizer.eltenix.ElteNixHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AnalyticsServer;

/**
 * The SDK as VolleyApplication starts it, against the stand-in main and worker server. Its classes
 * are instrumented so that their unix time follows the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.eltenix")
public class ElteNixTest {
    private static AnalyticsServer server;
    /**
     * The property's previous value, returned by setProperty, so stopServer can restore it.
     */
    private static String mainServer;

    /** Before the app starts: the SDK's main server is the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new AnalyticsServer("hypnotizer-app-key", "hypnotizer-secret-key");
        server.start();
        mainServer = System.setProperty(NetworkConsts.MAIN_SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Restores the property so later test classes see the value they had before.
        if (mainServer == null) System.clearProperty(NetworkConsts.MAIN_SERVER_PROPERTY);
        else System.setProperty(NetworkConsts.MAIN_SERVER_PROPERTY, mainServer);
    }

    /** VolleyApplication has started the SDK; wait for the worker settings. */
    @Before
    public void awaitWorker() {
        // Polling is needed because the settings request finishes off the test thread.
        await(() -> SDKClient.getInstance().getNetworkStorage() != null);
        // The server named itself as the worker, so batches also land on it.
        assertEquals(server.url(), SDKClient.getInstance().getNetworkStorage().getWorker());
        // Only batches sent by the test body are counted.
        server.batches.clear();
    }

    @After
    public void resetServer() {
        // Null fields give the next test the server's default answers again.
        server.worker = null;
        server.exclude = null;
    }

    @Test
    public void homeSessionAndSharePostReachWorker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Advancing 5000 ms of looper time becomes 5 s of session duration, the 5 asserted below.
        idle(5000);
        home.get().findViewById(R.id.share_btn).performClick();
        // Pausing and stopping the activity ends the session that started with it.
        home.pause().stop();
        idle(30_000); // longer than the session delay: the next start reports the session
        home.start();
        idle(60_000); // the time for a request
        // The report is sent off the main thread, so it is polled for.
        await(() -> !server.entries("gs").isEmpty());

        assertEquals(5, server.entries("gs").get(0).getLong("duration"));
        JSONObject post = server.entries("sp").get(0);
        assertEquals("Facebook", post.getString("network"));
        assertEquals("Share link", post.getString("reason"));
        // Each of ai, di and ui reaches the server exactly once.
        for (String info : new String[]{"ai", "di", "ui"}) assertEquals(info, 1, server.entries(info).size());
        // The first batch identifies the device by the UDID that UdidProvider stores.
        assertEquals(UdidProvider.getUdid(RuntimeEnvironment.getApplication()), server.batches.get(0).params.get("uid"));
    }

    @Test
    public void sessionResumedWithinDelayIsOneSession() throws Exception {
        // Runs each AsyncTask's background part inline on the calling thread; results still reach
        // the main looper and are delivered on idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ElteNixHelper.startSession();
        idle(5000);
        ElteNixHelper.endSession();
        idle(10_000); // within the 20 s session delay
        ElteNixHelper.startSession();
        idle(5000);
        ElteNixHelper.endSession();
        idle(30_000);
        ElteNixHelper.startSession();
        idle(60_000);

        List<JSONObject> sessions = server.entries("gs");
        // Trace: 5 s active, 10 s away (under the 20 s delay, so resumed), 5 s active, then 30 s
        // away; the next start reports one session with delay 10 and duration 5 + 5 = 10.
        assertEquals(1, sessions.size());
        assertEquals(10, sessions.get(0).getLong("delay"));
        assertEquals(10, sessions.get(0).getLong("duration"));
    }

    @Test
    public void storagesKeptWithoutWorkerOrAfterFailedSendAreSentOnLaterStart() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.worker = ""; // the main server knows no worker
        // The new init asks the main server again and gets the empty worker.
        restart();
        ElteNix.socialNetworkPost(SocialNetwork.Facebook, "no worker");
        idle(60_000);

        AnalyticsServer down = new AnalyticsServer("", "");
        // Starting and stopping frees the port, so its URL refuses connections.
        down.start();
        down.stop();
        server.worker = down.url(); // a worker that doesn't answer
        restart();
        ElteNixHelper.startSession();
        ElteNix.socialNetworkPost(SocialNetwork.Facebook, "failed send");
        idle(60_000);
        ElteNixHelper.endSession(); // the app goes to the background
        // Neither phase reached the server: the metrics stayed stored.
        assertTrue(server.batches.isEmpty());

        // Null makes the server answer with itself as worker again.
        server.worker = null;
        restart();
        ElteNix.socialNetworkPost(SocialNetwork.Facebook, "later start");
        idle(60_000);
        List<String> reasons = new ArrayList<>();
        for (JSONObject post : server.entries("sp")) reasons.add(post.getString("reason"));
        // Stored posts are sent in the order they were made, before the new one.
        assertEquals(Arrays.asList("no worker", "failed send", "later start"), reasons);
    }

    @Test
    public void excludedMetricsAndPeopleKeysAreNotSent() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Excludes "sp" metrics for Facebook and the people key "gender".
        server.exclude = "{\"sp\": [\"Facebook\"], \"pl\": [\"gender\"]}";
        restart();
        // PeopleStorage.set drops this key because the server excludes it.
        ElteNix.getActivePlayer().setGender(Gender.Male);
        ElteNix.getActivePlayer().setAge(30);
        ElteNix.socialNetworkPost(SocialNetwork.Facebook, "excluded");
        idle(60_000);

        // The people metric still arrives, carrying only the keys that were not excluded.
        JSONObject people = server.entries("pl").get(0).getJSONObject("data");
        assertEquals(30, people.getInt("age"));
        assertFalse(people.has("gender"));
        assertTrue(server.entries("sp").isEmpty());

        // "all" excludes every metric, people data too
        server.exclude = "\"all\"";
        restart();
        // Anything sent while restarting is dropped, so only the test's metrics would count.
        server.batches.clear();
        ElteNix.getActivePlayer().setGender(Gender.Female);
        ElteNix.socialNetworkPost(SocialNetwork.Facebook, "all excluded");
        idle(60_000);
        // With "all", neither the post nor the people change produced a batch.
        assertTrue(server.batches.isEmpty());
    }

    /**
     * Checks object rules directly, with no server traffic.
     */
    @Test
    public void progressionAndTransactionRules() {
        // A finished record merged beside an open one of the same name is kept
        ProgressionMetric progression = new ProgressionMetric("level 1", new ProgressionEventParams(), ProgressionState.Opened);
        progression.mergeMetric(new ProgressionMetric("level 1", new ProgressionEventParams(), ProgressionState.Closed));
        // The closed record joined the open one, so one entry remains, still listed as opened.
        assertEquals(1, progression.size());
        assertEquals(Arrays.asList("level 1"), progression.getOpenedEventNames());

        // A user is new until a transaction is recorded
        UserStorage users = SDKClient.getInstance().getUsersStorages();
        assertTrue(users.isNewUser());
        // Recording transaction "order-1" ends the new-user state.
        users.hasTransaction("order-1");
        assertFalse(users.isNewUser());
    }

    @Test
    public void refreshedPushTokenReachesWorker() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The FCM token-refresh intent makes the service fetch, store and queue the token.
        Robolectric.setupService(DTDFcmInstanceIdService.class)
                .onStartCommand(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 1);
        idle(60_000);
        String token = TokenStore.getRegistrationId(RuntimeEnvironment.getApplication());
        // The first "pt" entry carries the token TokenStore kept.
        assertEquals(token, server.entries("pt").get(0).getString("token"));
    }

    /** A later start of the app: the SDK loads what it saved and asks for the worker again. */
    private static void restart() {
        Application app = RuntimeEnvironment.getApplication();
        ElteNix.init(app, app.getString(R.string.eltenix_app_id), app.getString(R.string.eltenix_secret_key));
        // Keeps the current instance so the wait below can see init's lookup replace it.
        NetworkStorage loaded = SDKClient.getInstance().getNetworkStorage();
        // Compares by reference: a new NetworkStorage means the lookup has finished.
        await(() -> SDKClient.getInstance().getNetworkStorage() != loaded);
    }

    private static void idle(long millis) {
        // Moves the looper clock forward and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier condition) {
        // Up to 500 rounds of idle, check and 20 ms sleep, about 10 s of real time, before
        // failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }
}
