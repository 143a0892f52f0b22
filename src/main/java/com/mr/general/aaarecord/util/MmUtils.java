package com.mr.general.aaarecord.util;

import android.content.Context;

public class MmUtils {
    /**
     * Opens this app's store page so that the user can rate it.
     */
    public static void rate(Context context) {
        MeTool.openMorePlayStore(context, "https://store.example/details?id=" + context.getPackageName());
    }
}
