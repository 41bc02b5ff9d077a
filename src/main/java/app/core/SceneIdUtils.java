package app.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Ids for the ad requests: the scene id of an ad slot ("scene_slot") and the machine id (MD5 hex of
 * the Android id), worked out once. Also the permission guide's stored values (in AuthPrefs' file):
 * each auth code's status, its guide count and its last guide and change times; the current ROM's
 * tables of supported scenes and their guide types; and the guide's logging.
 */
public class SceneIdUtils {
    public static volatile String mid;

    public static void init() {
        getMid(SdkManager.application);
    }

    public static String getMid(Context context) {
        if (mid == null) {
            try {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
                mid = String.format("%032x", new BigInteger(1, digest));
            } catch (Exception e) {
                return "";
            }
        }
        return mid;
    }

    /** Reports a membership payment (the pay plug-in's first one): its type, price and details. */
    public static void reportPay(String payType, double price, Map<String, String> data) {
        Map<String, String> params = data != null ? new HashMap<>(data) : new HashMap<String, String>();
        params.put("pay_type", payType);
        params.put("price", String.valueOf(price));
        ReportClient.countReport("vip_pay", params);
    }

    public static String getSceneId(int scene, int slot) {
        return scene + "_" + slot;
    }

    /** Scene (auth code) to 1 when the ROM supports it, -1 when not. */
    public static Map<Integer, Integer> sceneSupport = new HashMap<>();
    /** Scene to the kind of guide the ROM gives for it. */
    public static Map<Integer, Integer> sceneTypes = new HashMap<>();

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static int getInt(String key, int def) {
        return AuthPrefs.getPrefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        AuthPrefs.getPrefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        AuthPrefs.getPrefs().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        AuthPrefs.getPrefs().edit().putString(key, value).apply();
    }

    /** 0 when nothing is stored yet. */
    public static int getAuthState(int authCode) {
        return getInt("auth_status_" + authCode, 0);
    }

    public static void setAuthState(int authCode, int state) {
        putInt("auth_status_" + authCode, state);
    }

    public static void setLastChangeTime(int authCode, long time) {
        putLong("auth_last_change_" + authCode, time);
    }

    public static void setLastGuideTime(int authCode, long time) {
        putLong("auth_last_guide_" + authCode, time);
    }

    public static int getGuideCount(int authCode) {
        return getInt("auth_guide_count_" + authCode, 0);
    }

    public static void setGuideCount(int authCode, int count) {
        putInt("auth_guide_count_" + authCode, count);
    }

    public static int getTotalGuideCount() {
        return getInt("key_auth_total_guide_count", 0);
    }
}
