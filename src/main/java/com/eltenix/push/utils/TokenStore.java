/*
 * Saves the push registration id in private shared preferences named after the app package,
 * together with the app version code at save time. Reading returns an empty string when no id is
 * stored or when the app version has changed since it was saved.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class TokenStore {

    public static final String TAG = TokenStore.class.getSimpleName();

    public static void saveRegistrationId(Context context, String regid) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Surrounding whitespace is trimmed before storing; a null regid throws here.
        editor.putString("registration_id", regid.trim());
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    // The stored id is only valid for the app version it was saved with
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // A missing version reads as Integer.MIN_VALUE, which a real version code won't match, so
        // the id is then treated as stale.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Failure to find the app's own package becomes an unchecked exception, so both saving
            // and reading throw instead of using a wrong version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
