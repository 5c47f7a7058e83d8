/*
 * Fetches the list of advertised apps from Constants.COMMERCIALS_URL through the Volley queue and
 * shows one of them in a banner ImageView, driven by connectivity broadcasts. The constructor
 * binds Settings to the activity and registers ConnectivityChangedReceiver. On each broadcast,
 * going online fetches the list when no fetch is in flight or finished and otherwise shows another
 * commercial, while going offline hides the current one. The two download flags keep the receiver
 * from starting a second fetch while one is running, and stop fetching once a non-empty list has
 * been parsed; failures leave finished false so a later online broadcast retries. clearInstance
 * must be the last call, as it unregisters the receiver and nulls the list, view and context.
 */
package com.melsavel.hypnotizer.commercials;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melsavel.hypnotizer.R;
import com.melsavel.hypnotizer.VolleyApplication;
import com.melsavel.hypnotizer.analytics.Analytics;
import com.melsavel.hypnotizer.data.Constants;
import com.melsavel.hypnotizer.data.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommercialsHelper{
    private static final String TAG = "CommercialsHelper";
    List<CommercialApp> commercials;
    ImageView holder;
    Context _context;
    Activity activity;
    private ConnectivityChangedReceiver connectivityChangedReceiver;
    /**
     * The commercial last given the holder, so hideCommercial hides the one actually on screen.
     */
    private CommercialApp currentCommercial;
    private boolean jsonDownloadFinished = false;
    private boolean jsonDownloadStarted = false;

    public CommercialsHelper(Activity activity, ImageView bannerHolder) {
        this.activity = activity;
        commercials = new ArrayList<>();
        holder  = bannerHolder;
        Settings.getInstance().setContext(activity);
        _context = activity;
        registerServices();
    }

    public void setJsonDownloadStarted(boolean jsonDownloadStarted) {
        this.jsonDownloadStarted = jsonDownloadStarted;
    }

    public boolean isJsonDownloadStarted() {
        return jsonDownloadStarted;
    }

    public boolean isJsonDownloadFinished() {
        return jsonDownloadFinished;
    }

    public void setJsonDownloadFinished(boolean jsonDownloadFinished) {
        this.jsonDownloadFinished = jsonDownloadFinished;
    }

    /**
     * The receiver is unregistered before _context is nulled, since unregisterServices needs the
     * context. Afterwards showCommercial would fail on the null list, while a late response is
     * guarded by the null checks on commercials.
     */
    public void clearInstance() {
        unregisterServices();
        hideCommercial();
        _context  = null;
        commercials = null;
        holder = null;

        logInfo("clear instance");
    }

    /**
     * Picks a commercial index different from the one stored in Settings, the same way
     * CommercialApp.show picks an image; a stored -1 on first run matches no index. The previous
     * commercial is not hidden first, and the new one reuses the same holder. With an empty list
     * nothing changes.
     */
    public void showCommercial() {
        logInfo("showCommercial");
        if(commercials.size() > 0) {
            int size = commercials.size();
            int index = 0;
            if(size > 1) {
                Random random = new Random();
                index = random.nextInt(size);
                while(index == Settings.getInstance().getLastShownCommercial()) {
                    index = random.nextInt(size);
                }
            }
            currentCommercial = commercials.get(index);
            Settings.getInstance().setLastShownCommercial(index);
            commercials.get(index).show(holder);
        }
    }

    public void hideCommercial() {
        logInfo("hideCommercial");
        if(currentCommercial != null)
            currentCommercial.hide();
    }

    public void changeCommercial() {
        showCommercial();
    }

    /**
     * Resets both flags and empties the list, so a repeated fetch does not duplicate entries kept
     * from an earlier partial parse.
     */
    private void getJson () {
        logInfo("getJson");
        jsonDownloadStarted = true;
        jsonDownloadFinished = false;
        commercials.clear();
        JsonObjectRequest request = new JsonObjectRequest(Constants.COMMERCIALS_URL, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logInfo("on response");
                JSONArray apps;

                try {
                    apps = response.getJSONArray("apps");
                    if (apps != null) {
                        for (int i = 0; i < apps.length(); i++) {
                            JSONObject jObj = apps.getJSONObject(i);
                            String link = jObj.getString("link");
                            String name = jObj.getString("name");
                            logInfo("name: " + name);
                            String appName = activity.getResources().getString(R.string.app_name);
                            logInfo("appName: " + appName);
                            // Entries whose name equals this app's own app_name string are
                            // skipped, so the app never lists itself.
                            if (!appName.equals(name)) {
                                ArrayList<CommercialImage> images = new ArrayList<CommercialImage>();
                                JSONArray jArr = jObj.getJSONArray("images");
                                if (jArr != null) {
                                    for (int j = 0; j < jArr.length(); j++) {
                                        JSONObject jsonObj = jArr.getJSONObject(j);
                                        String imageUrl = jsonObj.getString("url");
                                        logInfo("imageUrl: " + imageUrl);
                                        images.add(new CommercialImage(imageUrl));
                                    }
                                }
                                // clearInstance may have nulled the list while the request was in
                                // flight.
                                if(commercials != null) {
                                    commercials.add(new CommercialApp(name, link, images, activity));
                                }
                            }
                        }
                        // The list is shown and the fetch marked finished only when at least one
                        // entry survived. An empty result leaves finished false, so the next
                        // online broadcast fetches again.
                        if (commercials != null && commercials.size() > 0) {
                            showCommercial();
                            jsonDownloadFinished = true;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed entry stops parsing; entries added before it stay in the list,
                    // but finished stays false, so a later fetch clears and rebuilds them.
                    e.printStackTrace();
                }
                // Cleared after every parsed response, successful or not, so shouldGetJson can
                // allow another attempt.
                jsonDownloadStarted = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // With finished still false, the next online broadcast retries the fetch.
                jsonDownloadStarted = false;
            }
        });
        VolleyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * True only when no fetch is in flight and none has finished. For example, started=false with
     * finished=true returns false, and the receiver shows a commercial instead.
     */
    private boolean shouldGetJson() {
        if (!jsonDownloadStarted && !jsonDownloadFinished)
            return true;
        return false;
    }

    public class ConnectivityChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logInfo("received connectivity change");
            // Checks reachability with the helper's stored context rather than the broadcast's
            // context argument.
            if(Analytics.isOnline(_context)) {
                logInfo("online");
                if (shouldGetJson()) {
                    getJson();
                } else {
                    showCommercial();
                }
            }
            else{
                logInfo("offline");
                hideCommercial();
            }
        }
    }

    private void registerServices() {
        // The null check keeps a second call from registering the receiver twice.
        if(connectivityChangedReceiver == null) {
            logInfo("register connectivityChangedReceiver");
            connectivityChangedReceiver = new ConnectivityChangedReceiver();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            _context.registerReceiver(connectivityChangedReceiver, filter);
        }
    }

    private void unregisterServices() {
        if(connectivityChangedReceiver != null) {
            logInfo("unregister connectivityChangedReceiver");
            _context.unregisterReceiver(connectivityChangedReceiver);
            connectivityChangedReceiver = null;
        }
    }

    private static void logInfo(String message) {
        Log.i(TAG, message);
    }
}
