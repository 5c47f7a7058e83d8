package com.eltenix.push;

import android.content.Context;
import android.content.Intent;

import com.eltenix.push.data.PushMessage;

/**
 * Holds the app's push listener, a token that came before any listener was set, and the last
 * hidden message.
 */
public class PushRegistry {
    private static final PushRegistry instance = new PushRegistry();

    private PushListener pushListener;
    private String pendingToken;
    private PushMessage lastMessage;

    public static PushRegistry getInstance() {
        return instance;
    }

    public synchronized PushListener getPushListener() {
        return pushListener;
    }

    /**
     * A token kept while no listener was set is handed to the new listener.
     */
    public synchronized void setPushListener(PushListener listener) {
        pushListener = listener;
        if (listener != null && pendingToken != null) {
            listener.onRegisteredForPushNotifications(pendingToken);
            pendingToken = null;
        }
    }

    public synchronized void keepToken(String token) {
        pendingToken = token;
    }

    /**
     * Takes a message that shows no notification (a hidden one) and keeps it for the app; the
     * click intent is null, as a hidden message has none.
     */
    public synchronized void showMessage(Context context, PushMessage message, Intent clickIntent) {
        lastMessage = message;
    }

    public synchronized PushMessage getLastMessage() {
        return lastMessage;
    }
}
