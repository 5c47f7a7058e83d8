package com.melsavel.hypnotizer.commercials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melsavel.hypnotizer.AppTestBase;
import com.melsavel.hypnotizer.HomeActivity;
import com.melsavel.hypnotizer.MainActivity;
import com.melsavel.hypnotizer.R;
import com.melsavel.hypnotizer.VolleyApplication;
import com.melsavel.hypnotizer.data.Constants;
import com.melsavel.hypnotizer.data.Settings;
import com.melsavel.hypnotizer.game.GameManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.AdsServer;

/** Banner ads in the game, from the ads server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommercialsHelperTest extends AppTestBase {
    private static AdsServer ads;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ImageView banner;

    @Before
    public void openGame() throws IOException {
        ads = AdsServer.shared();
        assertEquals("Constants read before the property was set", ads.url + "ads/ads_all.json",
                Constants.COMMERCIALS_URL);
        ads.answer = AdsServer.Answer.APPS;
        HomeActivity home = launchHome();
        Settings.getInstance().setSoundEnabled(false);
        controller = startGame(home);
        activity = controller.get();
        banner = activity.findViewById(R.id.bannerImage);
    }

    @After
    public void endGame() {
        controller.pause().stop().destroy();
    }

    @Test
    public void onlineShowsBannerTapOpensLinkLevelFourChangesItOfflineHidesIt() throws Exception {
        connectivityChanged(true);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        String[] first = shownApp();
        // Entry field 0 holds a name; the banner must not be advertising this app itself.
        assertNotEquals(activity.getString(R.string.app_name), first[0]);

        banner.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Field 1 is the link the banner opens in a view intent.
        assertEquals(first[1], open.getDataString());

        View frog = activity.findViewById(R.id.frog);
        // Three level-ups from level 1 reach level 4; idling after each hit runs the posted game
        // updates between touches.
        for (int i = 0; i < 3 * Constants.LevelVariables.getClicksForLevelUp(); i++) {
            long now = SystemClock.uptimeMillis();
            frog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, GameManager.getInstance().getLevel());
        // Reference comparison works because shownApp returns the AdsServer.APPS entry itself, so
        // a new array means a different entry.
        waitFor(() -> shownApp() != first);
        assertNotEquals(activity.getString(R.string.app_name), shownApp()[0]);

        connectivityChanged(false);
        assertEquals(View.GONE, banner.getVisibility());
        // Going offline clears the image as well as hiding the view.
        assertNull(banner.getDrawable());
    }

    @Test
    public void emptyListOrServerErrorShowsNoBannerAndIsAskedForAgain() throws Exception {
        AtomicInteger answered = new AtomicInteger();
        // Counts only finished requests for the ads list, so image downloads and other requests
        // leave the count alone.
        VolleyApplication.getInstance().getRequestQueue().addRequestFinishedListener(
                r -> answered.addAndGet(r.getUrl().equals(Constants.COMMERCIALS_URL) ? 1 : 0));

        ads.answer = AdsServer.Answer.EMPTY;
        connectivityChanged(true);
        // Waits on the answer count, not on the banner, since a missing banner is the expected
        // outcome.
        waitFor(() -> answered.get() == 1);
        assertEquals(View.GONE, banner.getVisibility());

        // an empty list is asked for again at the next connection
        ads.answer = AdsServer.Answer.SERVER_ERROR;
        connectivityChanged(true);
        waitFor(() -> answered.get() == 2);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getDrawable());

        // so is a list that failed
        ads.answer = AdsServer.Answer.APPS;
        connectivityChanged(true);
        // A third connection with a good answer finally shows a banner.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
    }

    private void connectivityChanged(boolean online) {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Any call with online true is taken by the app as a new connection, even when the
        // previous state was already online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast is what makes the app read the network again; idle(50) lets its receiver
        // run on the main looper.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(50);
    }

    /** The stand-in's entry whose banner image is shown, by its colour. */
    private String[] shownApp() {
        int shown = ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0);
        for (String[] app : AdsServer.APPS) {
            for (int i = 2; i < app.length; i++) {
                if (BitmapFactory.decodeFile(new File(AdsServer.DIR, app[i]).getPath()).getPixel(0, 0) == shown) {
                    return app;
                }
            }
        }
        throw new AssertionError("banner not from the ads server");
    }

    /** Volley and the image download run on real threads and post back to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 15 s wall-clock limit; each round advances the looper by 20 ms and sleeps 20 ms so
        // background threads can finish and post back.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
            Thread.sleep(20);
        }
    }
}
