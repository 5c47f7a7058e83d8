/*
 * Runs the game screen: a hypnotic image rotates and zooms over a background that fades between
 * random light colors, and the player taps a frog view placed on it. A tap on the frog records a
 * hit in GameManager, moves the frog to a random point and speeds up the rotation for the level
 * reached; a tap anywhere else records a miss. GameManager calls back to refresh the level, score,
 * high-score and accuracy texts, and on a stage change changeViews switches among five layouts in
 * a cycle. The two zoom sets start each other from their end listeners while continueZooming is
 * true, and cancelAnimations clears that flag to break the cycle. A background thread wakes every
 * 3 s and posts a color fade to the UI thread until stopColoring clears runColoringThread.
 */
package com.melsavel.hypnotizer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavel.hypnotizer.analytics.Analytics;
import com.melsavel.hypnotizer.commercials.CommercialsHelper;
import com.melsavel.hypnotizer.data.Constants;
import com.melsavel.hypnotizer.data.Settings;
import com.melsavel.hypnotizer.eltenix.ElteNixHelper;
import com.melsavel.hypnotizer.game.GameManager;
import com.melsavel.hypnotizer.helpers.SystemServiceHelper;
import com.melsavel.hypnotizer.view.AnimatedGifImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself as the touch listener of both the frog and the main layout, so onTouch tells
 * them apart by the "frog" tag set in onCreate.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener {

    private final String TAG = "MActivity";
    RelativeLayout hypno;
    /**
     * Both zoom sets are filled in onCreate: 0.8 to 2 times scale and back, each over 20 s.
     */
    AnimatorSet setZoomIn = new AnimatorSet();
    AnimatorSet setZoomOut = new AnimatorSet();
    LinearLayout frog;
    /**
     * Channel values are drawn from 127 to 254, so every background color is light; color1 is
     * where the next fade starts and color2 is its target.
     */
    public int red1, green1, blue1;
    public int red2, green2, blue2;
    public int color1, color2;
    RelativeLayout main_layout;
    TextView levelTw;
    private ImageView img;
    private ImageView bottom_restart, bottom_pause, bottom_exit;
    /**
     * Set by stageOne on a stage-one hit; the next color tick then redraws color2 after starting
     * its fade, so the following fade starts from a color not yet shown and the background jumps.
     */
    private boolean makeChange = false;
    private Thread coloringThread;
    /**
     * Read by both zoom end listeners; once false, the in/out chain stops when the current set
     * ends or is cancelled.
     */
    private boolean continueZooming = true;
    /**
     * Written on the UI thread and read by the coloring thread's loop and by each posted color
     * change.
     */
    private boolean runColoringThread = true;
    private ObjectAnimator imageViewRotatingObjectAnimator;
    private ObjectAnimator coloringAnimator;
    /**
     * Play times saved by stopAnimation; playAnimation seeks the rotation back to
     * rotateAnimationTime.
     */
    private long rotateAnimationTime, zoomInAnimationTime, zoomOutAnimationTime;
    private AnimatedGifImageView animatedGifImageView;
    /**
     * Last random frog placement from moveFrogToRandomPosition, with the angle stored in radians;
     * the orbit listener reads both as its phase and ellipse size.
     */
    private float randomAngle;
    private float randomR;
    private Bitmap bitmap1;
    private TextView scoreTw, bottom_acc_value;
    private ValueAnimator pathAnimator;
    private TextView highScoreValueTw;
    /**
     * Set in onResume; onPause reports the time elapsed since then.
     */
    private long timeStart;
    private long pathAnimationTime;
    /**
     * Layout params of hypno before changeViews stretches it to fill its parent; stage case 0 puts
     * them back.
     */
    private RelativeLayout.LayoutParams paramsBackup;
    private CommercialsHelper commercialsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Must come before setViewVariables, whose findViewById calls need this layout inflated.
        setContentView(R.layout.activity_main);

        //To keep device screen awake when app is displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.i(TAG, "onCreate");


        setViewVariables();

        // Frog and main layout share onTouch; only the frog carries the tag that marks a hit.
        frog.setOnTouchListener(this);
        frog.setTag("frog");
        findViewById(R.id.main_layout).setOnTouchListener(this);

        // The cast requires the layout's image to be a BitmapDrawable; any other drawable throws
        // ClassCastException.
        bitmap1 = ((BitmapDrawable) img.getDrawable()).getBitmap();

        Analytics.setScreenName(this, "MainActivity");


        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        defineAndStartRotating();

        //define zoom animators
        setZoomIn.play(ObjectAnimator.ofFloat(hypno, View.SCALE_X, 0.8f, 2f))
                .with(ObjectAnimator.ofFloat(hypno, View.SCALE_Y, 0.8f, 2f));
        setZoomIn.setDuration(20000);
        setZoomIn.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "onAnimationStart: zoomIn");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "onAnimationEnd: zoomIn");
                // onAnimationEnd also fires after cancel, so this flag, cleared by
                // cancelAnimations before it cancels, is what stops the chain.
                if (continueZooming) {
                    startZoomOut();
                }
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

        // Starting before setZoomOut is built is fine, as zoom-in first ends 20 s later, long
        // after onCreate has finished filling setZoomOut.
        startZoomIn();


        setZoomOut.play(ObjectAnimator.ofFloat(hypno, View.SCALE_X, 2f, 0.8f))
                .with(ObjectAnimator.ofFloat(hypno, View.SCALE_Y, 2f, 0.8f));
        setZoomOut.setDuration(20000);
        setZoomOut.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "onAnimationStart: zoomOut");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, "onAnimationEnd: zoomOut");
                if (continueZooming) {
                    startZoomIn();
                }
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


        // Must run before startColoring, which calls isAlive on the thread this creates.
        defineColoringThread();
        startColoring();

        // The flag is set only when sendStatistic returns true, so a failed send is tried again on
        // the next create.
        if (!Settings.getInstance().downloadActionSent()) {
            if (Analytics.sendStatistic(this, Constants.DOWNLOAD_STATISTICS, Constants.VERSION, 0)) {
                Settings.getInstance().setDownloadActionSent(true);
            }
        }

        setGameManagerHandlers();


        //Clear the cache
        VolleyApplication.getInstance().getRequestQueue().getCache().clear();

        ImageView bannerImage = findViewById(R.id.bannerImage);
        // Kept in a field so onTouch can swap the ad and onDestroy can clear it.
        commercialsHelper = new CommercialsHelper(this, bannerImage);
    }

    private void defineAndStartRotating() {
        // Stages that are multiples of 4 (4, 8, ...) turn counter-clockwise, 360 to 0; others turn
        // clockwise. A new animator replaces the field and the old one is only dropped, so callers
        // cancel it first, as cancelAnimations does.
        if (GameManager.getInstance().getStage() % 4 == 0) {
            imageViewRotatingObjectAnimator = ObjectAnimator.ofFloat(hypno, "rotation", 360, 0);
        } else {
            imageViewRotatingObjectAnimator = ObjectAnimator.ofFloat(hypno, "rotation", 0, 360);
        }
        imageViewRotatingObjectAnimator.setRepeatCount(Animation.INFINITE);
        // 11.5 s per turn with a linear interpolator, so the speed stays constant across the
        // infinite repeats; callers may shorten it afterwards by level.
        imageViewRotatingObjectAnimator.setDuration(11500);
        imageViewRotatingObjectAnimator.setInterpolator(new LinearInterpolator());
        imageViewRotatingObjectAnimator.start();

    }

    private void defineColoringThread() {
        coloringThread = new Thread() {
            public void run() {
                // Checks the flag only once per 3 s cycle, so after stopColoring the thread may
                // post one more color change, which is then dropped, before it ends.
                while (runColoringThread) {
                    try {
                        // An interrupt only cuts the sleep short; the loop goes on and still posts
                        // a change.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // View and animator changes must run on the UI thread, so each tick posts its
                    // work there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The change posted after stopColoring is dropped.
                            if (!runColoringThread) return;

                            red2 = (int) (Math.random() * 128 + 127);
                            green2 = (int) (Math.random() * 128 + 127);
                            blue2 = (int) (Math.random() * 128 + 127);


                            // Packs an opaque ARGB int; for example red 200, green 150, blue 130
                            // give 0xFFC89682.
                            color2 = 0xff << 24 | (red2 << 16) | (green2 << 8) | blue2;

                            View v = findViewById(R.id.main_layout);
                            // Animates from the previous target color to the new one. ARGB
                            // evaluation is needed because plain int evaluation would blend the
                            // packed channels into wrong colors. It replaces the previous tick's
                            // animator.
                            ObjectAnimator anim = ObjectAnimator.ofInt(v, "backgroundColor", color1, color2);
                            anim.setEvaluator(new ArgbEvaluator());
                            // Reverse repeat swings between color1 and color2 every 3 s until the
                            // next tick, about 3 s later, cancels it, so about one forward pass
                            // shows per tick.
                            anim.setRepeatCount(Animation.INFINITE);
                            anim.setRepeatMode(ValueAnimator.REVERSE);
                            anim.setDuration(3000);
                            if (coloringAnimator != null) coloringAnimator.cancel();
                            coloringAnimator = anim;
                            anim.start();

                            if (makeChange) {
                                red2 = (int) (Math.random() * 128 + 127);
                                green2 = (int) (Math.random() * 128 + 127);
                                blue2 = (int) (Math.random() * 128 + 127);

                                color2 = 0xff << 24 | (red2 << 16) | (green2 << 8) | blue2;
                                makeChange = false;
                            }

                            // The next tick fades from this tick's target, chaining the fades.
                            color1 = color2;
                        }
                    });
                }
            }
        };
    }

    private void setGameManagerHandlers() {
        GameManager.getInstance().setFrogClickedHandler(new GameManager.FrogClicked() {
            @Override
            public void setLevel(int levelTmp) {
                // Values of zero or below leave the level text and frog image unchanged.
                if (levelTmp > 0) {

                    // Any level at or above the maximum shows the fixed MASTER text instead of a
                    // number.
                    if (levelTmp < Constants.LevelVariables.getMaxLevel()) {
                        levelTw.setText(getString(R.string.Level) + levelTmp);
                    } else {
                        levelTw.setText("Level: MASTER");
                    }

                    changeFrogImage();
                }
            }

            @Override
            public void setscore(int score) {
                scoreTw.setText(getString(R.string.Score) + score);
            }

            @Override
            public void setHighScore(int highScore) {
                highScoreValueTw.setText(getString(R.string.HighScore) + highScore);

                // Every high-score callback is also reported as a statistic with the score as its
                // value.
                Analytics.sendStatistic(getBaseContext(), Constants.HIGH_SCORE_STATISTICS, Constants.VERSION, highScore);
            }
        });


        GameManager.getInstance().setStageChanged(new GameManager.StageChanged() {
            @Override
            public int stageChanged(int newStage) {
                Log.i(TAG, "Stage changed OMG :" + newStage);
                // Lays out the new stage first, then gives the frog a new picture; the returned 0
                // carries no information.
                changeViews(newStage);

                changeFrogImage();
                return 0;
            }
        });

        GameManager.getInstance().setAccuracyChangedHandler(new GameManager.AccuracyChanged() {
            @Override
            public void setAcc(int accuracyInPercent) {
                // Number followed by the percent string, e.g. 75 gives "75" plus that string.
                bottom_acc_value.setText(String.format("%s%s", String.valueOf(accuracyInPercent),
                        getString(R.string.percent)));
            }
        });
    }

    /**
     * Stages cycle through five layouts: (stage - 1) % 5, so stage 1 gives case 0, stage 7 gives
     * case 1 and stage 10 gives case 4. A stage of 0 or below gives a negative remainder in Java
     * and matches no case, so nothing changes.
     */
    private void changeViews(int stage) {
        int cases = 5;

        //stage is starting from 1
        //case statement starts from 0
        switch ((stage - 1) % cases) {
            case 0:
                // The gif view is looked up only in case 1 or 3, so it can be null until one of
                // those stages has run.
                if (animatedGifImageView != null) {
                    animatedGifImageView.setVisibility(View.GONE);
                }

                if (paramsBackup != null) {
                    hypno.setLayoutParams(paramsBackup);
                }

                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.hypnotizer);

                break;
            case 1:
                // Stage case 1 swaps the still image for a stretched gif, stops zoom and rotation
                // and makes the frog orbit instead of standing still.
                img.setVisibility(View.INVISIBLE);
                animatedGifImageView = findViewById(R.id.animatedGifImageView);
                animatedGifImageView.setAnimatedGif(R.raw.sleep, AnimatedGifImageView.TYPE.STREACH_TO_FIT);

                animatedGifImageView.setVisibility(View.VISIBLE);

                cancelAnimations(true);

                pathAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

                hypno.setScaleX(1);
                hypno.setScaleY(1);
                hypno.setRotation(0);

                // Saved before replacing, so case 0 can restore the original size later.
                paramsBackup = (RelativeLayout.LayoutParams) hypno.getLayoutParams();
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                hypno.setLayoutParams(params1);


                // moves the frog along an ellipse around the center of the hypnotizer
                pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) Math.toRadians((Float) animation.getAnimatedValue() * 360.0f);
                        value -= randomAngle;

                        // The center is read on every frame, so the orbit follows hypno if its
                        // position or size changes.
                        float centerX = hypno.getX() + hypno.getWidth() / 2;
                        float centerY = hypno.getY() + hypno.getHeight() / 2;

                        // An ellipse 0.8 times randomR wide and 1.5 times tall; with randomR 100
                        // the semi-axes are 80 and 150 px.
                        float x = (float) (centerX + Math.cos(value) * ((double) randomR * 0.8f));
                        float y = (float) (centerY + Math.sin(value) * ((double) randomR * 1.5f));

                        frog.setX(x - frog.getWidth() / 2);
                        // Y is shifted by hypno's Y, the same conversion moveFrogToRandomPosition
                        // uses.
                        frog.setY(y - hypno.getY() - frog.getHeight() / 2);
                    }
                });

                pathAnimator.setRepeatCount(Animation.INFINITE);
                pathAnimator.setInterpolator(new LinearInterpolator());
                // Integer milliseconds per orbit: level 5 gives 25000 / 5 / 2 = 2500 ms. The level
                // must be at least 1, since 0 throws ArithmeticException.
                pathAnimator.setDuration(25000 / GameManager.getInstance().getLevel() / 2);

                pathAnimator.start();

                break;
            case 2:
                cancelPathAnimator();
                cancelAnimations(true);

                hypno.setScaleX(1);
                hypno.setScaleY(1);

                // Reuses case 0 to restore the still image, hide the gif and put back the saved
                // layout params before the new image is set.
                changeViews(1);

                frog.setX(0);
                frog.setY(0);
                img.setImageResource(R.drawable.lolipop);
                defineAndStartRotating();
                // Slower than onCreate's 11.5 s at low levels: level 3 gives 90000 / 3 / 2 = 15000
                // ms.
                imageViewRotatingObjectAnimator.setDuration(90000 / GameManager.getInstance().getLevel() / 2);
                // Set again because cancelAnimations cleared it, so the new zoom-in keeps
                // alternating with zoom-out.
                continueZooming = true;
                startZoomIn();

                break;
            case 3:
                cancelAnimations(true);

                hypno.setScaleX(1);
                hypno.setScaleY(1);
                hypno.setRotation(0);

                paramsBackup = (RelativeLayout.LayoutParams) hypno.getLayoutParams();
                RelativeLayout.LayoutParams params1p = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                hypno.setLayoutParams(params1p);

                // Restarts the orbit animator built in case 1; startPathAnimator dereferences it,
                // so a stage that uses case 1 must have come before.
                startPathAnimator();

                img.setVisibility(View.INVISIBLE);
                animatedGifImageView.setVisibility(View.VISIBLE);
                if (animatedGifImageView == null) {
                    animatedGifImageView = findViewById(R.id.animatedGifImageView);
                }
                // Same stretched display as case 1 but with a different gif; the orbit keeps
                // running over it and rotation restarts on hypno.
                animatedGifImageView.setAnimatedGif(R.raw.cvet, AnimatedGifImageView.TYPE.STREACH_TO_FIT);
                changeFrogImage();
                defineAndStartRotating();
                break;

            case 4:
                cancelPathAnimator();
                cancelAnimations(true);

                hypno.setScaleX(1);
                hypno.setScaleY(1);

                changeViews(1);

                frog.setX(0);
                frog.setY(0);
                // Same sequence as case 2 with a different still image.
                img.setImageResource(R.drawable.hypnotizer2);
                defineAndStartRotating();
                imageViewRotatingObjectAnimator.setDuration(90000 / GameManager.getInstance().getLevel() / 2);
                continueZooming = true;
                startZoomIn();
                break;
        }

    }

    /**
     * Change view stages...
     *
     * @throws IOException
     */
    private void changeViews_old() throws IOException {

        getAssets().open("frame0.gif");

        final AnimatedGifImageView animatedGifImageView = findViewById(R.id.animatedGifImageView);
        animatedGifImageView.setAnimatedGif(R.raw.sleep_rotate, AnimatedGifImageView.TYPE.FIT_CENTER);
        animatedGifImageView.setVisibility(View.VISIBLE);
    }

    /**
     * counterClockwise selects counter-clockwise (360 to 0). The animator is cancelled first so the
     * new values take effect from a fresh start.
     */
    void changeRotationDirection(boolean counterClockwise) {
        if (imageViewRotatingObjectAnimator.isRunning()) {
            imageViewRotatingObjectAnimator.cancel();
        }
        if (counterClockwise) {
            imageViewRotatingObjectAnimator.setFloatValues(360, 0);
        } else {
            imageViewRotatingObjectAnimator.setFloatValues(0, 360);
        }
        imageViewRotatingObjectAnimator.start();
        // A direction change also gives the frog a new random picture.
        changeFrogImage();
    }

    private void changeFrogImage() {
        // The picture lives in a child of the frog layout; FrogImageHelper chooses the resource.
        ImageView frogImageView = frog.findViewById(R.id.frogImage);
        frogImageView.setImageResource(FrogImageHelper.getRandomFrogImageResource());

    }


    private void startZoomIn() {
        // Skipping a running set keeps it from restarting at scale 0.8 mid-animation.
        if (!setZoomIn.isRunning()) {
            setZoomIn.start();
        }

    }

    private void setViewVariables() {


        hypno = findViewById(R.id.hypnotizer);

        frog = findViewById(R.id.frog);

        main_layout = findViewById(R.id.main_layout);

        img = findViewById(R.id.hypnoImage);

        levelTw = findViewById(R.id.level);
        scoreTw = findViewById(R.id.score);
        highScoreValueTw = findViewById(R.id.highScoreValue);

        bottom_acc_value = findViewById(R.id.bottom_acc_value);
        // setScore below needs every text view to be found first, so these lookups must stay above
        // it.
        bottom_acc_value.setVisibility(View.VISIBLE);
        setScore();

        bottom_restart = findViewById(R.id.bottom_reset);
        bottom_pause = findViewById(R.id.bottom_pause);
        bottom_exit = findViewById(R.id.bottom_exit);
        bottom_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBackPressed();
            }
        });

        // Restart stops the orbit, zoom and rotation, resets the game state, restores the
        // stage-one layout through changeViews(1), redraws the texts, moves the frog to the origin
        // and starts a fresh rotation.
        bottom_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPathAnimator();
                cancelAnimations(true);
                GameManager.getInstance().reset();
                hypno.setScaleX(1);
                hypno.setScaleY(1);
                changeViews(1);
                setScore();
                frog.setX(0);
                frog.setY(0);
                defineAndStartRotating();

            }
        });

        bottom_pause.setVisibility(View.GONE);

    }

    private void setScore() {
        scoreTw.setVisibility(View.VISIBLE);
        // Reads the current values from GameManager instead of taking them as arguments.
        scoreTw.setText(getString(R.string.Score) + GameManager.getInstance().getScore());
        levelTw.setText(getString(R.string.Level) + GameManager.getInstance().getLevel());

        highScoreValueTw.setVisibility(View.VISIBLE);
        highScoreValueTw.setText(String.valueOf(getString(R.string.HighScore) + GameManager.getInstance().getHighScore()));

        bottom_acc_value.setText(String.format("%s%s", String.valueOf(GameManager.getInstance().getAccuracy()),
                getString(R.string.percent)));
    }

    private void stopAnimation() {
        if (imageViewRotatingObjectAnimator != null) {
            // The play time is read before cancel so playAnimation can resume the rotation from
            // that point.
            rotateAnimationTime = imageViewRotatingObjectAnimator.getCurrentPlayTime();
            imageViewRotatingObjectAnimator.cancel();
        }
        ArrayList<Animator> animators = setZoomIn.getChildAnimations();

        // Each pass overwrites the saved time, so the last child's play time is kept; both
        // children of a set share its duration.
        for (Animator animator : animators) {
            Log.i(TAG, animator.toString());
            zoomInAnimationTime = ((ObjectAnimator) animator).getCurrentPlayTime();
        }
        animators = setZoomOut.getChildAnimations();

        for (Animator animator : animators) {
            Log.i(TAG, animator.toString());
            zoomOutAnimationTime = ((ObjectAnimator) animator).getCurrentPlayTime();
        }
    }

    private void playAnimation() {
        if (imageViewRotatingObjectAnimator != null) {
            // Seeking must follow start; starting alone would replay from the beginning.
            imageViewRotatingObjectAnimator.start();
            imageViewRotatingObjectAnimator.setCurrentPlayTime(rotateAnimationTime);
        }
        setZoomIn.start();
    }

    private void startZoomOut() {

        if (!setZoomOut.isRunning()) {
            setZoomOut.start();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Music runs only while the activity is in the foreground and is paused again in onPause.
        MusicPlayer.getInstance(this).start();
        timeStart = System.currentTimeMillis();


        changeFrogImage();

    }


    @Override
    protected void onPause() {
        super.onPause();
        MusicPlayer.getInstance(this).pause();

        long pauseTime = System.currentTimeMillis();
        // Milliseconds since onResume sent as whole seconds; 95400 ms becomes 95.
        long timingValue = pauseTime - timeStart;
        Analytics.sendTiming(this, timingValue / 1000);
        Analytics.sendStatistic(this, "Time", "onPause", timingValue / 1000);


        // A click count is reported only when at least one click happened.
        if (GameManager.getInstance().getClicksCounter() > 0) {
            Analytics.sendStatistic(this, "Clicks", "onPause", GameManager.getInstance().getClicksCounter());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy");

        // Cancels zoom, rotation, the orbit and the background fade before teardown so their
        // listeners do not restart animations on a destroyed activity.
        cancelAnimations(true);
        cancelPathAnimator();
        if (coloringAnimator != null) coloringAnimator.cancel();

        // The player is released here after onPause has paused it.
        MusicPlayer.getInstance(this).release();

        commercialsHelper.clearInstance();
        // The coloring loop ends after its current 3 s sleep.
        stopColoring();

        //reset game manager
        GameManager.getInstance().reset();
    }


    @Override
    public void onBackPressed() {
        // Back always goes through the confirm dialog instead of closing the screen directly.
        myBackPressed();
    }

    /**
     * Asks the user to confirm leaving the game.
     */
    private void myBackPressed() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only the positive button closes the activity; the negative one just
                        // dismisses the dialog.
                        finish();
                        break;


                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.areYouSureGame)).setPositiveButton(
                getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(getString(R.string.No), dialogClickListener).show();
    }


    void startColoring() {
        // Set before the thread starts so its first loop check passes.
        runColoringThread = true;
        red1 = (int) (Math.random() * 128 + 127);
        green1 = (int) (Math.random() * 128 + 127);
        blue1 = (int) (Math.random() * 128 + 127);

        // Gives the first fade a random light starting color.
        color1 = (0xff << 24 | (red1 << 16) | (green1 << 8) | blue1);

        // The thread is started once; later calls while it runs only reset the flag and color1.
        if (!coloringThread.isAlive()) {
            coloringThread.start();
        }

    }

    void stopColoring() {
        // Stops further color changes; the thread itself ends on its next loop check.
        runColoringThread = false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {


        byte lvl = 0;


        // Only ACTION_DOWN is handled, so each tap counts once no matter how long the finger
        // stays.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {

                if (v.getTag() != null && v.getTag().equals("frog")) {

                    SystemServiceHelper.vibrate(getApplicationContext());

                    moveFrogToRandomPosition(v);

                    // A positive result is treated as the level just reached; zero means a hit
                    // without a level change.
                    lvl = GameManager.getInstance().frogClicked();
                    if (lvl > 0) {

                        if (lvl < 4) {
                            // Integer milliseconds per turn: level 2 gives 22000 / 2 / 2 = 5500
                            // ms, level 5 gives 30000 / 5 / 2 = 3000 ms.
                            imageViewRotatingObjectAnimator.setDuration(22000 / lvl /2);
                        } else {
                            imageViewRotatingObjectAnimator.setDuration(30000 / lvl / 2);
                        }
                        //change commercial every fourth level
                        if((lvl % Constants.levelsToChangeAd) == 0)
                        {

                            commercialsHelper.changeCommercial();

                        }

                    } else {
                        //change image frog only

                        changeFrogImage();
                    }

                    //stage specific handling
                    switch (GameManager.getInstance().getStage()) {
                        case 1:
                            stageOne(lvl);
                            break;
                        case 2:
                            laterStages(lvl);
                            break;
                        case 3:
                            laterStages(lvl);
                            break;
                        case 4:
                            laterStages(lvl);
                            break;

                        case 5:
                            laterStages(lvl);
                            break;

                        case 6:
                            laterStages(lvl);
                            break;
                    }

                } else {
                    //frog missed

                    GameManager.getInstance().frogMissed();
                }


            }

            break;
        }

        // Returning true consumes every event of the gesture.
        return true;
    }

    private void laterStages(int level) {
        // A hit with no level change leaves the current duration alone.
        if (level > 0) {
            //change animation duration to normal
            imageViewRotatingObjectAnimator.setDuration(90000 / level / 2);
        }

    }




    /**
     * Toggles the orbit: when running, its play time is saved and it is cancelled; otherwise it is
     * restarted.
     */
    private void pauseStartPathAnimator() {
        if (pathAnimator != null) {
            if (pathAnimator.isRunning()) {
                pathAnimationTime = pathAnimator.getCurrentPlayTime();
                pathAnimator.cancel();
            } else {
                pathAnimator.start();
                pathAnimator.setCurrentPlayTime(rotateAnimationTime);
            }
        }
    }

    private void cancelPathAnimator() {
        // Null-safe, so it can be called before any stage has created the orbit animator.
        if (pathAnimator != null && pathAnimator.isRunning()) {
            pathAnimationTime = pathAnimator.getCurrentPlayTime();
            pathAnimator.cancel();
        }
    }

    private void startPathAnimator() {
        // Needs the animator from changeViews case 1; it throws NullPointerException if that case
        // never ran.
        if (!pathAnimator.isRunning()) {
            pathAnimator.start();
        }
    }

    private void moveFrogToRandomPosition(View v) {

        //random change position of frog
        Random random = new Random();

        // Keeps the frog center inside hypno, letting the frog overhang by a quarter of its width:
        // hypno 600 px and frog 80 px give 300 - 40 + 20 = 280. The frog halves use integer
        // division.
        float radius = (float) hypno.getWidth() / 2 - frog.getWidth() / 2 + frog.getWidth() / 4;

        float centerX = hypno.getX() + (float) (hypno.getWidth() / 2);
        float centerY = hypno.getY() + (float) (hypno.getHeight() / 2);

        if (GameManager.getInstance().getStage() < Constants.LevelVariables.getStageToChangeAll() + 100000) {
            randomAngle = random.nextFloat() * 360.0f;
            // The distance is uniform in [0, radius), so placements cluster toward the center.
            randomR = random.nextFloat() * radius;


            Log.i("FROG random angle", String.valueOf(randomAngle));
            // Converted to radians because Math.cos, Math.sin and the orbit listener all expect
            // radians.
            randomAngle = (float) Math.toRadians(randomAngle);


            float x = (float) (centerX + randomR * Math.cos(randomAngle));
            float y = (float) (centerY + randomR * Math.sin(randomAngle));

            v.setX(x - (float) (frog.getWidth() / 2));
            // Centers the frog on the chosen point, with Y shifted by hypno's Y as in the orbit
            // listener.
            v.setY((y - hypno.getY()) - (float) (frog.getHeight() / 2));

            Log.i("Frog moved: ", String.valueOf(x - (float) (frog.getWidth() / 2)) + ", " + String.valueOf((y - hypno.getY()) - (float) (frog.getHeight() / 2)));
            Log.i("hypnoY: ", String.valueOf(hypno.getY()));
        } else {
            // This branch only draws a new angle and distance for the orbit listener to use; the
            // view is not moved here.
            randomAngle = random.nextFloat() * 360.0f;
            randomR = random.nextFloat() * radius;

            Log.i("RANDOM ANGLE", String.valueOf(randomAngle));
            Log.i("RANDOM RADIUS", String.valueOf(randomR));

            randomAngle = (float) Math.toRadians(randomAngle);
        }
    }

    private void stageOne(int lvl) {
        // The next color tick then jumps to a fresh background color.
        makeChange = true;
        int noOfCases = 5;
        byte levelTmp;
        if (lvl > 0) {
            // Shifts the level by three within five cases: lvl 3 gives (3 + 5 - 2) % 5 = 1.
            levelTmp = (byte) ((lvl + noOfCases - 2) % noOfCases);
            Log.i(TAG, "Lvl: " + lvl);
            Log.i(TAG, "Lvl temp: " + levelTmp);

        }
    }


    private void cancelAnimations(boolean rotate) {
        Log.i(TAG, "cancelAnimations");
        // Cleared before cancelling because cancel fires onAnimationEnd, which would otherwise
        // start the opposite zoom.
        continueZooming = false;
        if (setZoomIn.isRunning()) {
            setZoomIn.cancel();
        }
        if (setZoomOut.isRunning()) {
            setZoomOut.cancel();
        }
        if (rotate) {
            // Every call in this class passes true, so rotation stops as well; the animator must
            // exist, which onCreate ensures.
            if (imageViewRotatingObjectAnimator.isRunning()) {
                imageViewRotatingObjectAnimator.cancel();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with startSession in onStart, so a session covers the time the screen is visible.
        ElteNixHelper.endSession();

    }

    @Override
    protected void onStart() {
        super.onStart();

        ElteNixHelper.startSession();

    }


    private int getScale() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Screen width over 325, in percent: 650 px gives 2.0 × 100 = 200, 1080 px gives 332.
        Double val = new Double(width) / new Double(325);
        val = val * 100d;
        return val.intValue();
    }
}
