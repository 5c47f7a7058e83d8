/*
 * Fetches a GCM registration token on the IntentService worker thread, hands it to the push
 * listener and local storage, and records the outcome as "sentTokenToServer" in the default
 * SharedPreferences. The sender id comes from the "gcm_defaultSenderId" string resource, or
 * failing that from "PUSH_SENDER_ID" application meta-data. Every run that gets past the Play
 * Services class check ends with a local "registrationComplete" broadcast, whatever the outcome.
 */
package com.eltenix.push.logic;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.PushListener;
import com.eltenix.push.PushRegistry;
import com.eltenix.push.utils.EventSender;
import com.eltenix.push.utils.TokenStore;
import com.google.android.gms.iid.InstanceID;

/**
 * this class does fetch InstanceToken Id from the Google Cloud Messaging
 */
public class DTDRegistrationIntentService extends IntentService {

    /**
     * Instantiates a new IntentService
     */
    public DTDRegistrationIntentService() {
        // The name passed here only labels the IntentService worker thread.
        super("DTDRegistrationService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String senderId = null;
        try {
            // Looking up both Play Services classes by name lets the service return early, with no
            // broadcast and no flag change, when those classes are absent, before InstanceID is
            // ever touched.
            Class.forName("com.google.android.gms.iid.InstanceID");
            Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            String packageName = getPackageName();
            String senderIdName = "gcm_defaultSenderId";
            PackageManager packageManager = getPackageManager();
            Resources res = packageManager.getResourcesForApplication(packageName);
            InstanceID instanceID = InstanceID.getInstance(this);
            // getIdentifier returns 0 when no such string resource exists, and that case selects
            // the meta-data fallback.
            int resId = res.getIdentifier(senderIdName, "string", packageName);
            if (resId != 0) {
                senderId = getString(resId);
            } else {
                // Failures reading meta-data are only printed here, so senderId stays null and the
                // run ends with the "SenderId null" log and the broadcast, leaving the flag
                // unchanged.
                try {
                    PackageManager pm = this.getPackageManager();
                    if (pm != null) {
                        ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                        if (appInfo.metaData != null) {
                            if (appInfo.metaData.containsKey("PUSH_SENDER_ID")) {
                                senderId = appInfo.metaData.getString("PUSH_SENDER_ID");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (senderId != null) {
                // InstanceID.getToken blocks on the network, which is why it runs in
                // onHandleIntent; anything it throws lands in the outer catch and sets the flag to
                // false.
                String token = instanceID.getToken(senderId, "GCM", null);
                notifyTokenListener(token);
                registerTokenWithServer(token);
                // The flag becomes true only after both the listener call and the storage step
                // return without throwing.
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            } else {
                CoreLog.e("ElteNix", "SenderId null");
            }
        } catch (Exception e) {
            CoreLog.e("DTDRegistrationService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        } catch(Error err) {
            err.printStackTrace();
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Unlike the Firebase path, a token that arrives with no listener registered is not kept in
     * PushRegistry.
     */
    private void notifyTokenListener(String token) {
        PushListener listener = PushRegistry.getInstance().getPushListener();
        if (listener != null) {
            listener.onRegisteredForPushNotifications(token);
        }
    }

    private void registerTokenWithServer(String token) {
        TokenStore.saveRegistrationId(this, token);
        EventSender.saveMetric(this, new com.eltenix.push.data.metrics.c(token));
        if (SDKClient.getInstance().isFirstLaunch())
            SDKClient.getInstance().sendBufferedEvents();
    }

}
