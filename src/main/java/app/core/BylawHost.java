package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The host side of the "bylawsdk" binder (IBylawSdk): the device identifiers it hands to plug-ins,
 * held back while safe mode is on (until the user agrees), and a record of each identifier read.
 */
public class BylawHost {
    public static volatile boolean safeMode = true;
    public static boolean DEBUG = false;
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static final List<ResultCallbackWrapper> callbacks = new ArrayList<>();

    public static boolean isRestricted() {
        return safeMode;
    }

    public static void recordAccess(String action) {
        ActionDatabase.getInstance(context).insert(action, System.currentTimeMillis());
    }

    public static synchronized void addCallback(ResultCallbackWrapper callback) {
        callbacks.add(callback);
    }

    /** Reads the primary identifier and hands it to each registered callback. */
    public static void prepareIdentifiers() {
        String identifier = getIdentifier();
        List<ResultCallbackWrapper> targets;
        synchronized (BylawHost.class) {
            targets = new ArrayList<>(callbacks);
        }
        for (ResultCallbackWrapper callback : targets) {
            callback.onResult(identifier);
        }
    }

    /** The device id (IMEI), or "" while restricted or where the platform withholds it. */
    public static String getIdentifier() {
        return isRestricted() ? "" : getImei();
    }

    /** The Android id, or "" while restricted. */
    public static String getSecondaryIdentifier() {
        return isRestricted() ? "" : getAndroidId();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        recordAccess("imei");
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        recordAccess("android_id");
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** MD5 (hex) of the Android id. */
    public static String getM2() {
        if (isRestricted()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(getAndroidId().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
