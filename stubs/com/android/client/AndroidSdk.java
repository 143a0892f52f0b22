package com.android.client;

import android.app.Activity;
import android.util.Log;

import com.android.util.SdkEnv;

/**
 * Plain stand-in for the ad and tracking SDK, which is not rebuilt: it shows no ad and tracks
 * nothing, only logs. It hands the activity in front to SdkEnv. Its remote settings are none
 * ("{}") and GDPR does not apply, unless a test sets them.
 */
public class AndroidSdk {
    private static final String TAG = "AndroidSdk";
    private static String extraData = "{}";
    private static boolean gdpr;

    public static class Builder {
    }

    public static void onCreate(Activity activity, Builder builder) {
        SdkEnv.setActivity(activity);
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onResume(Activity activity) {
        SdkEnv.setActivity(activity);
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static void showFullAd(String tag) {
        Log.i(TAG, "showFullAd " + tag);
    }

    public static String getExtraData() {
        return extraData;
    }

    public static void track(String category, String action, String label, int value) {
        Log.i(TAG, "track " + category + " " + action + " " + label + " " + value);
    }

    public static boolean hasGDPR() {
        return gdpr;
    }

    public static void resetGDPR() {
        Log.i(TAG, "resetGDPR");
    }

    /** For tests: the remote settings, as JSON. */
    public static void setExtraData(String json) {
        extraData = json;
    }

    /** For tests: whether GDPR applies. */
    public static void setGDPR(boolean applies) {
        gdpr = applies;
    }
}
