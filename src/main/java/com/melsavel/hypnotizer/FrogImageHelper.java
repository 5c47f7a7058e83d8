/*
 * Returns a random drawable from six fixed images, never the same index twice in a row, by
 * redrawing until the index differs from the last one.
 */
package com.melsavel.hypnotizer;

import java.util.Random;

public class FrogImageHelper {

    static int[] frogImages = {R.drawable.pig, R.drawable.zvonko, R.drawable.alien, R.drawable.naucnik,
            R.drawable.owl, R.drawable.panda};
    /**
     * Starts at 0, so the very first call can never return the first image, pig.
     */
    static int lastReturnedIndex;
    static Random random = new Random();

    public static int getRandomFrogImageResource() {
        return getRightResource();
    }

    private static int getRightResource() {
        int index = random.nextInt(frogImages.length);
        while (index == lastReturnedIndex) {
            index = random.nextInt(frogImages.length);
        }
        lastReturnedIndex = index;
        return frogImages[index];
    }


}
