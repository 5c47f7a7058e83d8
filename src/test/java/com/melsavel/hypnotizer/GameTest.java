/*
 * Drives a started game through touches on its views and reads back the labels, the shared
 * GameManager and Settings singletons, and the shadow vibrator and dialogs. One test walks from
 * level 1 to stage 2 and back through reset. One checks that animations and the colouring thread
 * stop changing views after the activity is destroyed. One checks that the vibration setting is
 * honoured, and one that back and the exit button both ask before finishing. Each test opens its
 * own game through the home screen and stores it in the field the helpers read.
 */
package com.melsavel.hypnotizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavel.hypnotizer.data.Settings;
import com.melsavel.hypnotizer.game.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Playing the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends AppTestBase {

    private MainActivity game;

    /**
     * Sends only an ACTION_DOWN at (1,1) with no matching up; every count below rests on one down
     * being one touch.
     */
    private void touch(int viewId) {
        long now = SystemClock.uptimeMillis();
        game.findViewById(viewId).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private String text(int viewId) {
        return ((TextView) game.findViewById(viewId)).getText().toString();
    }

    @Test
    public void hitsScoreLevelUpAndChangeStage() {
        game = startGame(launchHome()).get();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        touch(R.id.frog);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals("Score: 5", text(R.id.score));
        assertEquals("100%", text(R.id.bottom_acc_value));

        // A touch on the layout but off the frog is a miss: 1 hit in 2 touches gives 50%, and the
        // score stays at 5.
        touch(R.id.main_layout);
        assertEquals("50%", text(R.id.bottom_acc_value));
        assertEquals("Score: 5", text(R.id.score));

        for (int i = 0; i < 5; i++) touch(R.id.frog);
        assertEquals("Level: 2", text(R.id.level));

        for (int i = 0; i < 12; i++) touch(R.id.frog);
        // level 4 starts stage 2: the gif replaces the still picture and each hit counts twice
        assertEquals("Level: 4", text(R.id.level));
        assertEquals(2, GameManager.getInstance().getStage());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.hypnoImage).getVisibility());
        ImageView gif = (ImageView) game.findViewById(R.id.animatedGifImageView);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertTrue(gif.getDrawable() instanceof AnimatedImageDrawable);

        // The asserted 100 fits 18 hits at 5 points (90) plus this one doubled to 10.
        touch(R.id.frog);
        assertEquals("Score: 100", text(R.id.score));
        // The high score and its label follow the current score straight after the hit.
        assertEquals(100, Settings.getInstance().getHighScore());
        assertTrue(text(R.id.highScoreValue).endsWith("100"));

        game.findViewById(R.id.bottom_reset).performClick();
        assertEquals("Score: 0", text(R.id.score));
        assertEquals("Level: 1", text(R.id.level));
        assertEquals(View.VISIBLE, game.findViewById(R.id.hypnoImage).getVisibility());
    }

    @Test
    public void closedGameStopsTheOrbitAndTheBackgroundFade() throws Exception {
        ActivityController<MainActivity> controller = startGame(launchHome());
        game = controller.get();
        for (int i = 0; i < 18; i++) touch(R.id.frog);
        assertEquals(2, GameManager.getInstance().getStage());
        // Real sleep, since that thread runs on wall-clock time rather than the looper's clock;
        // the idle then runs whatever it posted to the main thread.
        Thread.sleep(3100); // a tick of the colouring thread
        idle(100);

        controller.pause().stop().destroy();
        View frog = game.findViewById(R.id.frog);
        View background = game.findViewById(R.id.main_layout);
        float x = frog.getX();
        // Readings taken right after destroy; if the frog's orbit or the fade kept going, either
        // would differ after the next tick.
        int color = ((ColorDrawable) background.getBackground()).getColor();
        Thread.sleep(3100); // its last tick
        idle(500);
        assertEquals(x, frog.getX(), 0);
        assertEquals(color, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void noVibrationWhenSwitchedOff() {
        game = startGame(launchHome()).get();
        // Switched off after the game has opened, so the setting has to be read at touch time, not
        // at start-up.
        Settings.getInstance().setVibrationEnabled(false);
        touch(R.id.frog);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void exitAndBackAskBeforeClosing() {
        game = startGame(launchHome()).get();
        game.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's dismissal and any posted work run before the activity is checked.
        idle(16);
        assertFalse(game.isFinishing());

        game.findViewById(R.id.bottom_exit).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.areYouSureGame),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(16);
        assertTrue(game.isFinishing());
    }
}
