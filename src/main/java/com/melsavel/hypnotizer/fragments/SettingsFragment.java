/*
 * Builds the settings screen and binds the sound and vibration toggles to the shared Settings
 * singleton, passing each change to it. populateView runs from onCreateView; it loads current
 * values into the toggles before attaching listeners, hides the vibration row on devices without a
 * vibrator, and hides the game-mode row.
 */
package com.melsavel.hypnotizer.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.melsavel.hypnotizer.R;
import com.melsavel.hypnotizer.data.Settings;
import com.melsavel.hypnotizer.helpers.SystemServiceHelper;

public class SettingsFragment extends Fragment {
  ToggleButton sound;
  ToggleButton vibration;
  ToggleButton game_mode;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
    populateView(rootView);
    return rootView;
  }

  public SettingsFragment() {
    // Required empty public constructor
  }

  public static SettingsFragment newInstance() {
    SettingsFragment fragment = new SettingsFragment();
    return fragment;
  }

  private void populateView(View rootView) {
    sound = rootView.findViewById(R.id.sound_toggle);
    // The posted runnable runs later on the UI thread, after layout has had a chance to measure
    // the toggle, and logs its measured height and width.
    sound.post(new Runnable() {

      @Override public void run() {

        Log.i("TOGGGGGLELELELE hei", String.valueOf(sound.getMeasuredHeight()));
        Log.i("TOGGGGGLELELELE wi", String.valueOf(sound.getMeasuredWidth()));
      }
    });
    vibration = rootView.findViewById(R.id.vibration_toggle);
    // Without a vibrator the toggle gets no state or listener and its whole row is hidden.
    if (SystemServiceHelper.hasVibrator(getContext())) {
      vibration.setChecked(Settings.getInstance().getVibrationEnabled());
      vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          Settings.getInstance().setVibrationEnabled(isChecked);
        }
      });
    } else {
      LinearLayout vibrationRow = rootView.findViewById(R.id.vibration);
      vibrationRow.setVisibility(View.GONE);
    }
    // setChecked comes before the listener is attached, so loading the stored value does not write
    // it back to Settings.
    sound.setChecked(Settings.getInstance().getSoundEnabled());
    sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Settings.getInstance().setSoundEnabled(isChecked);
      }
    });
    game_mode = rootView.findViewById(R.id.mode_toggle);
    // The toggle's direct parent is treated as its row and hidden, which removes the game-mode
    // option from the screen.
    View gameModeRow = (View) game_mode.getParent();
    gameModeRow.setVisibility(View.GONE);
  }
}
