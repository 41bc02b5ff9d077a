package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Supplies the preference file of a name; by default the platform's. Subclasses may keep them
 * elsewhere (AppInitHelper.PrefProvider keeps them in MMKV).
 */
public class BasePrefProvider {
    public final Context context;

    public BasePrefProvider(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
