package com.android.util;

import android.util.Log;

public class SdkLog {
    private static final String TAG = "SdkLog";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
