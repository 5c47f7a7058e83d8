package com.melsavel.hypnotizer.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {

    private static Analytics ourInstance = null;
    private static final String TAG = "Analytics";
    private static Tracker mTracker = null;

    /**
     * ourInstance is never assigned, so this always returns null; only the static methods are
     * usable.
     */
    public static Analytics getInstance() {
        return ourInstance;
    }

    /**
     * Synchronized so concurrent first calls create only one Tracker.
     */
    synchronized private static Tracker getDefaultTracker(Context context) {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            //Set the ID of your Analytics report
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }

    //Method for sending statistics to Google Analytics
    public static boolean sendStatistic(Context context, String category, String action, long value) {
        boolean success = false;
        //Before sending statistics to Google we check if user is connected to the Internet
        if (isOnline(context)) {

            Log.i(TAG, "Sending " + category + ", " + action + ", " + value);
            getDefaultTracker(context).send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setValue(value)
                    .build());
            success = true;
        }
        return success;

    }

    //Method for setting the screen name
    public static void setScreenName(Context context, String screenName) {
        // The screen name is set on the shared tracker, so it also applies to later hits sent from
        // it.
        if (isOnline(context)) {
            Log.i(TAG, "Setting screen name " + screenName);
            getDefaultTracker(context).setScreenName(screenName);
            getDefaultTracker(context).send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    //Checks if user is connected to the internet
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    //Sends the hypnosis duration as a timing hit.
    public static void sendTiming(Context context,long timeSpent) {
        // Unlike the other senders, this one sends without checking connectivity.
        getDefaultTracker(context).send(new HitBuilders.TimingBuilder()
                .setCategory("Hypnosis duration")
                .setValue(Math.round(timeSpent))
                .setVariable("time")
                .setCustomMetric(1, timeSpent)
                .build());
    }

}
