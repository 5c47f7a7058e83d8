/*
 * Snapshots the device when the metric is made: build fields, screen size and density from the
 * display metrics, and the default locale language and time zone, all sent under code di.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.eltenix.core.data.metrics.Metric;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The device model, OS, screen, language and time zone.
 */
public class DeviceInfo extends Metric {
    private static final long serialVersionUID = 1L;

    private final String manufacturer = Build.MANUFACTURER;
    private final String model = Build.MODEL;
    private final String osVersion = Build.VERSION.RELEASE;
    private final int width;
    private final int height;
    private final float density;
    private final String language = Locale.getDefault().getLanguage();
    /**
     * getRawOffset is in milliseconds and leaves out daylight saving; dividing by 1000 gives
     * seconds, so a zone two hours ahead of UTC becomes 7200.
     */
    private final int timeZoneOffset = TimeZone.getDefault().getRawOffset() / 1000;

    public DeviceInfo(Context context) {
        super("Device Info", "di");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
    }

    @Override
    public JSONObject toJSON() {
        return toJSON("manufacturer", manufacturer, "model", model, "osVersion", osVersion,
                "screenWidth", width, "screenHeight", height, "density", density,
                "language", language, "timeZoneOffset", timeZoneOffset);
    }
}
