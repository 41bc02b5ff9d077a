package app.core;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Whether the app is ready for ads (only after the user has agreed), and the feature key of a class
 * or app name (the MD5 of the name in hex), which the activity reports compare with known keys.
 */
public class BundleUtil {

    public static boolean isReady(Context context) {
        return AgreementUtil.isAgreementAccepted();
    }

    public static String getFeature(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
