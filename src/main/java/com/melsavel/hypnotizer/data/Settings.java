/*
 * Wraps one SharedPreferences file in an eagerly created singleton for persistent app state: last
 * shown commercial and image indices, high scores, sound, vibration and game mode flags, and
 * whether the download statistic was sent. setContext must run before any other method, because it
 * alone assigns the preferences and the shared editor; CommercialsHelper's constructor calls it.
 * Each setter writes through the same editor and commits at once. Each getter supplies its own
 * default when the key is absent.
 */
package com.melsavel.hypnotizer.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    private static final String TAG = "Settings";
    private static Settings ourInstance = new Settings();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * Same value as Context.MODE_PRIVATE, so the file is private to this app.
     */
    private static final int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "colorify";
    private static final String IMAGE_INDEX = "IMAGE_INDEX";
    private static final String IS_DOWNLOAD_ACTION_SENT = "IsDownloadActionSent";
    private static final String COMMERCIAL_INDEX = "COMMERCIAL_INDEX";
    private static final String IMAGE_NAME = "IMAGE_NAME";
    private static final String HIGH_SCORE = "HIGH_SCORE";
    private static final String CHALLENGE_HIGH_SCORE = "CHALLENGE_HIGH_SCORE";
    private static final String VIBRATE = "VIBRATE";
    private static final String SOUND = "SOUND";
    private static final String GAME_MODE = "GAME_MODE";
    private static final String SHOULD_SHOW_RESUMING = "SHOULD_SHOW_RESUMING";

    public static Settings getInstance() {
        return ourInstance;
    }

    private Settings() {
    }

    public boolean downloadActionSent() {
        return pref.getBoolean(IS_DOWNLOAD_ACTION_SENT, false);
    }

    public void setDownloadActionSent(boolean isSent) {
        editor.putBoolean(IS_DOWNLOAD_ACTION_SENT, isSent);
        // commit writes synchronously on the calling thread, as in every setter below.
        editor.commit();
    }


    /**
     * Calling it again with another context replaces both the preferences and the editor.
     */
    public void setContext(Context context) {
        _context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLastShownImage(int index) {
        editor.putInt(IMAGE_INDEX, index);
        editor.commit();
    }

    /**
     * The default -1 is never returned by random.nextInt, so on first run the repeat check in show
     * accepts the first draw; getLastShownCommercial below uses the same default.
     */
    public int getLastShownImage() {
        return pref.getInt(IMAGE_INDEX, -1);
    }

    public void setLastShownCommercial(int index) {
        editor.putInt(COMMERCIAL_INDEX, index);
        editor.commit();
    }

    public int getLastShownCommercial() {
        return pref.getInt(COMMERCIAL_INDEX, -1);
    }

    public void setHighScore(int highScore) {
        editor.putInt(HIGH_SCORE, highScore);
        editor.commit();
    }

    public int getHighScore() {
        return pref.getInt(HIGH_SCORE, 0);
    }

    public void setChallengeHighScore(int challengeHighScore) {
        editor.putInt(CHALLENGE_HIGH_SCORE, challengeHighScore);
        editor.commit();
    }

    public int getChallengeHighScore() {
        return pref.getInt(CHALLENGE_HIGH_SCORE, 0);
    }

    public void setVibrationEnabled(boolean enable) {
        editor.putBoolean(VIBRATE, enable);
        editor.commit();
    }

    /**
     * Vibration and sound both default to enabled.
     */
    public boolean getVibrationEnabled() {
        return pref.getBoolean(VIBRATE, true);
    }

    public void setSoundEnabled(boolean enable) {
        editor.putBoolean(SOUND, enable);
        editor.commit();
    }

    public boolean getSoundEnabled() {
        return pref.getBoolean(SOUND, true);
    }

    public void setGameMode(boolean isGifMode) {
        editor.putBoolean(GAME_MODE, isGifMode);
        editor.commit();
    }

    /**
     * Returns true when no game mode has been stored.
     */
    public boolean getGameMode() {
        return pref.getBoolean(GAME_MODE, true);
    }
}
