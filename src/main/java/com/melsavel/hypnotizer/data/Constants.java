/*
 * Holds compile-time switches, gameplay tuning numbers, service URLs and analytics event names
 * used across the app. Level numbers are read through the LevelVariables getters, which return
 * their *Test values when TEST_MODE is true and the normal values otherwise, so flipping that one
 * flag swaps the set. The string constants are built by concatenation at class initialization,
 * including the ads list URL, whose base can be replaced with a system property.
 */
package com.melsavel.hypnotizer.data;

public class Constants {

    /**
     * When true, every LevelVariables getter except getStartingStage returns its test value.
     */
    public static final boolean TEST_MODE                  = false;
    public static final boolean initializeElteNix         = true;
    public static final boolean initializeCrittercism      = true;
    public static final boolean challengeModeEnabled       = false;
    public static final boolean gifsListEnabled            = true;
    public static final boolean showSecondCharacterOnStart = false;

    public static final boolean shouldZoomOut              = true;
    public static final boolean shouldZoomIn               = true;
    public static final boolean shouldRotate               = true;
    public static final boolean shouldChangeColors         = true;
    public static final boolean showAcc                    = true;
    public static final boolean showScore                  = true;
    public static final boolean showPauseButton            = false;
    public static final boolean showFbButton               = true;

    public static final int     levelsToChangeAd           = 4;

    public static class HypnoMode {
        public static int gifMode   = 1;
        public static int imageMode = 2;
    }

    /**
     * Pairs each tuning value with a test twin; for example, getClicksForLevelUp gives 6 normally
     * and 1 in test mode, while the max level is 29 in both.
     */
    public static class LevelVariables {

        private static final int clicksForLevelUpTest = 1;
        private static final int scoreForClickTest    = 5;
        private static final int scoreForMissTest     = 5;
        private static final int startingLevelTest    = 1;
        private static final int maxLevelTest         = 29;
        private static final int levelsPerStageTest   = 3;
        private static final int stageToChangeAllTest = 4;

        private static final int clicksForLevelUp     = 6;
        private static final int scoreForClick        = 5;
        private static final int scoreForMiss         = 5;
        private static final int startingLevel        = 1;
        /**
         * Not final and without a test twin, so getStartingStage returns it regardless of
         * TEST_MODE.
         */
        private static int startingStage              = 1;
        private static final int maxLevel             = 29;
        private static final int levelsPerStage       = 3;
        private static final int stageToChangeAll     = 4;

        public static int getClicksForLevelUp() {

            if (TEST_MODE)
                return clicksForLevelUpTest;

            return clicksForLevelUp;
        }

        public static int getScoreForClick() {

            if (TEST_MODE)
                return scoreForClickTest;

            return scoreForClick;
        }

        public static int getScoreForMiss() {

            if (TEST_MODE)
                return scoreForMissTest;
            
            return scoreForMiss;
        }

        public static int getLevelsPerStage() {

            if (TEST_MODE)
                return levelsPerStageTest;
            
            return levelsPerStage;
        }

        public static int getMaxLevel() {
            if (TEST_MODE)
                return maxLevelTest;

            return maxLevel;
        }

        public static int getStartingLevel() {

            if (TEST_MODE)
                return startingLevelTest;

            return startingLevel;
        }

        public static int getStartingStage() {
            return startingStage;
        }

        public static int getStageToChangeAll() {
            if(TEST_MODE)
                return stageToChangeAllTest;

            return stageToChangeAll;
        }
    }


    /**
     * Read once at class initialization; the system property hypnotizer.ads.url replaces the
     * default base. ads/ads_all.json is appended with no separator, so a custom base must end in a
     * slash.
     */
    public static final String COMMERCIALS_URL = System.getProperty("hypnotizer.ads.url", "http://ads.example/") +
            "ads/ads_all.json";

    /**
     * Store listing page built from this app's package id.
     */
    public static final String GPLAY_URL = "https://play.google.com/store/apps/details?id=" +
            "com.melsavel.hypnotizer";

    /**
     * Not final, so VERSION below is computed at class initialization rather than inlined. It must
     * stay declared before VERSION, or VERSION would read it while it is still null.
     */
    static String versionName = "3.1.0";

    public static final String VERSION                     = "_V_" + Constants.versionName;

    public static final String DOWNLOAD_STATISTICS = "DOWNLOAD_STATISTICS_GPLAY";
    /**
     * With versionName 3.1.0 this yields ADS_STATISTICS_V_3.1.0, so the event name changes
     * whenever versionName does.
     */
    public static final String ADS_STATISTICS      = "ADS_STATISTICS" + VERSION;
    public static final String HIGH_SCORE_STATISTICS = "HIGH_SCORE_STATISTICS";
    public static final String FB_SHARING_STATISTICS = "FB_SHARING_STATISTICS";
}
