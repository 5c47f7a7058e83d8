/*
 * Covers the launcher screen: the application object and its request queue, the four menu labels,
 * the share link and character image, and the crash handler chain. It also checks a double tap on
 * Start during the menu's slide, closing while the menu slides back in, and the exit confirmation
 * reached from both the Exit button and the back key.
 */
package com.melsavel.hypnotizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltenix.core.logic.StorageCrashHandler;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Start, the home menu, exit from home, the crash reporter. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void startShowsHomeMenuWithShareButtonAndCharacter() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VolleyApplication);
        assertNotNull(VolleyApplication.getInstance().getRequestQueue());

        HomeActivity home = launchHome();
        View root = home.findViewById(R.id.root_home);
        assertEquals("Start", ((TextView) root.findViewById(R.id.start_button)).getText().toString());
        assertEquals("Hypnotize", ((TextView) root.findViewById(R.id.hypnotize_btn)).getText().toString());
        assertEquals("Settings", ((TextView) root.findViewById(R.id.settings_button)).getText().toString());
        assertEquals("Exit", ((TextView) root.findViewById(R.id.exit_btn)).getText().toString());

        ShareButton share = (ShareButton) root.findViewById(R.id.share_btn);
        assertEquals("https://play.google.com/store/apps/details?id=com.melsavel.hypnotizer",
                ((ShareLinkContent) share.getShareContent()).getContentUrl().toString());
        assertNotNull(((ImageView) root.findViewById(R.id.ball_background)).getDrawable());

        // the crash reporter's handler, under any the SDK put over it (in any sandbox)
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Class names are compared rather than classes, so wrappers whose class came from another
        // sandbox's loader are still unwrapped; each step follows the wrapper's defaultHandler
        // field inward.
        while (handler.getClass().getName().equals(StorageCrashHandler.class.getName())) {
            handler = ReflectionHelpers.getField(handler, "defaultHandler");
        }
        // The innermost handler, once every wrapper is peeled off, must belong to the crash
        // reporter's package.
        assertTrue(handler.getClass().getName().startsWith("com.crittercism"));
    }

    @Test
    public void secondTapDuringTheSlideIsIgnoredAndLeavingWhileTheMenuSlidesBackIsSafe() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View start = home.findViewById(R.id.start_button);
        // The second tap lands 500 ms into the one-second slide; 1200 ms in total lets the slide
        // finish.
        start.performClick();
        idle(500);
        start.performClick();
        idle(700);
        assertNotNull(shadowOf(home).getNextStartedActivity());
        // Exactly one game was started: a second queued intent would have come from the ignored
        // tap.
        assertNull(shadowOf(home).getNextStartedActivity());

        // back from the game the menu slides in for a second; the activity ends before that
        controller.pause().stop().restart().start().resume();
        idle(500);
        // At 500 ms, with the menu still sliding in, the hypno background is gone.
        assertEquals(View.GONE, home.findViewById(R.id.hypno_background).getVisibility());
        controller.pause().stop().destroy();
        // The rest of the slide-in plays out after destroy; the test passes only if nothing it
        // runs throws.
        idle(700);
    }

    @Test
    public void exitAndBackAskBeforeFinishing() {
        HomeActivity home = launchHome();
        home.findViewById(R.id.exit_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(16);
        assertFalse(home.isFinishing());

        View menu = home.getSupportFragmentManager().findFragmentByTag("homeFragment").getView();
        // The back key goes to the menu fragment's view rather than through onBackPressed, so the
        // view's own key handling is what opens this dialog.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.areYouSureExit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(16);
        assertTrue(home.isFinishing());
    }
}
