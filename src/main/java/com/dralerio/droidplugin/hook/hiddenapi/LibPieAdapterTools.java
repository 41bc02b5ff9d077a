package com.dralerio.droidplugin.hook.hiddenapi;

import com.dralerio.helper.Log;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restrictions of Android P and later for this process, so that the engine
 * can reach the framework's hidden classes.
 */
public class LibPieAdapterTools {
    private static final String TAG = "LibPieAdapterTools";

    /**
     * Exempts every class ("L" prefixes all type signatures) through VMRuntime's
     * setHiddenApiExemptions, reached by reflection on reflection so that the caller is the
     * framework itself. Returns whether the exemption was set.
     */
    public static boolean bypassAndroidP() {
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass,
                    "setHiddenApiExemptions", new Class[]{String[].class});
            setHiddenApiExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
            return true;
        } catch (Throwable e) {
            Log.w(TAG, e);
            return false;
        }
    }
}
