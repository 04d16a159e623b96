package com.mitabex.blerobotcar.util;

import android.content.Context;

/**
 * Int settings kept in the app's SharedPreferences; a value never saved reads as 0.
 */
public class ShareParam {

    private static final String FILE_NAME = "share_param";

    public static int getIntParam(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putIntParam(Context context, String key, int value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
