// Stand-in for the helper SDK's LogUtil, not the real library.
package com.eunut.xutils.util;

import android.util.Log;

/**
 * Logs to logcat under one tag; null messages are logged as "null".
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
