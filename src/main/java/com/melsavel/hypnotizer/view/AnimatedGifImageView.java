/*
 * Shows an animated GIF from a raw resource in an ImageView. The scale type comes from the chosen
 * TYPE. ImageDecoder (Android 9+) decodes the resource, and the drawable is started when it is
 * animatable.
 */
package com.melsavel.hypnotizer.view;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/**
 * An ImageView that plays an animated GIF from a raw resource.
 */
public class AnimatedGifImageView extends ImageView {

    /**
     * FIT_CENTER keeps the aspect ratio; STREACH_TO_FIT maps to FIT_XY, filling the view.
     */
    public enum TYPE {
        FIT_CENTER, STREACH_TO_FIT
    }

    public AnimatedGifImageView(Context context) {
        super(context);
    }

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatedGif(int rawResourceId, TYPE type) {
        setScaleType(type == TYPE.FIT_CENTER ? ScaleType.FIT_CENTER : ScaleType.FIT_XY);
        try {
            Drawable gif = ImageDecoder.decodeDrawable(
                    ImageDecoder.createSource(getResources(), rawResourceId));
            setImageDrawable(gif);
            // An animated decode is an Animatable drawable that shows only its first frame until
            // start is called.
            if (gif instanceof Animatable) {
                ((Animatable) gif).start();
            }
        } catch (IOException e) {
            // On failure the view keeps its previous drawable, though the scale type has already
            // changed.
            Log.e("AnimatedGifImageView", "Cannot decode gif " + rawResourceId, e);
        }
    }
}
