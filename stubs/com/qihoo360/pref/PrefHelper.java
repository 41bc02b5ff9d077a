/*
 * Stand-in for the maker's preference library (com.qihoo360.pref.PrefHelper), which no registry
 * serves: typed values over the app's SharedPreferences. The two-argument forms use the app's
 * default preferences file (<package>_preferences); the group forms use the file named by the group.
 */
package com.qihoo360.pref;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {

    private static SharedPreferences prefs(String group) {
        Context context = ActivityThread.currentApplication();
        return context.getSharedPreferences(group == null ? context.getPackageName() + "_preferences" : group,
                Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs(null).getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        prefs(null).edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return prefs(null).getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs(null).edit().putInt(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return prefs(null).getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        prefs(null).edit().putLong(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return prefs(null).getString(key, defValue);
    }

    public static void setString(String key, String value) {
        prefs(null).edit().putString(key, value).commit();
    }

    public static String getString(String group, String key, String defValue) {
        return prefs(group).getString(key, defValue);
    }

    public static void setString(String group, String key, String value) {
        prefs(group).edit().putString(key, value).commit();
    }
}
