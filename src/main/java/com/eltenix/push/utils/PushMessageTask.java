/*
 * Turns an incoming push payload into a system notification on a background thread. The task is
 * executed with a Context followed by the payload, either a Bundle or a map of strings, which is
 * flattened into a PushMessage. Hidden messages go to the push registry instead of the tray.
 * Visible ones get a tap intent, a style and a notification id taken from the message. A tap sends
 * an in-app broadcast in FCM mode, or opens the app's launch activity otherwise.
 */
package com.eltenix.push.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.eltenix.push.PushRegistry;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.NotificationStyler;

import java.util.HashMap;
import java.util.Map;

public class PushMessageTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
        return buildNotification(params);
    }

    protected Notification buildNotification(Object... params) {
        Context context = (Context) params[0];
        PushMessage message = new PushMessage(parseParameters(params[1]));

        // FCM mode is chosen when the app does not declare the SDK's own instance id service.
        boolean isFCM = !PushServiceChecker.isPushServiceDeclared(context);

        int systemId = message.getSystemId();
        if (message.isHidden()) {
            PushRegistry.getInstance().showMessage(context, message, null);
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            final Intent intent = createClickIntent(context, isFCM);
            // A package without a launch activity yields no intent, and then no notification is
            // shown.
            if (intent != null) {
                // The whole message travels with the tap intent so that the receiver can read it
                // back.
                intent.putExtra("com.eltenix.android.MESSAGE_BUNDLE", message);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                NotificationStyler styler = new NotificationStyler(context);
                styler.applyStyle(builder, message);

                builder.setContentIntent(createPendingIntent(context, intent, isFCM, systemId));
                Notification notification = builder.build();
                // Auto cancel removes the notification from the tray once it is tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Posting with a systemId that is already shown replaces that earlier
                // notification.
                notificationManager.notify(systemId, notification);
            }
        }

        // The task result is always null; its work is the notification side effect.
        return null;
    }

    private PendingIntent createPendingIntent(Context context, Intent intent, boolean isFCM, int systemId) {
        PendingIntent pendingIntent;
        if (isFCM) {
            // The systemId as request code gives each notification its own PendingIntent;
            // FLAG_UPDATE_CURRENT only refreshes one that replaces a notification of the same id.
            pendingIntent = PendingIntent.getBroadcast(context, systemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, systemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    private Intent createClickIntent(Context context, boolean isFCM) {
        Intent intent = null;
        if (isFCM) {
            intent = new Intent();
            intent.setAction("com.eltenix.android.push.CLICKED");
            // Setting the package limits the click broadcast to this app's own receivers.
            intent.setPackage(context.getPackageName());
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                intent = pm.getLaunchIntentForPackage(context.getPackageName());
            }
        }
        return intent;
    }

    private HashMap<String, String> parseParameters(Object param) {
        HashMap<String, String> parameters = new HashMap<>();
        if (param instanceof Bundle) {
            Bundle bundle = (Bundle) param;
            for (String key : bundle.keySet()) {
                // Every value is turned into text with String.valueOf, so a null value becomes
                // "null" and numbers become their decimal form.
                parameters.put(key, String.valueOf(bundle.get(key)));
            }
        } else {
            // Any payload that is not a Bundle must be a map of strings; it is copied into a new
            // map.
            parameters = new HashMap<>((Map<? extends String, ? extends String>) param);
        }
        return parameters;
    }
}
