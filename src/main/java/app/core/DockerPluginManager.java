package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo.msdocker.MSBadgeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The added apps (clones) as the main screen sees them, over the engine's client: each copy of an
 * app is its clone for one engine user (0 to MAX_COPIES - 1). It lists them with the label and
 * icon of the app on the device (or the label and icon the user gave the copy) and its badge count, adds and removes
 * copies, opens one, and keeps each copy's enabled flag.
 */
public class DockerPluginManager {
    public static final int MAX_COPIES = 10;
    private static final String PREFS = "docker_plugins";
    private static final DockerPluginManager instance = new DockerPluginManager();

    public static DockerPluginManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String what, String packageName, int userId) {
        return what + "/" + userId + "/" + packageName;
    }

    /** Every copy of every added app, user by user, each with the copy number under its label. */
    public List<AppEntry> getPlugins(Context context) {
        List<AppEntry> entries = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Each package's users are asked for once, not again for each of its copies.
        Map<String, List<Integer>> userIdsByPackage = new HashMap<>();
        for (int userId = 0; userId < MAX_COPIES; userId++) {
            for (PackageInfo info : PluginPackageManager.getInstance().getInstalledPackages(0, userId)) {
                List<Integer> userIds = userIdsByPackage.get(info.packageName);
                if (userIds == null) {
                    userIds = getUserIds(context, info.packageName);
                    userIdsByPackage.put(info.packageName, userIds);
                }
                AppEntry entry = new AppEntry();
                entry.name = info.packageName;
                entry.userId = userId;
                entry.subtitle = String.valueOf(userIds.indexOf(userId) + 1);
                entry.enabled = isPluginEnabled(context, info.packageName, userId);
                entry.badgeCount = MSBadgeManager.getInstance().queryBadgeCount(info.packageName, userId);
                entry.label = prefs(context).getString(key("label", info.packageName, userId), null);
                entry.iconName = prefs(context).getString(key("icon", info.packageName, userId), null);
                entry.icon = PluginUserRegistry.getInstance().getIcon(context, info.packageName, entry.iconName);
                try {
                    ApplicationInfo app = pm.getApplicationInfo(info.packageName, 0);
                    if (TextUtils.isEmpty(entry.label)) {
                        entry.label = app.loadLabel(pm).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // The app left the device; its copy stays listed under its package name.
                }
                if (TextUtils.isEmpty(entry.label)) {
                    entry.label = info.packageName;
                }
                entries.add(entry);
            }
        }
        return entries;
    }

    /** The packages that have at least one copy. */
    public List<String> getPluginPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        for (int userId = 0; userId < MAX_COPIES; userId++) {
            for (PackageInfo info : PluginPackageManager.getInstance().getInstalledPackages(0, userId)) {
                if (!names.contains(info.packageName)) {
                    names.add(info.packageName);
                }
            }
        }
        return names;
    }

    /** The users that hold a copy of the package, in order. */
    public List<Integer> getUserIds(Context context, String packageName) {
        List<Integer> userIds = new ArrayList<>();
        for (int userId = 0; userId < MAX_COPIES; userId++) {
            if (PluginPackageManager.getInstance().isPackageInstalled(packageName, userId)) {
                userIds.add(userId);
            }
        }
        return userIds;
    }

    /** The first user without a copy of the package, or -1 when all MAX_COPIES hold one. */
    public int nextFreeUserId(Context context, String packageName) {
        List<Integer> used = getUserIds(context, packageName);
        for (int userId = 0; userId < MAX_COPIES; userId++) {
            if (!used.contains(userId)) {
                return userId;
            }
        }
        return -1;
    }

    public boolean installPlugin(String packageName, int userId) {
        return PluginPackageManager.getInstance().installPackage(packageName, userId) == PluginManagerService.INSTALL_SUCCEEDED;
    }

    /** Removes the copy and what the main screen kept for it. */
    public boolean uninstallPlugin(Context context, String packageName, int userId) {
        boolean removed = PluginPackageManager.getInstance().uninstallPackage(packageName, userId);
        prefs(context).edit().remove(key("label", packageName, userId)).remove(key("icon", packageName, userId))
                .remove(key("enabled", packageName, userId)).apply();
        return removed;
    }

    /** Starts the copy's launcher activity in a stub of a plug-in process; below 0 when it has none. */
    public int startPlugin(String packageName, String className, int userId) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (TextUtils.isEmpty(className)) {
            intent.setPackage(packageName);
        } else {
            intent.setClassName(packageName, className);
        }
        return PluginPackageManager.getInstance().startActivity(intent, null, -1, null, userId);
    }

    public boolean isPluginEnabled(Context context, String packageName, int userId) {
        return prefs(context).getBoolean(key("enabled", packageName, userId), true);
    }

    public void setPluginEnabled(Context context, String packageName, int userId, boolean enabled) {
        prefs(context).edit().putBoolean(key("enabled", packageName, userId), enabled).apply();
    }

    /** The label (and the name of the icon) the user gave a copy; an empty label restores the app's own. */
    public void updatePluginLabels(Context context, String packageName, int userId, String label, String iconName) {
        prefs(context).edit().putString(key("label", packageName, userId), label)
                .putString(key("icon", packageName, userId), iconName).apply();
    }
}
