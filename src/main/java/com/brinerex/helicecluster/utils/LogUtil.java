/*
 * Thin static wrappers over android.util.Log. The overloads without a tag use the shared TAG, and
 * the others pass the caller's tag through. Each message goes through String.valueOf, so a null
 * message is logged as the text "null" instead of reaching Log as null.
 */
package com.brinerex.helicecluster.utils;

import android.util.Log;

/**
 * Writes the app's log lines under one tag, or under the tag given.
 */
public class LogUtil {

    private static final String TAG = "HeliceCluster";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Uses the throwable's own text as the message and also passes the throwable, so its stack
     * trace is logged too.
     */
    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
