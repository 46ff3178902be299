package com.soltevo.common.utils;

import android.util.Log;

/**
 * The app's log, written to logcat under one tag. A null message is logged as "null", since
 * android.util.Log refuses null messages.
 */
public class OakLog {
    private static final String TAG = "FindTour";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
