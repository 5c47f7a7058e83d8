package com.eltenix.push.logic.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.eltenix.push.data.PushMessage;
import com.eltenix.push.utils.ResourceHelper;

/**
 * Fills a push notification from its message: icon (the message's drawable, else the app icon),
 * title, text, and the channel that Android 8+ needs to show it.
 */
public class NotificationStyler {
    static final String CHANNEL_ID = "eltenix_push";

    private final Context context;

    public NotificationStyler(Context context) {
        this.context = context;
    }

    public void applyStyle(NotificationCompat.Builder builder, PushMessage message) {
        int icon = ResourceHelper.getResourceId(context, "drawable", message.getIcon());
        if (icon == 0) {
            // An icon name the app doesn't hold: the app icon, as without a name
            icon = ResourceHelper.getResourceId(context, "drawable", null);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getText());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
    }
}
