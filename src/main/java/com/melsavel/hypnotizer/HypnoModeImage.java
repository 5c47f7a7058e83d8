/*
 * Immutable value for one hypnosis option, holding its full image resource, a mode number and a
 * thumbnail resource; HomeActivity passes the chosen one to HypnoFragment.
 */
package com.melsavel.hypnotizer;

public class HypnoModeImage {

    private int imageResId;
    private int mode;
    private int thumbnail;

    public HypnoModeImage(int imageResId, int mode, int thumbnail) {
        this.imageResId = imageResId;
        this.mode = mode;
        this.thumbnail = thumbnail;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getMode() {
        return mode;
    }

    public int getThumbnail() {
        return thumbnail;
    }

}
