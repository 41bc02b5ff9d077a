package app.core;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.pref.PrefHelper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Whether the app is ready for ads (only after the user has agreed), and the feature key of a class
 * or app name (the MD5 of the name in hex), which the activity reports compare with known keys.
 * Also the main screen's small helpers: intent extras, toasts, the default preferences, the
 * added apps' tiles and the app's assets.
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

    /** The string extra, or null when it is missing or the extras can't be read. */
    public static String getStringExtra(Intent intent, String key) {
        try {
            return intent.getStringExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void showToast(String text) {
        Toast.makeText(PluginApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static boolean getPref(String key, boolean defValue) {
        return PrefHelper.getBoolean(key, defValue);
    }

    public static void setPref(String key, boolean value) {
        PrefHelper.setBoolean(key, value);
    }

    /** The tiles of the added apps, as the engine lists them. */
    public static List<AppItem> scanApks(Context context) {
        return new ArrayList<AppItem>(DockerPluginManager.getInstance().getPlugins(context));
    }

    /** Whether the VIP entry is offered, as the membership status table says. */
    public static boolean isVip() {
        return ((MemberManager) MemberManager.getInstance()).isVipAllowed();
    }

    /** The asset, or null when the app ships none of that name. */
    public static InputStream openAsset(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }
}
