/*
 * Shows one hypnosis visual, chosen by the image resource and mode that newInstance stores in the
 * arguments. GIF mode just plays an animated GIF. Any other mode shows a still image that spins
 * forever and zooms in and out in a loop, over a background whose color keeps fading. A background
 * thread wakes every 2000 ms and posts a runnable to the UI thread, which starts a new ARGB fade
 * from color1 to a random color2. The shared runColoringThread flag controls both the thread and
 * those runnables. Music starts on resume and pauses on pause. When the view is destroyed, the
 * music is released, the coloring flag is cleared and every animation is cancelled.
 */
package com.melsavel.hypnotizer.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.melsavel.hypnotizer.HypnoModeImage;
import com.melsavel.hypnotizer.MusicPlayer;
import com.melsavel.hypnotizer.R;
import com.melsavel.hypnotizer.data.Constants;
import com.melsavel.hypnotizer.view.AnimatedGifImageView;

public class HypnoFragment extends Fragment {
    private final String TAG = "HypnoFragment";
    /**
     * The channel values lie in 127..254. startColoring picks the first color1, and each coloring
     * tick picks color2 and then copies it into color1.
     */
    public int red1, green1, blue1, color1, red2, green2, blue2, color2;
    /**
     * defineColoringThread creates a new object for each created view, since a Java Thread can be
     * started only once.
     */
    private Thread coloringThread;
    private AnimatorSet setZoomIn = new AnimatorSet();
    private AnimatorSet setZoomOut = new AnimatorSet();
    private ObjectAnimator imageViewRotatingObjectAnimator;
    private ObjectAnimator coloringAnimator;
    private static final String ARGUMENT_IMAGE_RES_ID = "imageResId";
    private static final String ARGUMENT_MODE = "mode";
    /**
     * runColoringThread keeps the coloring loop alive, and queued recolor runnables check it
     * before doing any work.
     */
    private boolean runColoringThread = true, makeChange = false;
    /**
     * This is both the gap between ticks and the length of each fade, so one fade leg completes
     * per tick.
     */
    final int time = 2000; //colorThread.sleep
    /**
     * One full turn every 2000 ms.
     */
    int rotationDuration = 2000;
    boolean continueZooming = true;


