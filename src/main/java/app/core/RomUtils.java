/*
 * Device and ROM detection helpers. System properties are read by reflection on
 * android.os.SystemProperties.get, which is resolved once when the class loads. Vendor checks
 * compare Build fields without regard to case, except the MODEL test inside isHuawei. The
 * HarmonyOS check runs once and caches its result in a volatile field.
 */
package app.core;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class RomUtils {
    public static final Method getPropMethod;
    static {
        // If the class or method cannot be found, getPropMethod stays null and getSystemProperty
        // returns null for every key.
        Method get = null;
        try {
            get = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
        } catch (Throwable th) {
        }
        getPropMethod = get;
    }

    public static long getElapsedRealtimeNonZero() {
        long v = SystemClock.elapsedRealtime();
        // elapsedRealtime is never negative, so the result is always at least 1.
        return v == 0 ? 1 : v;
    }

    public static volatile Boolean harmonyCache = null;

    public static int getEmuiVersion() {
        int res = -1;
        String emui = getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(emui)) {
            try {
                // Any parse failure, including a value too short for index 10 or with no dot,
                // leaves -1.
                res = Integer.parseInt(emui.substring(10, emui.indexOf(".")));
            } catch (Throwable th) {
            }
        }
        return res;
    }

    public static boolean isLetv() {
        String letvui = getSystemProperty("ro.letv.release.version");
        // The dot in the pattern matches any character, so a prefix of "5.5" or "5x7" both pass.
        return (!TextUtils.isEmpty(letvui) && Pattern.matches("5.[5-9]", letvui.substring(0, 3)));
    }

    public static boolean isHarmonyOs() {
        // A failed lookup counts as false and is cached like a real answer. Concurrent first calls
        // may each compute the value before it is stored.
        if (harmonyCache == null) {
            boolean isHarmony = false;
            try {
                Class<?> build = Class.forName("com.huawei.system.BuildEx");
                isHarmony = "harmony".equals(build.getMethod("getOsBrand").invoke(build));
            } catch (Exception ignore) {
            }
            harmonyCache = isHarmony;
        }
        return harmonyCache;
    }

    public static boolean isHuawei() {
        // The MODEL test is case-sensitive, unlike the other comparisons.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || (Build.MODEL != null && Build.MODEL.contains("huawei")) || "HONOR".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.BRAND) || "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getSystemProperty(String key) {
        String result = null;
        if (getPropMethod != null) {
            try {
                // The invoke result is converted with toString. Any exception leaves the result
                // null.
                result = getPropMethod.invoke(null, key).toString();
            } catch (Throwable th) {
            }
        }
        return result;
    }
}
