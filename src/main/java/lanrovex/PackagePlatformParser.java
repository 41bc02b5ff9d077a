/*
 * For an installed package, collects the package names of the platforms whose markers appear in
 * that package's APK. It looks up the installed PackageInfo and keys a small LRU cache by package
 * name, version code and last update time. On a cache miss it reparses the APK with
 * PluginPackageParser to get activities, meta-data and permissions, asks each registered
 * PlatformBase to match, and unions the matching package sets. The queried package is removed from
 * the result, and the same set object is both cached and returned, so callers share it.
 */
package lanrovex;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;
import android.util.LruCache;

import com.dralerio.helper.Log;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 包平台解析
 */
public final class PackagePlatformParser {

    /**
     * Initial capacity 5; filled from the constructor's collection.
     */
    public final Set<PlatformBase> parsers = new HashSet<>(5);
    public final Context context;
    /**
     * Holds at most 10 entries, since LruCache counts each entry as size 1 by default.
     */
    public final LruCache<String, Set<String>> cache = new LruCache<>(10);

    private static final String TAG = "PackagePlatformParser";

    public PackagePlatformParser(Context context, Collection<? extends PlatformBase> platforms) {
        this.context = context;
        parsers.addAll(platforms);
    }

    /**
     * 构建 cache key
     */
    private String buildCacheKey(PackageInfo info) {
        // Key example: package "x.y", version 7, update time 12345 -> "x.y.7.12345"; an update
        // changes the key and forces a reparse.
        StringBuilder key = new StringBuilder(info.packageName);
        key.append(".").append(info.versionCode).append(".").append(info.lastUpdateTime);
        return key.toString();
    }

