/*
 * Sends debug, warning and error lines to android.util.Log under one tag; String.valueOf makes a
 * null message print as "null".
 */
package com.valtavia.library.utils.log;

import android.util.Log;

/**
 * Logging through android.util.Log under one tag.
 */
public class HHLog {
    private static final String TAG = "HHLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
