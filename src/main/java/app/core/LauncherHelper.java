/*
 * Finds the current home launcher and the content provider it exports, then exposes that
 * provider's authority. getAuthority calls getLauncherProviderInfo, which calls getLauncherPackage
 * to narrow the candidates. The chosen provider and authority are cached in static fields, so
 * later calls skip the package queries. A provider whose authority contains "settings" is
 * preferred, and permission checks choose between candidates when more than one remains. If no
 * authority is found, a fixed launcher3 authority is used.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherHelper {
    /**
     * Provider cache. A non-null value is returned without querying again, while a null result is
     * recomputed on the next call.
     */
    public static ProviderInfo sProvider = null;
    /**
     * Because of the fallback in getAuthority, this cache is never left null after the first call,
     * so every later call returns it directly.
     */
    public static String sAuthority = null;

    /**
     * First asks the package manager which activity handles HOME. A resolution to the "android"
     * package means no default is set and leads to the preferred-activity fallback below.
     */
    public static String getLauncherPackage(Context context) {
        String packageName = null;
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo info = null;
        if (context != null) {
            try {
                info = context.getPackageManager()
                        .resolveActivity(homeIntent, 0);
            } catch (RuntimeException e) {
                SceneIdUtils.logError("LauncherHelper", e.getMessage(), e);
            }

            if (info != null && (info.activityInfo != null)) {
                if (info.activityInfo.packageName.equals("android")) {
                    SceneIdUtils.logInfo("LauncherHelper", "有多个桌面程序存在，且未指定默认项");
                    packageName = null;
                } else {
                    SceneIdUtils.logInfo("LauncherHelper", "launcher:" + info.activityInfo.packageName);
                    packageName = info.activityInfo.packageName;
                }
            } else {
                SceneIdUtils.logInfo("LauncherHelper", "是否安装了桌面");
            }
        }

        // Fallback path. intentList and prefActList are filled in parallel, so index i pairs a
        // filter with its component. matchCategories returns null when the filter has every
        // requested category. The loop does not break, so the last matching preferred activity
        // wins.
        if (TextUtils.isEmpty(packageName)) {
            final List<ComponentName> prefActList = new ArrayList<ComponentName>();
            List<IntentFilter> intentList = new ArrayList<IntentFilter>();
            context.getPackageManager().getPreferredActivities(intentList,
                    prefActList, null);
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName currentHome = null;
            for (int i = 0; i < intentList.size(); i++) {
                IntentFilter tempIntentFilter = intentList.get(i);
                if (tempIntentFilter.hasAction(intent.getAction())
                        && tempIntentFilter.matchCategories(intent.getCategories()) == null) {
                    currentHome = prefActList.get(i);
                }
            }

            packageName = null;
            if (currentHome != null) {
                if (!TextUtils.isEmpty(currentHome.getPackageName())) {
                    packageName = currentHome.getPackageName();
                }
            }
        }
        return packageName;
    }

    /**
     * Collects candidate providers from HOME-capable packages and then narrows them to one.
     */
    private static ProviderInfo getLauncherProviderInfo(Context context) {
        if (sProvider != null) {
            return sProvider;
        }

        final Map<PackageInfo, ProviderInfo> providerInfos = new HashMap<PackageInfo, ProviderInfo>();
        PackageManager pkMan = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resolves;

        try {
            // Only activities that handle the DEFAULT category are returned. A failure here
            // returns null without touching the cache.
            resolves = pkMan.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException e) {
            return null;
        }
        String packageName = getLauncherPackage(context);

        resolveLoop:
        for (ResolveInfo resolve : resolves) {
            PackageInfo pkgInfo = null;
            String pkgName = resolve.activityInfo.applicationInfo.packageName;

            // When the launcher package is unknown, every HOME package is scanned.
            if (!TextUtils.isEmpty(packageName)) {
                if (!packageName.equals(pkgName)) {
                    continue;
                }
            }
            try {
                pkgInfo = pkMan.getPackageInfo(pkgName, PackageManager.GET_PROVIDERS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pkgInfo != null) {
                ProviderInfo[] providers = pkgInfo.providers;
                // At most two candidates are kept. The first package with providers contributes
                // its first provider, and a "settings" provider is added and ends the search.
                // Example: launcher A has [x] and launcher B has [y.settings], giving {A: x, B:
                // y.settings}.
                if (providers != null && providers.length > 0) {
                    for (ProviderInfo providerInfo : providers) {
                        if (providerInfo != null
                                && !TextUtils.isEmpty(providerInfo.authority)
                                && providerInfo.authority.contains("settings")) {
                            providerInfos.put(pkgInfo, providerInfo);
                            // A "settings" provider ends the search over all launchers
                            break resolveLoop;
                        }
                    }
                    if (providerInfos.size() == 0) {
                        ProviderInfo providerInfo = providers[0];
                        providerInfos.put(pkgInfo, providerInfo);
                    }
                }
            }
        }
        if (providerInfos.isEmpty()) {
            sProvider = null;
            return null;
        }

        // A single candidate is returned without any permission check.
        if (providerInfos.size() == 1) {
            List<ProviderInfo> list = new ArrayList<ProviderInfo>();
            list.addAll(providerInfos.values());
            sProvider = list.get(0);
            return list.get(0);
        }

        // With several candidates there are three passes, and each returns the first provider
        // whose read and write permissions are both granted to this app. The first pass takes only
        // the default launcher's provider, the second skips updated system apps, and the third
        // takes any candidate. HashMap order decides ties within a pass.
        String main = getLauncherPackage(context);
        String curPgkName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        int readCheck;
        int writeCheck;

        for (PackageInfo packageInfo : providerInfos.keySet()) {
            ProviderInfo providerInfo = providerInfos.get(packageInfo);
            if (providerInfo != null
                    && !TextUtils.isEmpty(main)
                    && TextUtils.equals(main, providerInfo.packageName)
                    && !TextUtils.isEmpty(providerInfo.readPermission)
                    && !TextUtils.isEmpty(providerInfo.writePermission)) {

                readCheck = checkPermission(packageManager, providerInfo.readPermission, curPgkName);
                writeCheck = checkPermission(packageManager, providerInfo.writePermission, curPgkName);

                if (writeCheck == PackageManager.PERMISSION_GRANTED && readCheck == PackageManager.PERMISSION_GRANTED) {
                    sProvider = providerInfo;
                    return providerInfo;
                }
            }
        }

        for (PackageInfo packageInfo : providerInfos.keySet()) {
            ProviderInfo providerInfo = providerInfos.get(packageInfo);
            // Skips a package that is both flagged as a system app and updated.
            if (providerInfo == null
                    || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                continue;
            }
            if (!TextUtils.isEmpty(providerInfo.readPermission) &&
                    !TextUtils.isEmpty(providerInfo.writePermission)) {
                readCheck = checkPermission(packageManager, providerInfo.readPermission, curPgkName);
                writeCheck = checkPermission(packageManager, providerInfo.writePermission, curPgkName);

                if (writeCheck == PackageManager.PERMISSION_GRANTED && readCheck == PackageManager.PERMISSION_GRANTED) {
                    sProvider = providerInfo;
                    return providerInfo;
                }
            }
        }

        for (PackageInfo packageInfo : providerInfos.keySet()) {
            ProviderInfo providerInfo = providerInfos.get(packageInfo);
            if (providerInfo != null
                    && !TextUtils.isEmpty(providerInfo.readPermission)
                    && !TextUtils.isEmpty(providerInfo.writePermission)) {

                readCheck = checkPermission(packageManager, providerInfo.readPermission, curPgkName);
                writeCheck = checkPermission(packageManager, providerInfo.writePermission, curPgkName);

                if (writeCheck == PackageManager.PERMISSION_GRANTED
                        && readCheck == PackageManager.PERMISSION_GRANTED) {
                    sProvider = providerInfo;
                    return providerInfo;
                }
            }
        }
        // No candidate passed a permission check, so the cache is cleared and null is returned.
        sProvider = null;
        return null;
    }

    public static String getAuthority(Context context) {
        if (sAuthority != null) {
            return sAuthority;
        }

        ProviderInfo provider = getLauncherProviderInfo(context);
        if (provider != null) {
            sAuthority = provider.authority;
        } else {
            sAuthority = null;
        }

        // Used both when no provider was found and when the provider has an empty authority.
        if (TextUtils.isEmpty(sAuthority)) {
            sAuthority = "com.android.launcher3.settings";
        }

        return sAuthority;
    }

    /**
     * Any NullPointerException from the package manager is reported as PERMISSION_DENIED rather
     * than thrown.
     */
    public static int checkPermission(PackageManager packageManager, String permission, String pkgName) {
        try {
            return packageManager.checkPermission(permission, pkgName);
        } catch (NullPointerException e) {
            return PackageManager.PERMISSION_DENIED;
        }
    }

}
