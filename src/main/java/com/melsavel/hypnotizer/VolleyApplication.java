/*
 * Application subclass that, at process start, initializes the ElteNix SDK with the app id and
 * secret key from string resources, creates the app's single Volley RequestQueue and exposes both
 * through a static accessor.
 */
package com.melsavel.hypnotizer;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.eltenix.core.ElteNix;

public class VolleyApplication extends Application {

    private RequestQueue mRequestQueue;

    private static VolleyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // ElteNix is initialized in the Application, before any activity starts a session.
        ElteNix.init(this, this.getResources().getString(R.string.eltenix_app_id), this.getResources().getString(R.string.eltenix_secret_key));

        mRequestQueue = Volley.newRequestQueue(this);
        // Assigned only at the end of onCreate, so getInstance returns null if called before the
        // Application has been created.
        sInstance = this;
    }

    public static synchronized VolleyApplication getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;


    }


}
