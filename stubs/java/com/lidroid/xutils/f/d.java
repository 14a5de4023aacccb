package com.lidroid.xutils.f;

// Replacement for xUtils 2's LogUtils: debug logging through android.util.Log.

import android.util.Log;

public class d {
    private static final String TAG = "xUtils";

    public static void a(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void a(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }
}
