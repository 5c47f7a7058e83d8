package com.eltenix.push.logic;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.push.PushListener;
import com.eltenix.push.a.a;
import com.eltenix.push.a.c;
import com.eltenix.push.a_2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives FCM token refreshes and forwards each new token both to the app's listener and to the
 * push backend.
 */
public class DTDFcmInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        deliverToken(token);
        registerTokenWithServer(token);
    }

    /**
     * With no listener registered yet, the token is handed to a_2 instead of being dropped.
     */
    private void deliverToken(String token) {
        PushListener listener = a_2.a().b();
        if (listener != null) {
            listener.onRegisteredForPushNotifications(token);
        } else {
            a_2.a().a(token);
        }
    }

    private void registerTokenWithServer(String token) {
        c.a(this, token);
        a.a(this, new com.eltenix.push.data.metrics.c(token));
        // On first launch, buffered events are flushed once the token is known.
        if (SDKClient.getInstance().isFirstLaunch())
            SDKClient.getInstance().sendBufferedEvents();
    }

}
