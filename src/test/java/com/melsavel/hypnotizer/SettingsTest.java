/*
 * Opens the settings screen from the home menu after its one-second slide and checks the toggles
 * against the Settings singleton. Sound and vibration both start checked, and a click on each
 * stores false. The mode row is hidden, and the vibration row disappears on a device reported as
 * having no vibrator.
 */
package com.melsavel.hypnotizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ToggleButton;

import com.melsavel.hypnotizer.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private HomeActivity openSettings() {
        HomeActivity home = launchHome();
        home.findViewById(R.id.settings_button).performClick();
        idle(1100);
        return home;
    }

    @Test
    public void togglesShowAndStoreTheSettings() {
        HomeActivity home = openSettings();
        ToggleButton sound = (ToggleButton) home.findViewById(R.id.sound_toggle);
        ToggleButton vibration = (ToggleButton) home.findViewById(R.id.vibration_toggle);
        assertTrue(sound.isChecked());
        assertTrue(vibration.isChecked());

        sound.performClick();
        vibration.performClick();
        assertFalse(Settings.getInstance().getSoundEnabled());
        assertFalse(Settings.getInstance().getVibrationEnabled());
        // The mode toggle itself is not checked; it is its parent row that is gone.
        assertEquals(View.GONE, ((View) home.findViewById(R.id.mode_toggle).getParent()).getVisibility());
    }

    @Test
    public void vibrationRowHiddenWithoutVibrator() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Set before the screen opens, so the screen is built for a device without a vibrator.
        shadowOf(vibrator).setHasVibrator(false);
        HomeActivity home = openSettings();
        assertEquals(View.GONE, home.findViewById(R.id.vibration).getVisibility());
        // Only the vibration row goes; the sound toggle stays visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.sound_toggle).getVisibility());
    }
}
