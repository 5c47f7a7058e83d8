/*
 * Checks that the download statistic waits for a connection. With no active network, a full game
 * session (start, pause, stop) leaves the sent flag false, and a direct statistic call returns
 * false. Once the saved network is restored, a second session sets the flag and the same call
 * returns true.
 */
package com.melsavel.hypnotizer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsavel.hypnotizer.analytics.Analytics;
import com.melsavel.hypnotizer.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google Analytics hits are built and handed to the library while online. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTestBase {

    @Test
    public void downloadStatisticIsSentOnceOnlineAndRetriedAfterOffline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The host's default network, kept so it can be put back after the offline half.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        HomeActivity home = launchHome();
        startGame(home).pause().stop();
        assertFalse(Settings.getInstance().downloadActionSent());
        assertFalse(Analytics.sendStatistic(app, "Clicks", "onPause", 1));

        shadowOf(cm).setActiveNetworkInfo(online);
        startGame(home).pause().stop();
        assertTrue(Settings.getInstance().downloadActionSent());
        assertTrue(Analytics.sendStatistic(app, "Clicks", "onPause", 1));
    }
}
