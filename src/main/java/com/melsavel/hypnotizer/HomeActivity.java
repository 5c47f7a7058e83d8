/*
 * Single activity that hosts every screen by replacing the fragment in R.id.root_home: home first,
 * then settings, the hypno list or one chosen hypno screen, each pushed on the back stack so Back
 * returns to the previous one. Creation initializes the Facebook SDK, app event logging, crash
 * reporting and the Settings singleton's context, and keeps the window full screen with the
 * display kept on. ElteNix sessions open in onStart and close in onStop, so a session spans the
 * time the activity is visible.
 */
package com.melsavel.hypnotizer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.crittercism.app.Crittercism;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.melsavel.hypnotizer.data.Settings;
import com.melsavel.hypnotizer.eltenix.ElteNixHelper;
import com.melsavel.hypnotizer.fragments.HomeFragment;
import com.melsavel.hypnotizer.fragments.HypnoFragment;
import com.melsavel.hypnotizer.fragments.HypnoListFragment;
import com.melsavel.hypnotizer.fragments.SettingsFragment;

public class HomeActivity extends AppCompatActivity implements HomeFragment.OnMenuItemSelected, HypnoListFragment.OnHypnoSelected {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so the SDK is ready before any fragment restored by the
        // superclass is recreated.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppEventsLogger.activateApp(this.getApplication());
        Crittercism.initialize(getApplicationContext(), this.getResources().getString(R.string.appteligent_app_id));
        Settings.getInstance().setContext(this.getBaseContext());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only on a fresh start; after recreation the fragment manager restores the current
        // fragment and its back stack itself.
        if (savedInstanceState == null) {
            // Home is not put on the back stack, so pressing Back on it finishes the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_home, HomeFragment.newInstance(), "homeFragment")
                    .commit();
        }
    }

    @Override
    public void OnSettingsSelected() {
        SettingsFragment settingsFragment = SettingsFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_home, settingsFragment, "settingsFragment")
                .addToBackStack(null)
                .commit();
    }


    @Override
    public void OnHypnoModeSelected() {
        HypnoListFragment hypnoListFragment = HypnoListFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_home, hypnoListFragment, "hypnoListFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void OnHypnoSelected(HypnoModeImage modeImage) {
        HypnoFragment hypnoFragment = HypnoFragment.newInstance(modeImage);
        // This reuses the "hypnoListFragment" tag, so while the hypno screen is shown a lookup by
        // that tag finds it rather than the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_home, hypnoFragment, "hypnoListFragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ElteNixHelper.startSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ElteNixHelper.endSession();
    }

}
