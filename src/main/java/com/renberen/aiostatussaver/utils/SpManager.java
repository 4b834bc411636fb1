package com.renberen.aiostatussaver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, opened once per process by MainApplication.
 */
public class SpManager {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }
}
