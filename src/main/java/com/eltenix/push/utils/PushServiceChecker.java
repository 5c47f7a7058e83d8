/*
 * Reports whether the app's manifest declares the SDK's instance id listener service.
 * PushMessageTask uses the answer to choose between FCM and the other delivery path.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.eltenix.push.logic.DTDInstanceIDListenerService;

import java.util.List;

public class PushServiceChecker {
    public static boolean isPushServiceDeclared(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, DTDInstanceIDListenerService.class);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Any matching service counts as declared.
        return resolveInfo.size() > 0;
    }
}
