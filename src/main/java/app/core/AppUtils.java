package app.core;

import com.qihoo360.pref.PrefHelper;

/**
 * The membership values the app stores (mem_status, mem_end_time), in the default preferences.
 */
public class AppUtils {
    public static String getString(String key, String defValue) {
        return PrefHelper.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return PrefHelper.getInt(key, defValue);
    }
}
