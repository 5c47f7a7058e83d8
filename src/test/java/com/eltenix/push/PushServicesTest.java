/*
 * Starts the push services as Android would and checks tokens, queued metrics, notifications and
 * the PushRegistry. The main server is set to a closed local port, so no send succeeds. Queued
 * metrics therefore stay in the "MetricsSender" file, which savedMetrics reads back by metric
 * code. Before each test the registry's listener and pending token are cleared and the install is
 * marked as not new, so the queue waits on disk instead of being replayed.
 */
package com.eltenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.eltenix.core.data.consts.NetworkConsts;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.DTDFcmInstanceIdService;
import com.eltenix.push.logic.DTDGcmListenerService;
import com.eltenix.push.logic.DTDInstanceIDListenerService;
import com.eltenix.push.logic.DTDRegistrationIntentService;
import com.eltenix.push.utils.TokenStore;
import com.melsavel.hypnotizer.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The push services as Android starts them: token refreshes and delivered messages. */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    static {
        // The SDK's servers are out of reach: a closed local port
        System.setProperty(NetworkConsts.MAIN_SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    private Application app;
    /**
     * Collects every token handed to the listener, in order.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void freshRegistry() {
        app = RuntimeEnvironment.getApplication();
        // PushRegistry is a process-wide singleton, so state left by an earlier test is cleared
        // here.
        PushRegistry.getInstance().setPushListener(null);
        PushRegistry.getInstance().keepToken(null);
        // A later launch: queued metrics wait on disk for the SDK's next replay (a first launch,
        // or the worker's answer, replays them at once)
        SDKClient.getInstance().getUsersStorages().setNewInstall(false);
    }

    /**
     * The stored list comes back as a raw ArrayList, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private List<Metric> savedMetrics(String code) {
        List<Metric> found = new ArrayList<>();
        // Not optional, so a missing file gives an empty list instead of null.
        for (Metric m : (ArrayList<Metric>) IOUtils.loadStorage(app, ArrayList.class, "MetricsSender", false)) {
            // Metric codes: "pt" for push tokens, "pr" for received messages.
            if (m.getMetricCode().equals(code)) found.add(m);
        }
        return found;
    }

    @Test
    public void fcmRefreshStoresTokenQueuesOneMetricAndKeepsTokenUntilListenerIsSet() {
        DTDFcmInstanceIdService service = Robolectric.setupService(DTDFcmInstanceIdService.class);
        service.onStartCommand(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 1);

        String token = TokenStore.getRegistrationId(app);
        // The refresh produced a non-empty token and stored it.
        assertFalse(token.isEmpty());
        assertEquals(1, savedMetrics("pt").size());
        assertTrue(savedMetrics("pt").get(0).toJSON().toString().contains(token));

        // No listener yet: the token waits for one
        PushRegistry.getInstance().setPushListener(heard::add);
        // The pending token goes to the listener as soon as the listener is set.
        assertEquals(token, heard.get(0));

        // With a listener it is handed over at once; the queue keeps only the newest "pt"
        service.onStartCommand(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 2);
        // The second refresh reached the listener directly, as a second call with the same token.
        assertEquals(2, heard.size());
        assertEquals(token, heard.get(1));
        // The newer "pt" replaced the older one instead of adding a second.
        assertEquals(1, savedMetrics("pt").size());
    }

    @Test
    public void instanceIdRefreshRegistersWithTheShippedSenderId() throws Exception {
        Robolectric.setupService(DTDInstanceIDListenerService.class)
                .onStartCommand(new Intent("com.google.android.gms.iid.InstanceID"), 0, 1);
        // The InstanceID refresh only starts the registration service; the test then runs that
        // service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DTDRegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // The listener is set before registration, so the token comes straight to it.
        PushRegistry.getInstance().setPushListener(heard::add);
        List<Intent> completed = listenForRegistrationComplete();

        // handleIntent runs the registration synchronously on the test thread.
        Robolectric.buildIntentService(DTDRegistrationIntentService.class, started).create().handleIntent();

        String token = TokenStore.getRegistrationId(app);
        assertFalse(token.isEmpty());
        assertEquals(token, heard.get(0));
        assertEquals(1, savedMetrics("pt").size());
        // Registration records that the token was handed on in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        // LocalBroadcastManager delivers through the main looper, so the broadcast arrives only on
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed.size());
    }

    /**
     * Registers a local receiver for "registrationComplete" and returns the list it fills.
     */
    private List<Intent> listenForRegistrationComplete() {
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("registrationComplete"));
        return got;
    }

    /**
     * Wraps the bundle as a GCM RECEIVE intent from a sender and starts the listener service with
     * it.
     */
    private void deliver(Bundle data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(data);
        intent.putExtra("from", "123456789");
        Robolectric.setupService(DTDGcmListenerService.class).onStartCommand(intent, 0, 1);
    }

    /**
     * A null id omits "_k"; hidden adds "hidden"="true", which PushMessage.isHidden reads.
     */
    private static Bundle message(String id, String title, boolean hidden) {
        Bundle data = new Bundle();
        if (id != null) data.putString("_k", id);
        data.putString("title", title);
        data.putString("text", "Relax and look at the spiral");
        if (hidden) data.putString("hidden", "true");
        return data;
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep and a looper idle, about 5 s, before the final assert.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void messageWithIdQueuesMetricAndPostsNotificationThatOpensTheApp() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Message id 7 is also the notification id looked up below.
        deliver(message("7", "Good night", false));

        // The "pr" metric is queued at once; the notification is posted later, hence the await.
        assertEquals(1, savedMetrics("pr").size());
        await(() -> shadowOf(nm).getNotification(7) != null);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Good night", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Relax and look at the spiral", n.extras.getString(Notification.EXTRA_TEXT));
        // The message names no icon, so the styler falls back to the app icon.
        assertTrue(n.getSmallIcon() != null);
        // The click intent opens HomeActivity and carries the whole message as a serializable
        // extra.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), click.getComponent().getClassName());
        PushMessage carried = (PushMessage) click.getSerializableExtra("com.eltenix.android.MESSAGE_BUNDLE");
        assertEquals(7, carried.getSystemId());
        assertEquals("Good night", carried.getTitle());

        // A second message keeps the first notification's click on its own message
        deliver(message("9", "Good morning", false));
        await(() -> shadowOf(nm).getNotification(9) != null);
        // The first notification's pending intent still carries message 7 after message 9 is
        // posted.
        assertEquals(7, ((PushMessage) shadowOf(n.contentIntent).getSavedIntent()
                .getSerializableExtra("com.eltenix.android.MESSAGE_BUNDLE")).getSystemId());
    }

    @Test
    public void withoutTheInstanceIdServiceAClickIsBroadcastToThisAppOnly() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With this service component removed, the click becomes a CLICKED broadcast limited to
        // this app's package.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, DTDInstanceIDListenerService.class));
        deliver(message("5", "Good night", false));

        await(() -> shadowOf(nm).getNotification(5) != null);
        Intent click = shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent();
        assertEquals("com.eltenix.android.push.CLICKED", click.getAction());
        assertEquals(app.getPackageName(), click.getPackage());
    }

    @Test
    public void hiddenMessageGoesToRegistryAndOneWithoutIdIsIgnored() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // AsyncTasks run one after another: a task for the ignored message would post first
        deliver(message(null, "Not ours", false));
        // A message without "_k" queues no "pr" metric.
        assertTrue(savedMetrics("pr").isEmpty());
        deliver(message("8", "Secret", true));
        assertEquals(1, savedMetrics("pr").size());
        // The hidden message reaches PushRegistry.showMessage asynchronously, so it is polled for.
        await(() -> PushRegistry.getInstance().getLastMessage() != null);
        assertEquals(8, PushRegistry.getInstance().getLastMessage().getSystemId());
        // Neither the ignored message nor the hidden one posted a notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
