/*
 * Reads and writes grouped string preferences through static getString and setString methods of a
 * helper class found by name through reflection. The class is resolved once when PrefBridge loads;
 * if it is absent, reads return the given default and writes do nothing.
 */
package app.core;

import android.util.Log;

import java.lang.reflect.Method;

public class PrefBridge {
    public static Class<?> prefClass;

    static {
        try {
            // Stays null when the class is missing, which turns both methods into no-ops.
            prefClass = Class.forName("com.qihoo360.pref.PrefHelper");
        } catch (ClassNotFoundException unused) {
            Log.e("", "ERROR: Class Pref not found!!!");
        }
    }

    public static String getString(String group, String key, String defaultValue) {
        try {
            if (prefClass != null) {
                // Looked up on each call and invoked with a null receiver, so it must be static;
                // any reflection or invocation exception is swallowed and the default is returned.
                Method declaredMethod = prefClass.getDeclaredMethod("getString", String.class, String.class, String.class);
                if (declaredMethod != null) {
                    return (String) declaredMethod.invoke(null, group, key, defaultValue);
                }
            }
        } catch (Exception unused) {
        }
        return defaultValue;
    }

    public static void setString(String group, String key, String value) {
        try {
            if (prefClass != null) {
                Method declaredMethod = prefClass.getDeclaredMethod("setString", String.class, String.class, String.class);
                if (declaredMethod != null) {
                    // Failures are swallowed, so the caller gets no sign that the value was not
                    // stored.
                    declaredMethod.invoke(null, group, key, value);
                }
            }
        } catch (Exception unused) {
        }
    }
}