    /**
     * The values travel in the arguments Bundle, so they are read back in onCreateView, including
     * when Android recreates the fragment.
     */
    public static HypnoFragment newInstance(HypnoModeImage image) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_IMAGE_RES_ID, image.getImageResId());
        args.putInt(ARGUMENT_MODE, image.getMode());

        HypnoFragment fragment = new HypnoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hypno, container, false);
        AnimatedGifImageView animatedGifImageView = view.findViewById(R.id.animatedGifImageView);
        final ImageView imageView = view.findViewById(R.id.imageView_hypnoFragment);
        Bundle args = getArguments();
        // GIF mode sets up no spinning, zoom or coloring, so the cancel calls in cancelAnimations
        // find those animators null.
        int mode = args.getInt(ARGUMENT_MODE);
        if(mode == Constants.HypnoMode.gifMode) {
            animatedGifImageView.setAnimatedGif(args.getInt(ARGUMENT_IMAGE_RES_ID), AnimatedGifImageView.TYPE.STREACH_TO_FIT);
            animatedGifImageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setImageResource(args.getInt(ARGUMENT_IMAGE_RES_ID));
            imageView.setVisibility(View.VISIBLE);
            // Spins from 360 to 0 degrees, which is counterclockwise. The linear interpolator
            // keeps the speed even across repeats, so there is no easing pause at each turn.
            imageViewRotatingObjectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 360, 0);
            imageViewRotatingObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            imageViewRotatingObjectAnimator.setDuration(rotationDuration);
            imageViewRotatingObjectAnimator.setInterpolator(new LinearInterpolator());
            imageViewRotatingObjectAnimator.start();
            // Zoom in and zoom out each take 15 s, running 1.5x to 2.3x and back. Each one starts
            // the other when it ends, looping until continueZooming is false. A recreated view
            // gets new sets and zooms again.
            setZoomIn = new AnimatorSet();
            setZoomOut = new AnimatorSet();
            continueZooming = true;
            setZoomIn.play(ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.5f, 2.3f))
                    .with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.5f, 2.3f));
            setZoomIn.setDuration(15000);
            setZoomIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Log.i(TAG, "onAnimationStart: zoomIn");

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.i(TAG, "onAnimationEnd: zoomIn");
                    if(continueZooming)
                        startZoomOut();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Log.i(TAG, "onAnimationCancel: zoomIn");

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Log.i(TAG, "onAnimationRepeat: zoomIn");

                }
            });

            setZoomOut.play(ObjectAnimator.ofFloat(imageView, View.SCALE_X, 2.3f, 1.5f))
                    .with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 2.3f, 1.5f));
            setZoomOut.setDuration(15000);
            setZoomOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Log.i(TAG, "onAnimationStart: zoomOut");

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.i(TAG, "onAnimationEnd: zoomOut");
                    if(continueZooming)
                        startZoomIn();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Log.i(TAG, "onAnimationCancel: zoomOut");

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Log.i(TAG, "onAnimationRepeat: zoomOut");

                }
            });
            // startZoomIn and startZoomOut skip a set that is already running, so the end
            // listeners cannot start a set twice.
            startZoomIn();
            defineColoringThread();
            startColoring();
        }
        return view;

    }

    private void startZoomIn() {
        if(!setZoomIn.isRunning()) {
            setZoomIn.start();
        }
    }

    private void startZoomOut() {
        if(!setZoomOut.isRunning()) {
            setZoomOut.start();
        }
    }

    private void defineColoringThread(){
        coloringThread = new Thread() {
            @Override
            public void run() {
                // The flag is checked only after each 2000 ms sleep. After stopColoring, one more
                // recolor can still be posted, and it is dropped.
                while (runColoringThread) {
                    try {
                        // Here your code may results some exception if user close the application
                        // immediately (within time).
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // After detach, getActivity can be null. The resulting exception is caught
                        // and the loop carries on until the flag is cleared.
                        getActivity().runOnUiThread(getColoringRunnable());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @NonNull
    private Runnable getColoringRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (!runColoringThread) return;
                final int min = 127;
                final int max = 255;
                // Math.random() is in [0, 1), so the value is 127 plus the truncated product with
                // 128, which gives 127..254. For example, 0.5 gives 191.
                red2 = (int)(Math.random() * (max - min) + min);
                green2 = (int)(Math.random() * (max - min) + min);
                blue2 = (int)(Math.random() * (max - min) + min);
                // Packs an opaque ARGB int with alpha FF and red, green and blue in successive
                // bytes. For example, 200, 150 and 130 give 0xFFC89682.
                color2 = 0xFF000000 | red2 << 16 | green2 << 8 | blue2;
                View v = getView().findViewById(R.id.main_hypno_fragment);
                // Fades from the previous color to the new one and back, repeating forever. Each
                // tick's animator replaces the previous one.
                ObjectAnimator anim = ObjectAnimator.ofInt(v,
                        "backgroundColor", color1, color2);
                anim.setEvaluator(new ArgbEvaluator());
                anim.setRepeatCount(ValueAnimator.INFINITE);
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.setDuration(time);
                // Cancelling the previous animator leaves only one animator writing the background
                // color.
                if (coloringAnimator != null) coloringAnimator.cancel();
                coloringAnimator = anim;
                anim.start();

                if (makeChange) {
                    red2 = (int)(Math.random() * (max - min) + min);
                    green2 = (int)(Math.random() * (max - min) + min);
                    blue2 = (int)(Math.random() * (max - min) + min);
                    color2 = 0xFF000000 | red2 << 16 | green2 << 8 | blue2;
                    makeChange = false;
                }
                // The new color becomes the starting point of the next tick's fade.
                color1 = color2;
            }
        };

    }
    /**
     * Picks the first fade start color, then starts the thread unless it is already running.
     */
    void startColoring() {
        runColoringThread = true;
            final int min = 127;
            final int max = 255;
            red1 = (int)(Math.random() * (max - min) + min);
            green1 = (int)(Math.random() * (max - min) + min);
            blue1 = (int)(Math.random() * (max - min) + min);
            color1 = 0xFF000000 | red1 << 16 | green1 << 8 | blue1;

        if(!coloringThread.isAlive())coloringThread.start();
    }

    void stopColoring() {
        // The loop ends after its current sleep. Any runnable already queued sees the flag and
        // returns.
        runColoringThread = false;
    }

    /**
     * continueZooming is cleared before cancel because a cancelled AnimatorSet still calls
     * onAnimationEnd, and that listener would otherwise start the opposite zoom.
     */
    private void cancelAnimations() {
        Log.i(TAG, "cancelAnimations");
        continueZooming = false;
        if(setZoomIn != null && setZoomIn.isRunning())setZoomIn.cancel();
        if(setZoomOut != null && setZoomOut.isRunning())setZoomOut.cancel();
        if(imageViewRotatingObjectAnimator != null && imageViewRotatingObjectAnimator.isRunning())imageViewRotatingObjectAnimator.cancel();
        if(coloringAnimator != null) coloringAnimator.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MusicPlayer is reached through getInstance with the context, so this fragment shares one
        // player.
        MusicPlayer.getInstance(getContext()).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicPlayer.getInstance(getContext()).pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs release, stops the coloring loop and cancels animations, so no tick or zoom keeps
        // working on the destroyed view.
        MusicPlayer.getInstance(getContext()).release();
        stopColoring();
        cancelAnimations();
    }



}
