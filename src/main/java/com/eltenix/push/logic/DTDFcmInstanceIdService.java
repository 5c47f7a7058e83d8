/*
 * Receives refreshed Firebase instance ID tokens and sends each one two ways: to the registered
 * PushListener (or, with none yet, into PushRegistry for later delivery) and into local storage
 * plus a metric event through EventSender. When the SDK reports a first launch, buffered SDK
 * events are flushed only after the token has been saved and its metric queued.
 */
package com.eltenix.push.logic;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.push.PushListener;
import com.eltenix.push.PushRegistry;
import com.eltenix.push.utils.EventSender;
import com.eltenix.push.utils.TokenStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class DTDFcmInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        deliverToken(token);
        registerTokenWithServer(token);
    }

    /**
     * With no listener registered yet, the token is kept by PushRegistry instead of being dropped.
     */
    private void deliverToken(String token) {
        PushListener listener = PushRegistry.getInstance().getPushListener();
        if (listener != null) {
            listener.onRegisteredForPushNotifications(token);
        } else {
            PushRegistry.getInstance().keepToken(token);
        }
    }

    private void registerTokenWithServer(String token) {
        TokenStore.saveRegistrationId(this, token);
        EventSender.saveMetric(this, new com.eltenix.push.data.metrics.c(token));
        if (SDKClient.getInstance().isFirstLaunch())
            SDKClient.getInstance().sendBufferedEvents();
    }

}
