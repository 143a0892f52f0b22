package com.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * The SDK's hold on the app: the main thread that events are delivered on, and the activity in
 * front, which the ad SDK hands over from its onCreate and onResume.
 */
public class SdkEnv {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * Runs the runnable on the main thread, always later, never inside the caller.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static Activity getActivity() {
        return activity.get();
    }

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }
}
