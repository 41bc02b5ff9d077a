/*
 * Stand-in for the maker's host API com.qihoo360.mobilesafe.api.Pref, which no registry serves: a
 * named preferences file of the app, as SharedPreferences; the default one is <package>_preferences.
 */
package com.qihoo360.mobilesafe.api;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    public static SharedPreferences getSharedPreferences(String name) {
        return ActivityThread.currentApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultSharedPreferences() {
        return getSharedPreferences(ActivityThread.currentApplication().getPackageName() + "_preferences");
    }
}
