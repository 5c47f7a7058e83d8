/*
 * Thin static wrappers over android.util.Log that pass tag and message through unchanged. The
 * three-argument error form also logs the throwable's stack trace.
 */
package com.eltenix.core.utils.log;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class CoreLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
