/*
 * Thin static wrappers over the default SharedPreferences. Each setter commits one key with apply,
 * and each getter returns a fixed default when the key is missing.
 */
package com.cydeno.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's "vst_*" values in the default shared preferences, the store that
 * MainActivity.clearData clears on log out.
 */
public class SharedPreferencesUtil {

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        // apply writes to disk in the background; later reads in this process see the new value
        // straight away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        // A missing key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntPreferences(Context context, String key) {
        // A missing key reads as 0, so a missing "vst_user_id" gives user id 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setFloatPreferences(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static float getFloatPreferences(Context context, String key) {
        // A missing key reads as 0.0f.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, 0);
    }

    public static void setStringPreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringPreferences(Context context, String key) {
        // A missing key returns the default rather than null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
