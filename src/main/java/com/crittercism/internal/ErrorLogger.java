/*
 * Gates Android log output under the "Crittercism" tag behind one process-wide threshold. setLevel
 * converts the public logging level into an internal LogLevel and stores it in the static
 * currentLevel, which starts at Info. Each error, warn, info and debug method logs only when
 * currentLevel.isAtLeast its own level. debugQuietly wraps debug so that a failure while logging a
 * throwable does not reach the caller.
 */
package com.crittercism.internal;

import android.util.Log;

import com.crittercism.app.Crittercism;

public final class ErrorLogger {

    public static final class Mode {
        public static final int STATE_ONE = 1;
        public static final int STATE_TWO = 2;
        public static final int STATE_THREE = 3;

        private static final int[] values = new int[] {STATE_ONE, STATE_TWO, STATE_THREE};

        protected Mode() {
        }
    }

    public static int defaultMode = Mode.STATE_ONE;

    /**
     * Ordered severity scale where a larger threshold means more verbose output, so Silent
     * suppresses every message and Verbose would let all of them through.
     */
    public enum LogLevel {
        Silent  (0),
        Error   (100),
        Warning (200),
        Info    (300),
        Debug   (400),
        Verbose (500);

        private LogLevel(int threshold) {
            this.threshold = threshold;
        }
        /**
         * Compares raw thresholds. For example, with currentLevel Info (300) a Warning (200)
         * message passes since 300 >= 200, while a Debug (400) message is dropped.
         */
        public final boolean isAtLeast(LogLevel other) {
            return this.threshold >= other.threshold;
        }
        // Verbose and Debug are not mapped from the public level and fall back to Warning
        public static LogLevel fromLoggingLevel(Crittercism.LoggingLevel loggingLevel) {
            switch (loggingLevel) {
                case Silent:
                    return Silent;
                case Error:
                    return Error;
                case Warning:
                    return Warning;
                case Info:
                    return Info;
                default:
                    return Warning;
            }
        }
        private int threshold;
    }

    /**
     * Shared by every static logging method and replaced only through setLevel. Starting at Info
     * means errors, warnings and info messages are logged before any level is set.
     */
    private static LogLevel currentLevel = LogLevel.Info;

    private static ErrorLogger instance = new ErrorLogger();

    public static void setLevel(Crittercism.LoggingLevel loggingLevel) {
        currentLevel = LogLevel.fromLoggingLevel(loggingLevel);
    }

    public static void tearDown(){

    }


    public static void error(String str){

        if(currentLevel.isAtLeast(LogLevel.Error)){
            Log.e( "Crittercism", str );
        }
    }

    public static void error(String str, Throwable e){

        if(currentLevel.isAtLeast(LogLevel.Error)){
            Log.e( "Crittercism", str, e);
        }
    }

    public static void setUp() {

    }

    public static void warn(String string) {
        if(currentLevel.isAtLeast(LogLevel.Warning)){
            Log.w( "Crittercism", string);
        }
    }

    public static void warn(String string, Throwable e) {
        if(currentLevel.isAtLeast(LogLevel.Warning)){
            Log.w( "Crittercism", string, e);
        }
    }

    public static void info(String string) {
        if(currentLevel.isAtLeast(LogLevel.Info)){
            Log.i( "Crittercism", string);
        }
    }


    public static void debug(String string){
        if(currentLevel.isAtLeast(LogLevel.Debug)){
            Log.d( "Crittercism", string);
        }
    }

    public static void debug(String string, Throwable t){
        if(currentLevel.isAtLeast(LogLevel.Debug)){
            Log.d( "Crittercism", string, t);
        }
    }

    public static void debug(Throwable t){
        if(currentLevel.isAtLeast(LogLevel.Debug)){
            Log.d( "Crittercism", t.getMessage(), t);
        }
    }

    /**
     * Only log the given exception when debug logging is enabled.
     *
     * @param t the Throwable that will be logged.
     */
    public static void debugQuietly(final Throwable t) {
        try {
            ErrorLogger.debug(t);
        } catch (final ThreadDeath td) {
            throw td;
        } catch (final Throwable tt) {
            // best effort, suppress anything else
        }
    }
}
