/*
 * Lazily created singleton that owns one looping MediaPlayer for the raw monk_mantra track. start
 * plays only when Settings has sound enabled, and release frees the player and clears the instance
 * so the next getInstance builds a new one.
 */
package com.melsavel.hypnotizer;

import android.content.Context;
import android.media.MediaPlayer;

import com.melsavel.hypnotizer.data.Settings;

public class MusicPlayer {

    private static MusicPlayer ourInstance;

    /**
     * Not synchronized; the player is built with whichever context the first caller passes.
     */
    public static MusicPlayer getInstance(Context ctx) {
        if (ourInstance == null) {
            ourInstance = new MusicPlayer(ctx);
        }

        return ourInstance;
    }

    private static MediaPlayer mediaPlayer;


    private MusicPlayer(Context ctx) {
        mediaPlayer = MediaPlayer.create(ctx, R.raw.monk_mantra);
        mediaPlayer.setLooping(true);
    }


    public void start() {
        if (mediaPlayer != null && Settings.getInstance().getSoundEnabled()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        ourInstance = null;
    }

}
