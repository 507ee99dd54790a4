// Replacement for the maker's base library (not served): logging over android.util.Log.
package com.base.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "BranelinSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
