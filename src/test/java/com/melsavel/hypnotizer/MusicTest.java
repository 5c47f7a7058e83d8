/*
 * Follows the player in MusicPlayer's static field through a game's lifecycle by its shadow state.
 * It is started and looping once the game is shown, paused with the activity, and ended on
 * destroy. When sound is switched off before the game opens, it is left prepared but never
 * started.
 */
package com.melsavel.hypnotizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.melsavel.hypnotizer.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/** The music loops while the game is shown, only with sound on. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest extends AppTestBase {

    private static State playerState() {
        MediaPlayer player = ReflectionHelpers.getStaticField(MusicPlayer.class, "mediaPlayer");
        return shadowOf(player).getState();
    }

    @Test
    public void loopsWhileTheGameIsShownAndIsReleasedWithIt() {
        ActivityController<MainActivity> game = startGame(launchHome());
        MediaPlayer player = ReflectionHelpers.getStaticField(MusicPlayer.class, "mediaPlayer");
        assertEquals(State.STARTED, playerState());
        assertTrue(player.isLooping());

        game.pause();
        assertEquals(State.PAUSED, playerState());
        game.stop().destroy();
        assertEquals(State.END, playerState());
    }

    @Test
    public void silentWithSoundOff() {
        HomeActivity home = launchHome();
        Settings.getInstance().setSoundEnabled(false);
        startGame(home);
        // Prepared but not started: sound was switched off between launching home and opening the
        // game, and the player still did not start.
        assertEquals(State.PREPARED, playerState());
    }
}
