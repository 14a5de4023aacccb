package com.lidroid.xutils.util;

// Replacement for xUtils 2's LogUtils: debug logging through android.util.Log.

import android.util.Log;

public class LogUtils {
    /**
     * Fixed tag; xUtils 2 builds one from the caller.
     */
    private static final String TAG = "xUtils";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }
}
