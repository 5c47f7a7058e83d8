/*
 * Static entry points that pass each call to the SDKClient singleton; init must run first, since
 * the other calls read the user storage that initialize loads.
 */
package com.eltenix.core;

import android.content.Context;

import com.eltenix.core.data.consts.SocialNetwork;
import com.eltenix.core.data.metrics.simple.SocialPostMetric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.people.PeopleStorage;

/**
 * The SDK's entry points for the app.
 */
public class ElteNix {
    /**
     * Sent as sdkVersion inside every ApplicationInfo metric.
     */
    private static final String SDK_VERSION = "1.0";

    public static void init(Context context, String appKey, String secretKey) {
        SDKClient.getInstance().initialize(context, appKey, secretKey);
    }

    public static void startSession() {
        SDKClient.getInstance().startSession();
    }

    public static void endSession() {
        SDKClient.getInstance().endSession();
    }

    public static void socialNetworkPost(SocialNetwork socialNetwork, String reason) {
        SDKClient client = SDKClient.getInstance();
        // The post is filed on the active user's current level and can trigger a send once the
        // storage reaches the server's count.
        client.addMetric(client.getUsersStorages().getCurrentLevel(), new SocialPostMetric(socialNetwork, reason));
    }

    /** The active user's people data. */
    public static PeopleStorage getActivePlayer() {
        return SDKClient.getInstance().getUsersStorages().getDataStorage().getPeople();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
