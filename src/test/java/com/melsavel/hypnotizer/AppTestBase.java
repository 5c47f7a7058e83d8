package com.melsavel.hypnotizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melsavel.hypnotizer.game.GameManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import standin.AdsServer;

/** Starts the app as a device would: the launcher activity first, the game from its Start button. */
public abstract class AppTestBase {

    /** The game's banners come from the ads stand-in (before Constants reads its address). */
    @BeforeClass
    public static void adsServer() throws IOException {
        AdsServer.shared();
    }

    /**
     * The device's codec knows the app's sound and its display draws frames as the clock goes
     * (the host would otherwise run each animation to its end at once, and the game's zoom chains
     * for ever); each test starts with a new process's singletons.
     */
    @Before
    public void deviceAndProcess() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ReflectionHelpers.setStaticField(MusicPlayer.class, "ourInstance", null);
    }

    /** Lets the clock run, a frame at a time. */
    protected static void idle(long millis) {
        for (long frame = 0; frame < millis; frame += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    protected static HomeActivity launchHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Start slides the menu out for a second, then opens the game. */
    protected static ActivityController<MainActivity> startGame(HomeActivity home) {
        GameManager.getInstance().reset();
        home.findViewById(R.id.start_button).performClick();
        idle(1100);
        Intent game = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, game).setup();
    }
}
