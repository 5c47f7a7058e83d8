/*
 * Reads this app's own version name and version code from the package manager. When the package
 * info can't be read, the name falls back to an empty string and the code to 0.
 */
package com.eltenix.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApplicationInfoUtils {
    /**
     * Any exception, such as an unknown package name, yields null so both getters fall back.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The version name, or "" when unknown. */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
