package app.core;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Ids for the ad requests: the scene id of an ad slot ("scene_slot") and the machine id (MD5 hex of
 * the Android id), worked out once.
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

    public static String getSceneId(int scene, int slot) {
        return scene + "_" + slot;
    }

    public static void logInfo(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void logError(String tag, String message, Throwable e) {
        android.util.Log.e(tag, message, e);
    }
}
