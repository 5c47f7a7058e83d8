/*
 * Resolves a resource id by name and type within the app's own package.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ResourceHelper {
    // Without a name, a drawable lookup falls back to the application icon
    public static int getResourceId(Context context, String type, String name) {
        int id = 0;
        if (name != null) {
            // getIdentifier returns 0 when no such resource exists, so 0 also means not found to
            // callers here.
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } else if (type.equalsIgnoreCase("drawable")) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                id = applicationInfo.icon;
            } catch (Exception e) {
                // If the package info cannot be read, the id stays 0.
                e.printStackTrace();
            }
        }

        return id;
    }
}
