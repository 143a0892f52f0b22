package com.mr.general.aaarecord.util;

import android.content.Context;

/**
 * Long timestamps by key, kept with the app's other preferences.
 */
public class PreData {
    public static long getDB(Context context, String key, long defValue) {
        return (long) SharedPreferencesUtils.getData(context, key, defValue);
    }

    public static void putDB(Context context, String key, long value) {
        SharedPreferencesUtils.saveData(context, key, value);
    }
}
