package com.eltenix.push;

/**
 * The app's push callback: receives the push token once the device is registered.
 */
public interface PushListener {
    void onRegisteredForPushNotifications(String token);
}
