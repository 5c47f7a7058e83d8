/*
 * Runs the app's home menu. onCreateView wires four text buttons. Start, settings and hypnotize
 * play an exit slide and act only when it ends: start opens MainActivity, and the other two call
 * the host activity, which onAttach requires to implement OnMenuItemSelected. Exit and the back
 * key both open one confirm dialog that can finish the activity. After layout, onCreateView
 * records the start button's y and the hypnotize button's height. onResume uses them to slide the
 * buttons back into place, and the background views reappear when that slide ends. The share
 * button sends a link post, and onActivityResult forwards results to the callbackManager that
 * setupShareButton creates.
 */
package com.melsavel.hypnotizer.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.SocialNetwork;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.melsavel.hypnotizer.FrogImageHelper;
import com.melsavel.hypnotizer.MainActivity;
import com.melsavel.hypnotizer.R;
import com.melsavel.hypnotizer.analytics.Analytics;
import com.melsavel.hypnotizer.data.Constants;

public class HomeFragment extends Fragment {

    /**
     * Callbacks to the host activity. onAttach throws ClassCastException if the context does not
     * implement this.
     */
    public interface OnMenuItemSelected{
        void OnHypnoModeSelected();
        void OnSettingsSelected();
    }

    /**
     * Length in milliseconds of each button slide, in both the exiting and the entering
     * animations.
     */
    final int duration = 1000;
    private ImageView frogImage, frogImage2;
    private AlertDialog exitDialog;
    private OnMenuItemSelected mListener;
    private ObjectAnimator exitingAnimator, enteringAnimator;
    private TextView startBtn, settingsBtn, hypnoBtn, exitBtn;
    /**
     * Both stay 0 until the post runnables in onCreateView run after layout. setEnteringAnimator
     * starts nothing while either is still 0.
     */
    float startBtnYPos, hypnoBtnH;
    /**
     * Height in pixels of the default display. The exit slide moves the lower buttons to this y so
     * that they end up below the visible area.
     */
    int screenHeight;
    /**
     * Created in setupShareButton, so onActivityResult depends on onCreateView having run first.
     */
    private CallbackManager callbackManager;

    private final String TAG = "HomeFragment";