    /**
     * Returns null when the package is not installed or has no applicationInfo; otherwise a
     * possibly cached set.
     */
    public Set<String> getPlatformPackages(String packageName) {
        Set<String> result = null;
        PackageInfo packageInfo = null;

        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Flags 0; a failure is logged and leaves packageInfo null.
                packageInfo = pm.getPackageInfo(packageName, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Get package info failed: ", e.getMessage());
        }

        if (packageInfo != null && packageInfo.applicationInfo != null) {
            String cacheKey = buildCacheKey(packageInfo);
            result = cache.get(cacheKey);
            Log.d(TAG, "cache key : " + cacheKey + ", cache : " + result);

            if (result == null) {
                result = new HashSet<>();
                try {
                    PluginPackageParser parser = new PluginPackageParser(context,
                            new File(packageInfo.applicationInfo.sourceDir),
                            2, 0);
                    // On success packageInfo is replaced by the parsed one; on failure the
                    // installed one, fetched without GET_ACTIVITIES, is matched instead.
                    packageInfo = parser.getPackageInfo2(
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
                    // Falls back to the parser's own activity list when the generated info has no
                    // activities array.
                    if (packageInfo.activities == null) {
                        List<ActivityInfo> list = parser.getActivities();
                        if (list != null && list.size() > 0) {
                            packageInfo.activities = list.toArray(new ActivityInfo[list.size()]);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "parse apk file failed", e);
                }

                // Each matching platform contributes its whole package set.
                for (PlatformBase parser : parsers) {
                    if (parser.matchesWithKey(packageInfo, cacheKey)) {
                        result.addAll(parser.getPackages());
                    }
                }

                // The queried package is never listed in its own result.
                if (result.contains(packageName)) {
                    result.remove(packageName);
                }

                // Empty results are cached too, so a failed parse is not retried until the key
                // changes.
                cache.put(cacheKey, result);
            }
        }

        return result;
    }

    /**
     * 抽象类 PlatformBase
     */
    public abstract static class PlatformBase {
        /**
         * Package names this platform contributes, filled by subclass constructors.
         */
        public final Set<String> packages = new HashSet<>();
        public final Context context;

        public PlatformBase(Context context) {
            this.context = context;
        }

        public Set<String> getPackages() {
            return packages;
        }

        private String buildKey(String key) {
            return new StringBuilder(key).append(".").append(getName()).toString();
        }

        public boolean matchesWithKey(PackageInfo info, String key) {
            if (key == null) {
                return matches(info);
            }
            buildKey(key);
            return matches(info);
        }

        public abstract boolean matches(PackageInfo info);

        public abstract String getName();
    }

    public final static class AliPlatform extends PlatformBase {

        public AliPlatform(Context context) {
            super(context);
            packages.add("com.taobao.taobao");
            packages.add("com.eg.android.AlipayGphone");
        }

        @Override
        public boolean matches(PackageInfo info) {
            // Matches only when the package's own name is in the set.
            if (packages.contains(info.packageName)) {
                return true;
            }
            return false;
        }

        @Override
        public String getName() {
            return "Ali";
        }
    }

    public final static class WeiboPlatform extends PlatformBase {

        public WeiboPlatform(Context context) {
            super(context);
            packages.add("com.sina.weibo");
        }

        @Override
        public boolean matches(PackageInfo info) {
            final ActivityInfo[] activities = info.activities;
            if (activities == null) return false;

            // Matches when any declared activity has exactly this class name; no activities means
            // no match.
            for (ActivityInfo activity : activities) {
                if (TextUtils.equals("com.sina.weibo.sdk.component.WeiboSdkBrowser", activity.name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getName() {
            return "Weibo";
        }
    }

    public final static class QqPlatform extends PlatformBase {

        public QqPlatform(Context context) {
            super(context);
            packages.add("com.tencent.mobileqq");
        }

        @Override
        public boolean matches(PackageInfo info) {
            final ActivityInfo[] activities = info.activities;
            if (activities == null) return false;

            for (ActivityInfo activity : activities) {
                // Exact class-name match, as in the other activity-based platforms.
                if (TextUtils.equals("com.tencent.tauth.AuthActivity", activity.name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getName() {
            return "QQ";
        }

    }

    public final static class EvernotePlatform extends PlatformBase {

        public EvernotePlatform(Context context) {
            super(context);
            packages.add("com.evernote");
        }

        @Override
        public boolean matches(PackageInfo info) {
            final ActivityInfo[] activities = info.activities;
            if (activities == null) return false;

            for (final ActivityInfo activity : activities) {
                // Same exact-match rule; argument order does not matter for TextUtils.equals.
                if (TextUtils.equals(activity.name, "com.evernote.client.android.login.EvernoteLoginActivity")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getName() {
            return "Evernote";
        }
    }

    public final static class TwitterPlatform extends PlatformBase {

        public TwitterPlatform(Context context) {
            super(context);
            packages.add("com.twitter.android");
        }

        @Override
        public boolean matches(PackageInfo info) {
            final ActivityInfo[] activities = info.activities;
            if (activities == null) return false;

            for (final ActivityInfo activity : activities) {
                // Same exact-match rule on the declared activities.
                if (TextUtils.equals(activity.name, "com.twitter.sdk.android.core.identity.OAuthActivity")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getName() {
            return "Twitter";
        }
    }

    public final static class TencentPlatform extends PlatformBase {

        public TencentPlatform(Context context) {
            super(context);
            packages.add("com.tencent.mm");
        }

        @Override
        public boolean matches(PackageInfo info) {
            // Accepts a null info and returns false for it.
            if (info == null || info.activities == null) return false;

            for (ActivityInfo activity : info.activities) {
                // Suffix match, so an activity in any package whose name ends with this text
                // counts.
                if (activity.name.endsWith("WXEntryActivity")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getName() {
            return "Tencent";
        }
    }

    public final static class FacebookPlatform extends PlatformBase {

        public FacebookPlatform(Context context) {
            super(context);
            packages.add("com.facebook.katana");
            packages.add("com.facebook.orca");
        }

        @Override
        public boolean matches(PackageInfo info) {
            // Matches first by the package's own name, then by the listed activity class.
            if (packages.contains(info.packageName)) {
                return true;
            }
            final ActivityInfo[] activities = info.activities;
            if (activities == null) return false;

            for (final ActivityInfo activity : activities) {
                if (TextUtils.equals(activity.name, "com.facebook.FacebookActivity")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getName() {
            return "Facebook";
        }
    }

    public final static class GooglePlatform extends PlatformBase {

        public GooglePlatform(Context context) {
            super(context);
            // Package set comes from the two lists in MultiDeviceSupport.
            packages.addAll(MultiDeviceSupport.googlePackages);
            packages.addAll(MultiDeviceSupport.googleServicePackages);
        }

        @Override
        public boolean matches(PackageInfo info) {
            if (info == null || info.applicationInfo == null) return false;

            // Matches on the meta-data key or on any declared permission ending in C2D_MESSAGE;
            // both need the GET_META_DATA and GET_PERMISSIONS flags that getPlatformPackages
            // requests.
            if (info.applicationInfo.metaData != null
                    && info.applicationInfo.metaData.containsKey("com.google.android.gms.version")) {
                return true;
            }

            final PermissionInfo[] permissions = info.permissions;
            if (permissions == null) return false;

            for (final PermissionInfo permission : permissions) {
                if (permission.name.endsWith("C2D_MESSAGE")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getName() {
            return "Google";
        }

    }

}
