package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.qihoo360.mobilesafe.api.Pref;
import android.widget.Toast;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.valtarel.fenshen.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whether the app is ready for ads (only after the user has agreed), and the feature key of a class
 * or app name (the MD5 of the name in hex), which the activity reports compare with known keys.
 * Also the permission guide's flags in the default preferences and its ColorOS auto-start pages, and
 * the main screen's small helpers: intent extras, toasts, the added apps' tiles and the app's assets.
 */
public class BundleUtil {
    /** 2 once a ColorOS 3.0-3.2 version was seen, which has no auto-start list of its own. */
    public static int romVersion;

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

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return Pref.getDefaultSharedPreferences().getBoolean(key, defValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        Pref.getDefaultSharedPreferences().edit().putBoolean(key, value).apply();
    }

    /** ColorOS's auto-start list. */
    public static Intent buildRomIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        return intent;
    }

    /** The app's details page, where a ROM without an auto-start list lets the app run. */
    public static Intent buildFallbackIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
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

    /** The tiles of the added apps, as the engine lists them. */
    public static List<AppItem> scanApks(Context context) {
        return new ArrayList<AppItem>(DockerPluginManager.getInstance().getPlugins(context));
    }

    /** The copies of the added apps that run now (the clean-memory list), as the engine reports them. */
    public static List<ListEntry> loadEntries(Context context) {
        List<ListEntry> entries = new ArrayList<>();
        Map<Integer, List<String>> running = new HashMap<>();
        for (AppEntry app : DockerPluginManager.getInstance().getPlugins(context)) {
            List<String> packages = running.get(app.userId);
            if (packages == null) {
                packages = PluginPackageManager.getInstance().getRunningPackages(app.userId);
                running.put(app.userId, packages);
            }
            if (packages.contains(app.name)) {
                ToggleEntry entry = new ToggleEntry(app.name, 0, 0, 0, app.badgeCount, null,
                        context.getString(R.string.clean_entry, app.label, app.subtitle), null, null, app.label, null, null, app.enabled);
                entry.userId = app.userId;
                entry.icon = app.icon;
                entries.add(entry);
            }
        }
        return entries;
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
