package com.melsavel.hypnotizer.helpers;

import android.content.Context;
import android.os.Vibrator;

import com.melsavel.hypnotizer.data.Settings;

/**
 * Access to the device's system services that the game uses.
 */
public class SystemServiceHelper {

    private static final long VIBRATION_MS = 50;

    /**
     * A short vibration, only while vibration is enabled in the settings.
     */
    public static void vibrate(Context context) {
        if (hasVibrator(context) && Settings.getInstance().getVibrationEnabled()) {
            getVibrator(context).vibrate(VIBRATION_MS);
        }
    }

    public static boolean hasVibrator(Context context) {
        Vibrator vibrator = getVibrator(context);
        return vibrator != null && vibrator.hasVibrator();
    }

    private static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
