/*
 * Reads the host app's package name, version name and version code once, at construction, and
 * sends them with the SDK version under code ai.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.ApplicationInfoUtils;

import org.json.JSONObject;

/**
 * The app's package and version.
 */
public class ApplicationInfo extends Metric {
    private static final long serialVersionUID = 1L;

    private final String packageName;
    private final String appVersion;
    private final int appVersionCode;

    public ApplicationInfo(Context context) {
        super("Application Info", "ai");
        packageName = context.getPackageName();
        appVersion = ApplicationInfoUtils.getAppVersion(context);
        appVersionCode = ApplicationInfoUtils.getAppVersionCode(context);
    }

    @Override
    public JSONObject toJSON() {
        // sdkVersion is read when the JSON is built, not stored with the metric.
        return toJSON("package", packageName, "appVersion", appVersion, "appVersionCode", appVersionCode,
                "sdkVersion", ElteNix.getSdkVersion());
    }
}