    public static HomeFragment newInstance(){
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        // getSize fills the Point with the display's width and height in pixels. For example, a
        // height of 1920 makes the exit slide target y = 1920.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        Log.i(TAG, "Screen H: "+screenHeight);
        startBtn = view.findViewById(R.id.start_button);
        assert startBtn != null;
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            openMainActivityWithExitingAnimation();
            }
        });
        settingsBtn = view.findViewById(R.id.settings_button);
        assert settingsBtn != null;
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener call waits until the 1000 ms exit slide has finished, so the menu
                // is off screen before settings opens.
                setExitingAnimator(new ActionTo() {
                    @Override
                    public void action() {
                        mListener.OnSettingsSelected();
                    }
                });

            }
        });

        exitBtn = view.findViewById(R.id.exit_btn);
        assert exitBtn != null;
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBackPressed();
            }
        });

        hypnoBtn = view.findViewById(R.id.hypnotize_btn);
        hypnoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExitingAnimator(new ActionTo() {
                    @Override
                    public void action() {
                        mListener.OnHypnoModeSelected();
                    }
                });

            }
        });
        // post defers the read until after the view has been measured. Reading it now would give
        // 0. The height later sets the spacing in setEnteringAnimator.
        hypnoBtn.post(new Runnable() {
            @Override
            public void run() {
                hypnoBtnH =  hypnoBtn.getMeasuredHeight();
            }
        });


        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both the key-down and key-up events. The isShowing check in
                // myBackPressed keeps the second call from opening another dialog.
                if(keyCode == KeyEvent.KEYCODE_BACK )
                {
                    myBackPressed();
                    return true;
                }
                else
                    return false;
            }
        });


        // The start button's y after layout is the position the entering slide returns it to.
        startBtn.post(new Runnable() {
            @Override
            public void run() {
                startBtnYPos = startBtn.getY();
            }
        });
        setupShareButton(view);
        frogImage = view.findViewById(R.id.ball_background);
        frogImage2 = view.findViewById(R.id.ball_background2);
        // Only the first image receives a random frog. The second stays hidden here and is also
        // hidden again by setExitingAnimator.
        frogImage2.setVisibility(View.GONE);
        setRandomFrogImages();
        return view;
    }

    /**
     * The action runs 1 s later, when the slide ends. By then the fragment may be detached and
     * getContext null, so startActivity is skipped in that case.
     */
    private void openMainActivityWithExitingAnimation() {
        setExitingAnimator(new ActionTo() {
            @Override
            public void action() {
                if(getContext() != null)
                    openMainActivity();
            }
        });
    }

    private void myBackPressed(){
        // Builds a new dialog only when none is visible, so repeated presses do not stack dialogs.
        if(exitDialog == null || !exitDialog.isShowing()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button finishes the activity. The negative button does
                    // nothing here, and the dialog closes itself.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            getActivity().finish();
                            break;
                    }
                }
            };


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            AlertDialog.Builder exitDialogBuilder = builder.setMessage(getString(R.string.areYouSureExit))
                    .setPositiveButton(getString(R.string.Yes), dialogClickListener)
                    .setNegativeButton(getString(R.string.No), dialogClickListener);
            exitDialog = exitDialogBuilder.show();
        }
    }

    /**
     * Work to run once the start button's exit slide has finished.
     */
    private interface ActionTo{
        void action();
    }


    /**
     * Hides the background views, then slides the start button above the top (y = -height) and the
     * other buttons below the screen. The action fires only from onAnimationEnd of the start
     * button's animator, after 1000 ms; a tap while the slide runs is ignored.
     */
    private void setExitingAnimator(final ActionTo action) {
        if (exitingAnimator != null && exitingAnimator.isRunning()) return;
        ((ImageView)getView().findViewById(R.id.hypno_background)).setVisibility(View.GONE);
        ((RelativeLayout)getView().findViewById(R.id.fbLay)).setVisibility(View.GONE);
        ((ImageView)getView().findViewById(R.id.ball_background)).setVisibility(View.GONE);
        ((ImageView)getView().findViewById(R.id.ball_background2)).setVisibility(View.GONE);

        // Target y = -height puts the button's bottom edge at the top of its parent. For example,
        // a height of 120 gives y = -120.
        exitingAnimator = ObjectAnimator.ofFloat(startBtn, "y", -startBtn.getHeight());
        exitingAnimator.setDuration(1000);
        exitingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                action.action();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ObjectAnimator moveSettingsBtn;
        // The three lower buttons all slide to y = screenHeight over the same duration, so they
        // leave together with the start button.
        moveSettingsBtn = ObjectAnimator.ofFloat(settingsBtn, "y", (float)screenHeight).setDuration(duration);

        ObjectAnimator moveExitBtn;
        moveExitBtn = ObjectAnimator.ofFloat(exitBtn, "y", (float)screenHeight).setDuration(duration);

        ObjectAnimator moveHypnoBtn;
        moveHypnoBtn = ObjectAnimator.ofFloat(hypnoBtn, "y", (float)screenHeight).setDuration(duration);
        moveHypnoBtn.start();
        Log.i(TAG, "exiting animation");
        moveSettingsBtn.start();
        moveExitBtn.start();
        exitingAnimator.start();


    }

    /**
     * Opens MainActivity on top. When the user comes back, onResume runs again and slides the menu
     * back in.
     */
    private void openMainActivity() {
        Intent i = new Intent(getContext(), MainActivity.class);
        startActivity(i);
    }



    @Override
    public void onResume() {
        super.onResume();
        // If the post runnables from onCreateView have not run yet, the stored positions are 0 and
        // this starts no animation.
        setEnteringAnimator();

        // Runs on each resume, so the frog picture changes every time the screen comes back.
        setRandomFrogImages();
        Log.i(TAG, "onResume");
        Log.i(TAG,String.valueOf(((LinearLayout)getView().findViewById(R.id.options_linlay)).getMeasuredHeight()));

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }


    private void setEnteringAnimator() {
        // Targets: the start button returns to its recorded y, and the other buttons stack by the
        // hypnotize button's height. For example, with a height of 150, hypnotize goes to 0,
        // settings to 150 and exit to 300.
        enteringAnimator = ObjectAnimator.ofFloat(startBtn, "y", startBtnYPos);
        enteringAnimator.setDuration(duration);

        ObjectAnimator moveHypnoBtn;
        moveHypnoBtn = ObjectAnimator.ofFloat(hypnoBtn, "y", 0f).setDuration(duration);

        ObjectAnimator moveSettingsBtn;
        moveSettingsBtn = ObjectAnimator.ofFloat(settingsBtn, "y", hypnoBtnH).setDuration(duration);

        ObjectAnimator moveExitBtn;
        moveExitBtn = ObjectAnimator.ofFloat(exitBtn, "y", hypnoBtnH*2).setDuration(duration);


        enteringAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view may be destroyed during the 1 s slide. In that case there is nothing to
                // show again.
                if (getView() == null) return;
                ImageView hypno_bg = getView().findViewById(R.id.hypno_background);
                hypno_bg.setVisibility(View.VISIBLE);
                RelativeLayout fblay = getView().findViewById(R.id.fbLay);
                fblay.setVisibility(View.VISIBLE);
                ImageView hypno_ball = getView().findViewById(R.id.ball_background);
                // Only the first ball image is shown again. ball_background2 stays GONE.
                hypno_ball.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // When the layout values are missing, nothing starts, so the end listener never fires and
        // the backgrounds keep their current visibility.
        if(startBtnYPos > 0 && hypnoBtnH > 0) {
            Log.i(TAG, "entering animation");
            enteringAnimator.start();
            moveSettingsBtn.start();
            moveHypnoBtn.start();
            moveExitBtn.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach");
        // Stores the host as the listener that the settings and hypnotize buttons call after their
        // exit slide.
        if(context instanceof OnMenuItemSelected) {
            mListener = (OnMenuItemSelected) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnSettingsSelected.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    private void setupShareButton(View v){
        // Builds the link content up front: the Play Store URL from Constants, a hashtag, a title
        // and a description, attached to the share button.
        ShareHashtag.Builder hash = new ShareHashtag.Builder();
        hash.setHashtag("hypnotizer");
        ShareHashtag tag = hash.build();
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(Constants.GPLAY_URL))
                .setContentDescription("Awesome game!")
                .setShareHashtag(tag)
                .setContentTitle("Hypnotizer")
                .build();
        ShareButton shareButton = v.findViewById(R.id.share_btn);
        shareButton.setShareContent(content);
        // A click logs the statistic and reports a Facebook post event to ElteNix.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Share button on click");
                Analytics.sendStatistic(getContext(), Constants.FB_SHARING_STATISTICS, Constants.VERSION, 0L);
                ElteNix.socialNetworkPost(SocialNetwork.Facebook, "Share link");

            }
        });
        callbackManager = CallbackManager.Factory.create();

    }

    private void setRandomFrogImages(){
        // Picks a new random frog drawable for the first background image on each call.
        frogImage.setImageResource(FrogImageHelper.getRandomFrogImageResource());
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, final Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        Log.i(TAG, "ONACTIVITYRESULT");
        // Hands every activity result to the Facebook callback manager created in
        // setupShareButton.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }
}
