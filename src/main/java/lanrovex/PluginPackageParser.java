/*
 * Parses a plugin APK once, caches the parsed result per absolute path, and indexes its
 * activities, services, providers, receivers, intent filters and permissions into sorted maps
 * keyed by ComponentName or name. The getters turn those parsed objects back into framework info
 * objects for the requested flags, then pass each attached ApplicationInfo through buildAppInfo,
 * which rewrites paths, uid, ABI fields and data directories so the plugin runs under the host's
 * identity and storage. Application and package infos are memoized per flags value through weak
 * references. Requests for application info also call isDexPrepared, which may copy a system app's
 * prebuilt 64-bit oat output into a private directory and start dex2oat on it. Static maps share
 * parse results and dex-preparation state across all instances.
 */
package lanrovex;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dralerio.droidplugin.hook.NativeHookFactory;
import com.qihoo.msdocker.MSDocker;

import app.core.ErrorLogger;
import app.core.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class PluginPackageParser {

    /**
     * Per package name memo of isDexPrepared results; a stored false is returned as is until
     * clearPluginDex removes the entry.
     */
    public static final Map<String, Boolean> preparedPackages = new HashMap<String, Boolean>();
    /**
     * Keyed by absolute APK path and shared by every instance, so two parsers for the same file
     * reuse one PackageParser and see each other's changes, such as signatures set through
     * setSignatures.
     */
    public static final Map<String, PackageParser> packageCache = new HashMap<String, PackageParser>();
    /**
     * True exactly when parseMode is 1; the PackageInfo constructor always sets it.
     */
    public final boolean standalone;
    public final Context context;
    public final File apkFile;
    public final PackageInfo hostPackageInfo;
    public final String packageName;
    /**
     * A value of 2 makes buildAppInfo use completeAppInfoLegacy, any other value completeAppInfo;
     * the value 1 also enables signature copying in fillPackageInfo and reuse of the installed
     * native library dir.
     */
    public final int parseMode;
    public final PackageParser packageData;
    /**
     * The four object maps hold the raw parsed component objects, from which the getters generate
     * fresh info objects for each requested flag set; ComponentComparator keeps them ordered by
     * package, then class name.
     */
    public final Map<ComponentName, Object> activityObjects = new TreeMap<ComponentName, Object>(new ComponentComparator());
    public final Map<ComponentName, Object> serviceObjects = new TreeMap<ComponentName, Object>(new ComponentComparator());
    public final Map<ComponentName, Object> providerObjects = new TreeMap<ComponentName, Object>(new ComponentComparator());
    public final Map<ComponentName, Object> receiverObjects = new TreeMap<ComponentName, Object>(new ComponentComparator());
    public final Map<ComponentName, List<IntentFilter>> activityFilters = new TreeMap<ComponentName, List<IntentFilter>>(new ComponentComparator());
    public final Map<ComponentName, List<IntentFilter>> serviceFilters = new TreeMap<ComponentName, List<IntentFilter>>(new ComponentComparator());
    public final Map<ComponentName, List<IntentFilter>> providerFilters = new TreeMap<ComponentName, List<IntentFilter>>(new ComponentComparator());
    public final Map<ComponentName, List<IntentFilter>> receiverFilters = new TreeMap<ComponentName, List<IntentFilter>>(new ComponentComparator());
    /**
     * Built once with flags 0 in the constructor; getActivities, getServices, getProviders and
     * getReceivers return copies of these values, not flag-specific results.
     */
    public final Map<ComponentName, ActivityInfo> activityInfos = new TreeMap<ComponentName, ActivityInfo>(new ComponentComparator());
    public final Map<ComponentName, ServiceInfo> serviceInfos = new TreeMap<ComponentName, ServiceInfo>(new ComponentComparator());
    public final Map<ComponentName, ProviderInfo> providerInfos = new TreeMap<ComponentName, ProviderInfo>(new ComponentComparator());
    public final Map<ComponentName, ActivityInfo> receiverInfos = new TreeMap<ComponentName, ActivityInfo>(new ComponentComparator());
    public final Map<String, PermissionInfo> permissions = new TreeMap<String, PermissionInfo>(new PermissionNameComparator());
    public final Map<String, PermissionGroupInfo> permissionGroups = new TreeMap<String, PermissionGroupInfo>(new PermissionNameComparator());
    /**
     * Filled from the parsed requested permission names and handed, as a copy, to
     * generatePackageInfo in getPackageInfo2.
     */
    public final ArrayList<String> sharedLibraries = new ArrayList<String>();
    /**
     * Weak per-flags cache used by getApplicationInfo2; an entry whose referent was collected is
     * regenerated on the next call.
     */
    public final SparseArray<WeakReference<ApplicationInfo>> applicationInfoRefs = new SparseArray<WeakReference<ApplicationInfo>>();
    /**
     * Starts at -1 and changes only through setUserId.
     */
    public int userId;
    public int pluginFlags;

    public PluginPackageParser(Context context, File apkfile, int parseMode, int pluginFlags) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.apkFile = apkfile;
        this.parseMode = parseMode;
        this.userId = -1;
        this.pluginFlags = pluginFlags;

        // A cache hit reuses the earlier parse; on a miss the file is parsed with flags 0 and
        // stored, so later instances for the same path skip parsing.
        PackageParser parser = findCachedData(apkFile);
        if (parser != null) {
            packageData = parser;
        } else {
            packageData = PackageParser.create(context, apkfile);
            packageData.parse(0);
            putCachedData(apkFile, packageData);
        }

        standalone = (parseMode == 1);

        packageName = packageData.getPackageName();
        // Throws NameNotFoundException and aborts construction if the host's own package cannot be
        // found; its uid, gids and targetSdkVersion are used later by completeAppInfo and
        // fillPackageInfo.
        hostPackageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);

        for (Object activity : packageData.getActivities()) {
            // Each component is keyed by the plugin package name plus its class name, so two
            // entries with the same class name collapse into one map entry and the later one wins.
            ComponentName componentName = new ComponentName(packageName, packageData.getClassName(activity));
            synchronized (activityObjects) {
                this.activityObjects.put(componentName, activity);
            }

            synchronized (activityInfos) {
                ActivityInfo ai = packageData.generateActivityInfo(activity, 0);
                if (ai != null) {
                    // An empty process name falls back to the package name, placing the component
                    // in the plugin's default process.
                    if (TextUtils.isEmpty(ai.processName)) {
                        ai.processName = ai.packageName;
                    }
                    activityInfos.put(componentName, ai);
                }
            }

            List<IntentFilter> aa = packageData.getIntentFilters(activity);
            synchronized (activityFilters) {
                //删除原来的数据
                activityFilters.remove(componentName);
                // The new list holds the same IntentFilter objects, but adding or removing entries
                // in it does not touch the parser's own list.
                activityFilters.put(componentName, new ArrayList<IntentFilter>(aa));
            }
        }

        for (Object service : packageData.getServices()) {
            ComponentName componentName = new ComponentName(packageName, packageData.getClassName(service));
            synchronized (serviceObjects) {
                this.serviceObjects.put(componentName, service);
            }

            synchronized (serviceInfos) {
                ServiceInfo si = packageData.generateServiceInfo(service, 0);
                if (si != null) {
                    if (TextUtils.isEmpty(si.processName)) {
                        si.processName = si.packageName;
                    }
                    serviceInfos.put(componentName, si);
                }
            }

            List<IntentFilter> ss = packageData.getIntentFilters(service);
            synchronized (serviceFilters) {
                //删除原来的数据
                serviceFilters.remove(componentName);
                serviceFilters.put(componentName, new ArrayList<IntentFilter>(ss));
            }
        }

        for (Object provider : packageData.getProviders()) {
            ComponentName componentName = new ComponentName(packageName, packageData.getClassName(provider));
            synchronized (providerObjects) {
                this.providerObjects.put(componentName, provider);
            }

            synchronized (providerInfos) {
                ProviderInfo pi = packageData.generateProviderInfo(provider, 0);
                if (pi != null) {
                    if (TextUtils.isEmpty(pi.processName)) {
                        pi.processName = pi.packageName;
                    }
                    providerInfos.put(componentName, pi);
                }
            }

            List<IntentFilter> pp = packageData.getIntentFilters(provider);
            synchronized (providerFilters) {
                //删除原来的数据
                providerFilters.remove(componentName);
                providerFilters.put(componentName, new ArrayList<IntentFilter>(pp));
            }
        }

        for (Object receiver : packageData.getReceivers()) {
            ComponentName componentName = new ComponentName(packageName, packageData.getClassName(receiver));
            synchronized (receiverObjects) {
                this.receiverObjects.put(componentName, receiver);
            }

            synchronized (receiverInfos) {
                // Receivers are stored as ActivityInfo, produced through
                // generateActivityInfoCompat rather than generateActivityInfo.
                ActivityInfo ai = packageData.generateActivityInfoCompat(receiver, 0);
                if (ai != null) {
                    if (TextUtils.isEmpty(ai.processName)) {
                        ai.processName = ai.packageName;
                    }
                    receiverInfos.put(componentName, ai);
                }
            }

            List<IntentFilter> rr = packageData.getIntentFilters(receiver);
            synchronized (receiverFilters) {
                //删除原来的数据
                receiverFilters.remove(componentName);
                receiverFilters.put(componentName, new ArrayList<IntentFilter>(rr));
            }
        }

        for (Object pg : packageData.getPermissionGroups()) {
            PermissionGroupInfo pgi = PackageParser.getPermissionGroupInfo(pg);
            synchronized (permissionGroups) {
                // Keyed by name, so a duplicate group name keeps the last parsed entry.
                this.permissionGroups.put(pgi.name, pgi);
            }
        }

        for (Object pg : packageData.getPermissions()) {
            PermissionInfo pgi = PackageParser.getPermissionInfo(pg);
            synchronized (permissions) {
                this.permissions.put(pgi.name, pgi);
            }
        }

        List<String> requestedPermissions = packageData.getRequestedPermissions();
        // A null or empty list leaves sharedLibraries empty.
        if (requestedPermissions != null && requestedPermissions.size() > 0) {
            synchronized (sharedLibraries) {
                this.sharedLibraries.addAll(requestedPermissions);
            }
        }
    }

    /**
     * Builds the same indexes from an installed package's record: the APK path comes from
     * applicationInfo.sourceDir and parseMode is fixed to 1, making the instance standalone.
     */
    public PluginPackageParser(Context context, PackageInfo info, int pluginFlags) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.apkFile = new File(info.applicationInfo.sourceDir);
        this.parseMode = 1;
        this.userId = -1;
        this.pluginFlags = pluginFlags;

        PackageParser parser = findCachedData(apkFile);
        if (parser != null) {
            packageData = parser;
        } else {
            packageData = PackageParser.create(context, apkFile);
            packageData.parse(0);
            putCachedData(apkFile, packageData);
        }

        this.standalone = true;

        packageName = packageData.getPackageName();
        hostPackageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);

        for (Object activity : packageData.getActivities()) {
            ComponentName componentName = new ComponentName(packageName, packageData.getClassName(activity));
            synchronized (activityObjects) {
                this.activityObjects.put(componentName, activity);
            }

            synchronized (activityInfos) {
                ActivityInfo ai = packageData.generateActivityInfo(activity, 0);
                if (ai != null) {
                    if (TextUtils.isEmpty(ai.processName)) {
                        ai.processName = ai.packageName;
                    }
                    activityInfos.put(componentName, ai);
                }
            }

            List<IntentFilter> aa = packageData.getIntentFilters(activity);
            synchronized (activityFilters) {
                //删除原来的数据
                activityFilters.remove(componentName);
                activityFilters.put(componentName, new ArrayList<IntentFilter>(aa));
            }
        }

        for (Object service : packageData.getServices()) {
            ComponentName componentName = new ComponentName(packageName, packageData.getClassName(service));
            synchronized (serviceObjects) {
                this.serviceObjects.put(componentName, service);
            }

            synchronized (serviceInfos) {
                ServiceInfo si = packageData.generateServiceInfo(service, 0);
                if (si != null) {
                    if (TextUtils.isEmpty(si.processName)) {
                        si.processName = si.packageName;
                    }
                    serviceInfos.put(componentName, si);
                }
            }

            List<IntentFilter> ss = packageData.getIntentFilters(service);
            synchronized (serviceFilters) {
                //删除原来的数据
                serviceFilters.remove(componentName);
                serviceFilters.put(componentName, new ArrayList<IntentFilter>(ss));
            }
        }

        for (Object provider : packageData.getProviders()) {
            ComponentName componentName = new ComponentName(packageName, packageData.getClassName(provider));
            synchronized (providerObjects) {
                this.providerObjects.put(componentName, provider);
            }

            synchronized (providerInfos) {
                ProviderInfo pi = packageData.generateProviderInfo(provider, 0);
                if (pi != null) {
                    if (TextUtils.isEmpty(pi.processName)) {
                        pi.processName = pi.packageName;
                    }
                    providerInfos.put(componentName, pi);
                }
            }

            List<IntentFilter> pp = packageData.getIntentFilters(provider);
            synchronized (providerFilters) {
                //删除原来的数据
                providerFilters.remove(componentName);
                providerFilters.put(componentName, new ArrayList<IntentFilter>(pp));
            }
        }

        for (Object receiver : packageData.getReceivers()) {
            ComponentName componentName = new ComponentName(packageName, packageData.getClassName(receiver));
            synchronized (receiverObjects) {
                this.receiverObjects.put(componentName, receiver);
            }

            synchronized (receiverInfos) {
                ActivityInfo ai = packageData.generateActivityInfoCompat(receiver, 0);
                if (ai != null) {
                    if (TextUtils.isEmpty(ai.processName)) {
                        ai.processName = ai.packageName;
                    }
                    receiverInfos.put(componentName, ai);
                }
            }

            List<IntentFilter> rr = packageData.getIntentFilters(receiver);
            synchronized (receiverFilters) {
                //删除原来的数据
                receiverFilters.remove(componentName);
                receiverFilters.put(componentName, new ArrayList<IntentFilter>(rr));
            }
        }

        for (Object pg : packageData.getPermissionGroups()) {
            PermissionGroupInfo pgi = PackageParser.getPermissionGroupInfo(pg);
            synchronized (permissionGroups) {
                this.permissionGroups.put(pgi.name, pgi);
            }
        }

        for (Object pg : packageData.getPermissions()) {
            PermissionInfo pgi = PackageParser.getPermissionInfo(pg);
            // Unlike the file constructor, permissions whose info could not be produced are
            // skipped here instead of being put.
            if (pgi != null) {
                synchronized (permissions) {
                    this.permissions.put(pgi.name, pgi);
                }
            }
        }

        List<String> requestedPermissions = packageData.getRequestedPermissions();
        if (requestedPermissions != null && requestedPermissions.size() > 0) {
            synchronized (sharedLibraries) {
                this.sharedLibraries.addAll(requestedPermissions);
            }
        }
    }

    public static PackageParser findCachedData(File file) {
        // The absolute path is the key, so relative and absolute forms of one file share an entry.
        String key = file.getAbsolutePath();
        synchronized (packageCache) {
            return packageCache.get(key);
        }
    }

    public static void putCachedData(File file, PackageParser pp) {
        String key = file.getAbsolutePath();
        synchronized (packageCache) {
            packageCache.put(key, pp);
        }
    }

    public static void removeCachedData(String apkfile) {
        // The raw string must equal the absolute path used by putCachedData for the entry to be
        // removed.
        if (packageCache.containsKey(apkfile)) {
            synchronized (packageCache) {
                packageCache.remove(apkfile);
            }
        }
    }

    /**
     * Asks the system package manager for the plugin package's installed record; returns null when
     * the plugin is not installed on the device.
     */
    private ApplicationInfo getPluginAppInfo(int flags) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ai;
    }

    /**
     * Same lookup for the host package; null only if the host itself is not found.
     */
    private ApplicationInfo getHostAppInfo(int flags) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ai;
    }

    private List<String> getSharedLibraries() {
        synchronized (sharedLibraries) {
            // A copy, so callers cannot change the instance's list.
            return new ArrayList<String>(sharedLibraries);
        }
    }

    /**
     * The host argument is discarded: mode 2 looks up the host application's info and uses
     * completeAppInfoLegacy, every other mode looks up the plugin's own installed record, possibly
     * null, and uses completeAppInfo. Both mutate ai in place and return it.
     */
    private ApplicationInfo buildAppInfo(ApplicationInfo ai, ApplicationInfo host, int flags, int userId) {
        if (parseMode == 2) {
            host = getHostAppInfo(flags);
            return completeAppInfoLegacy(ai, host, flags, userId);
        } else {
            host = getPluginAppInfo(flags);
            return completeAppInfo(ai, host, flags, userId);
        }
    }

    public void collectCertificates(int flags) {
        packageData.collectCertificates(flags);
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getParseMode() {
        return parseMode;
    }

    public List<ActivityInfo> getActivities() {
        // A copy of the constructor-built map values, in ComponentName order.
        return new ArrayList<ActivityInfo>(activityInfos.values());
    }

    public List<IntentFilter> getActivityFilters(ComponentName componentName) {
        synchronized (activityFilters) {
            // Returns the stored list itself, not a copy; null when the component is unknown.
            return activityFilters.get(componentName);
        }
    }

    public List<IntentFilter> getServiceFilters(ComponentName componentName) {
        synchronized (serviceFilters) {
            return serviceFilters.get(componentName);
        }
    }

    public List<IntentFilter> getProviderFilters(ComponentName componentName) {
        synchronized (providerObjects) {
            return providerFilters.get(componentName);
        }
    }

    public List<ActivityInfo> getReceivers() {
        return new ArrayList<ActivityInfo>(receiverInfos.values());
    }

    public List<ServiceInfo> getServices() {
        return new ArrayList<ServiceInfo>(serviceInfos.values());
    }

    public List<ProviderInfo> getProviders() {
        return new ArrayList<ProviderInfo>(providerInfos.values());
    }

    public List<PermissionInfo> getPermissions() {
        return new ArrayList<PermissionInfo>(permissions.values());
    }

    public List<PermissionGroupInfo> getPermissionGroups() {
        return new ArrayList<PermissionGroupInfo>(permissionGroups.values());
    }

    /**
     * Generates a new ActivityInfo on each call with the requested flags, then completes its
     * ApplicationInfo; only after that is an empty process name replaced by the application's
     * process name, which the completion step has already defaulted to the package name. Returns
     * null for unknown components or failed generation.
     */
    public ActivityInfo getActivityInfo(ComponentName componentName, int flags) {
        Object obj = null;
        synchronized (activityObjects) {
            obj = activityObjects.get(componentName);
        }
        if (obj != null) {
            ActivityInfo ai = packageData.generateActivityInfo(obj, flags);
            if (ai != null) {
                buildAppInfo(ai.applicationInfo, null, 0, pluginFlags);
                if (TextUtils.isEmpty(ai.processName)) {
                    ai.processName = ai.applicationInfo.processName;
                }
                return ai;
            }
        }
        return null;
    }

    public ProviderInfo getProviderInfo(ComponentName componentName, int flags) {
        Object obj = null;
        synchronized (providerObjects) {
            obj = providerObjects.get(componentName);
        }
        if (obj != null) {
            ProviderInfo pi = packageData.generateProviderInfo(obj, flags);
            if (pi != null) {
                buildAppInfo(pi.applicationInfo, null, 0, pluginFlags);
                if (TextUtils.isEmpty(pi.processName)) {
                    pi.processName = pi.applicationInfo.processName;
                }
                return pi;
            }
        }
        return null;

    }

    /**
     * Cache for getReceiverInfo keyed by a list of the parsed receiver object and the flags;
     * values are weak, so an entry may point to a collected object and is then regenerated and
     * replaced.
     */
    public final Map<Object, WeakReference<ActivityInfo>> activityInfoRefs = new ConcurrentHashMap<Object, WeakReference<ActivityInfo>>();

    public ActivityInfo getReceiverInfo(ComponentName componentName, int flags) {
        Object obj = null;
        synchronized (receiverObjects) {
            obj = receiverObjects.get(componentName);
        }
        if (obj != null) {
            // the info depends on the flags it was made with
            List<Object> key = Arrays.asList(obj, flags);
            WeakReference<ActivityInfo> ai = activityInfoRefs.get(key);
            ActivityInfo ret = null;
            if (ai != null) {
                ret = ai.get();
            }
            if (ret != null) {
                return ret;
            }

            ret = packageData.generateActivityInfoCompat(obj, flags);
            if (ret != null) {
                buildAppInfo(ret.applicationInfo, null, 0, pluginFlags);
                if (TextUtils.isEmpty(ret.processName)) {
                    ret.processName = ret.applicationInfo.processName;
                }
                ai = new WeakReference<ActivityInfo>(ret);
                activityInfoRefs.put(key, ai);
                return ret;
            }
        }

        return null;
    }

    public ServiceInfo getServiceInfo(ComponentName componentName, int flags) {
        Object obj = null;
        synchronized (serviceObjects) {
            obj = serviceObjects.get(componentName);
        }
        if (obj != null) {
            ServiceInfo si = packageData.generateServiceInfo(obj, flags);
            if (si != null) {
                buildAppInfo(si.applicationInfo, null, 0, pluginFlags);
                if (TextUtils.isEmpty(si.processName)) {
                    si.processName = si.applicationInfo.processName;
                }
                return si;
            }
        }
        return null;
    }

    /**
     * Cached per flags value. Whether cached or fresh, the info is passed to isDexPrepared on
     * every call. With GET_META_DATA set, two metadata adjustments are written into the returned
     * object, which is also the cached one, so they persist for later callers.
     */
    public ApplicationInfo getApplicationInfo2(int flags) {
        ApplicationInfo ai;
        synchronized (applicationInfoRefs) {
            WeakReference<ApplicationInfo> ref = applicationInfoRefs.get(flags);
            ai = ref != null ? ref.get() : null;
        }
        if (ai == null) {
            ai = packageData.generateApplicationInfo(flags);
            if (ai != null) {
                buildAppInfo(ai, null, flags, pluginFlags);
                if (TextUtils.isEmpty(ai.processName)) {
                    ai.processName = ai.packageName;
                }
                synchronized (applicationInfoRefs) {
                    applicationInfoRefs.put(flags, new WeakReference<ApplicationInfo>(ai));
                }
            }
        }
        // The result is not used; the call matters for its side effect of preparing dex output and
        // recording it in preparedPackages.
        isDexPrepared(ai);
        if ((flags & PackageManager.GET_META_DATA) != 0) {
            if (ai.metaData != null) {
                // Rewrites the key only if it is already present, forcing the split-required flag
                // to false.
                if (ai.metaData.containsKey("com.android.vending.splits.required")) {
                    ai.metaData.putBoolean("com.android.vending.splits.required", false);
                }
                if (ai.metaData.containsKey("com.huawei.hms.client.appid")) {
                    // availableLoaded is forced to false only when both it and the client app id
                    // key are present.
                    if (ai.metaData.containsKey("availableLoaded")) {
                        ai.metaData.putBoolean("availableLoaded", false);
                    }
                }
            }
        }
        return ai;
    }

    public final SparseArray<WeakReference<PackageInfo>> packageInfoRef = new SparseArray<WeakReference<PackageInfo>>();

    /**
     * Cached under the caller's original flags while generation uses the widened flags, so two
     * flag sets that differ only in the added bits get separate cache entries.
     */
    public PackageInfo getPackageInfo2(int flags) {
        PackageInfo pi = null;
        synchronized (packageInfoRef) {
            WeakReference<PackageInfo> ref = packageInfoRef.get(flags);
            pi = ref != null ? ref.get() : null;
        }
        if (pi == null) {
            // also match direct-boot aware and unaware components
            int newFlags = flags | 0x80000 | 0x40000;
            pi = packageData.generatePackageInfo(newFlags, getSharedLibraries());
            if (pi != null) {
                pi = fillPackageInfo(pi, newFlags);
                synchronized (packageInfoRef) {
                    packageInfoRef.put(flags, new WeakReference<PackageInfo>(pi));
                }
            }
        }
        return pi;
    }

    /**
     * Completion used when parseMode is 2, where host is the host application's own info. Fills
     * missing source paths from apkFile, copies split names, shared libraries and ABI fields from
     * the host, and moves data directories under the plugin's package name.
     */
    private ApplicationInfo completeAppInfoLegacy(ApplicationInfo ai, ApplicationInfo host, int flags, int useId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && host != null) {
            AppInfoFields.splitNames.set(ai, AppInfoFields.splitNames.get(host));
        }

        if (ai.sourceDir == null) {
            // When apkFile is a directory the APK inside it is taken as base.apk, so a path ending
            // in "/plug" becomes ".../plug/base.apk".
            if (new File(apkFile.getPath()).isDirectory()) {
                ai.sourceDir = apkFile.getPath() + "/base.apk";
            } else {
                ai.sourceDir = apkFile.getPath();
            }
        }

        if (ai.publicSourceDir == null) {
            if (new File(apkFile.getPath()).isDirectory()) {
                ai.publicSourceDir = apkFile.getPath() + "/base.apk";
            } else {
                ai.publicSourceDir = apkFile.getPath();
            }
        }


        if ((flags & PackageManager.GET_SHARED_LIBRARY_FILES) != 0) {
            if (host != null) {
                ai.sharedLibraryFiles = host.sharedLibraryFiles;
            }
        }

        // On API 31 and above the hidden sharedLibraryInfos field is copied by reflection when the
        // host has one; any failure is logged and skipped.
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (host != null) {
                    final Field sharedLibraryInfosField = host.getClass().getDeclaredField("sharedLibraryInfos");
                    sharedLibraryInfosField.setAccessible(true);
                    final Object sharedLibraryInfos = sharedLibraryInfosField.get(host);
                    if (sharedLibraryInfos != null) {
                        sharedLibraryInfosField.set(ai, sharedLibraryInfos);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("", e, "PluginPackageParser");
        }

        // Derived by text replacement on the host data dir: host "host.app" with dir
        // "/data/user/0/host.app" and plugin "plug.app" gives "/data/user/0/plug.app"; every
        // occurrence of the host name in the path is replaced.
        ai.dataDir = context.getApplicationInfo().dataDir.replace(context.getPackageName(), ai.packageName);

        // Both scan paths are pointed at the rewritten data directory through the AppInfoFields
        // accessors.
        AppInfoFields.scanSourceDir.set(ai, ai.dataDir);
        AppInfoFields.scanPublicSourceDir.set(ai, ai.dataDir);

        if (TextUtils.isEmpty(ai.processName)) {
            ai.processName = ai.packageName;
        }

        // The plugin runs under the host's uid, whatever the parsed info held.
        ai.uid = hostPackageInfo.applicationInfo.uid;

        if (ai.nativeLibraryDir == null) {
            // Only filled when the parsed info has no native library dir; the per-user location
            // comes from UserFiles.
            ai.nativeLibraryDir = com.dralerio.droidplugin.core.UserFiles.getNativeLibraryDir(context, useId, ai.packageName);
        }

        host = context.getApplicationInfo();
        if (host != null) {
            // ABI values are copied even when null, overwriting the parsed ones; completeAppInfo
            // instead copies only non-null values.
            String primaryAbi = AppInfoFields.primaryCpuAbi.get(host);
            String secondaryAbi = AppInfoFields.secondaryCpuAbi.get(host);
            AppInfoFields.primaryCpuAbi.set(ai, primaryAbi);
            AppInfoFields.secondaryCpuAbi.set(ai, secondaryAbi);
        }

        host = context.getApplicationInfo();
        // Each protected data dir is set only when the host has that field set: device-protected
        // points at the path from getDeviceProtectedDir, credential-protected at the already
        // rewritten dataDir.
        if (AppInfoFields.deviceProtectedDataDir.get(host) != null) {
            AppInfoFields.deviceProtectedDataDir.set(ai, getDeviceProtectedDir(ai.packageName));
        }

        if (AppInfoFields.credentialProtectedDataDir.get(host) != null) {
            AppInfoFields.credentialProtectedDataDir.set(ai, ai.dataDir);
        }
        return ai;
    }

    /**
     * Completion for every mode except 2. Here host is the plugin's own installed record from
     * getPluginAppInfo, null when the plugin is not installed, so split paths, shared libraries,
     * ABIs and the native library location come from the system's copy of the same package when it
     * exists. It then picks a data directory from the native library path, pins uid to the host's
     * and clamps targetSdkVersion.
     */
    private ApplicationInfo completeAppInfo(ApplicationInfo ai, ApplicationInfo host, int flags, int useId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && host != null) {
            AppInfoFields.splitNames.set(ai, AppInfoFields.splitNames.get(host));
        }

        if (host != null) {
            // With a record present, split paths are overwritten unconditionally, even by null
            // arrays.
            ai.splitPublicSourceDirs = host.splitPublicSourceDirs;
            ai.splitSourceDirs = host.splitSourceDirs;
        }

        if (ai.sourceDir == null) {
            ai.sourceDir = apkFile.getPath();
        }

        if (ai.publicSourceDir == null) {
            ai.publicSourceDir = apkFile.getPath();
        }

        if ((flags & PackageManager.GET_SHARED_LIBRARY_FILES) != 0) {
            if (host != null) {
                ai.sharedLibraryFiles = host.sharedLibraryFiles;
            }
        }

        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (host != null) {
                    final Field sharedLibraryInfosField = host.getClass().getDeclaredField("sharedLibraryInfos");
                    sharedLibraryInfosField.setAccessible(true);
                    final Object sharedLibraryInfos = sharedLibraryInfosField.get(host);
                    if (sharedLibraryInfos != null) {
                        sharedLibraryInfosField.set(ai, sharedLibraryInfos);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("", e, "PluginPackageParser");
        }

        // Runs after the reflective copy above, so on API 31 and above it can replace the
        // sharedLibraryInfos just copied.
        fixSharedLibraries(ai, host);

        int sdkLevel = Build.VERSION.SDK_INT;

        // With no parsed native dir: no installed record gives the per-user dir from UserFiles;
        // standalone mode with no split APK carrying .so files reuses the installed
        // nativeLibraryDir; any other case also uses the per-user dir.
        if (ai.nativeLibraryDir == null) {
            if (host != null) {
                if (parseMode == 1) {
                    if (hasSplitNativeLib(host)) {
                        ai.nativeLibraryDir = com.dralerio.droidplugin.core.UserFiles.getNativeLibraryDir(context, useId, ai.packageName);
                    } else {
                        ai.nativeLibraryDir = host.nativeLibraryDir;
                    }
                } else {
                    ai.nativeLibraryDir = com.dralerio.droidplugin.core.UserFiles.getNativeLibraryDir(context, useId, ai.packageName);
                }
            } else {
                ai.nativeLibraryDir = com.dralerio.droidplugin.core.UserFiles.getNativeLibraryDir(context, useId, ai.packageName);
            }
        }

        // Three path tests against one resolved path string, tried in order, decide the data
        // directory; the final else uses the same host-path substitution as the legacy method.
        if (com.dralerio.droidplugin.utils.AbiUtils.isUnder(ai.nativeLibraryDir,
                com.dralerio.droidplugin.utils.Strings.resolve(""))) {
            // On API 27 or lower, when MSDocker.is64BitApp is false and
            // AppFilter.isSignatureAMatch accepts the package, the per-user data dir is reached
            // through a symlink under the cache dir; package "plug.app" with useId 0 gives
            // "<cache>/plug.app0dataDir".
            if (sdkLevel <= Build.VERSION_CODES.O_MR1 && !MSDocker.is64BitApp && AppFilter.isSignatureAMatch(ai.packageName)) {
                String srcDir = com.dralerio.droidplugin.core.UserFiles.getDataDir(context, useId, ai.packageName);
                final String dataDir = context.getCacheDir().getAbsolutePath() + File.separator + ai.packageName + useId + "dataDir";
                // The symlink is created before dataDir is switched to its path.
                NativeHookFactory.nativeSymlink(srcDir, dataDir, false);
                ai.dataDir = dataDir;
            } else {
                ai.dataDir = context.getApplicationInfo().dataDir.replace(context.getPackageName(), ai.packageName);
            }
        } else if (com.dralerio.droidplugin.utils.AbiUtils.contains(ai.nativeLibraryDir,
                com.dralerio.droidplugin.utils.Strings.resolve(""))) {
            final String srcDir = com.dralerio.droidplugin.core.UserFiles.getDataDir(context, useId, ai.packageName);
            final String dataDir = context.getCacheDir().getAbsolutePath() + File.separator + ai.packageName + useId + "dataDir";
            NativeHookFactory.nativeSymlink(srcDir, dataDir, false);
            ai.dataDir = dataDir;
        } else if (com.dralerio.droidplugin.utils.AbiUtils.endsWith(ai.nativeLibraryDir,
                com.dralerio.droidplugin.utils.Strings.resolve(""))) {
            // This branch uses the per-user data directory directly, with no symlink.
            String srcDir = com.dralerio.droidplugin.core.UserFiles.getDataDir(context, useId, ai.packageName);
            ai.dataDir = srcDir;
        } else {
            ai.dataDir = context.getApplicationInfo().dataDir.replace(context.getPackageName(), ai.packageName);
        }

        if (TextUtils.isEmpty(ai.processName)) {
            ai.processName = ai.packageName;
        }

        ai.uid = hostPackageInfo.applicationInfo.uid;

        if (host != null) {
            // ABI values are copied only when non-null and errors are ignored, leaving the parsed
            // values in place.
            try {
                String primaryAbi = AppInfoFields.primaryCpuAbi.get(host);
                String secondaryAbi = AppInfoFields.secondaryCpuAbi.get(host);
                if (primaryAbi != null) {
                    AppInfoFields.primaryCpuAbi.set(ai, primaryAbi);
                }
                if (secondaryAbi != null) {
                    AppInfoFields.secondaryCpuAbi.set(ai, secondaryAbi);
                }
            } catch (Exception ex) {

            }
        }

        try {
            if (host != null) {
                // When the installed record has a secondary native dir, the plugin's own primary
                // nativeLibraryDir is written into that field, not the record's value.
                String secondNativeLibDir = (String) AppInfoFields.secondaryNativeLibraryDir.get(host);
                if (secondNativeLibDir != null) {
                    AppInfoFields.secondaryNativeLibraryDir.set(ai, ai.nativeLibraryDir);
                }
            }
        } catch (Exception ex) {

        }

        // As in the legacy method, each protected dir is set only when the source info carries
        // that field; the credential one follows the dataDir chosen above.
        if (AppInfoFields.deviceProtectedDataDir.get(host) != null) {
            AppInfoFields.deviceProtectedDataDir.set(ai, getDeviceProtectedDir(ai.packageName));
        }

        if (AppInfoFields.credentialProtectedDataDir.get(host) != null) {
            AppInfoFields.credentialProtectedDataDir.set(ai, ai.dataDir);
        }

        // never target a newer API level than the host
        if (ai.targetSdkVersion > hostPackageInfo.applicationInfo.targetSdkVersion) {
            ai.targetSdkVersion = hostPackageInfo.applicationInfo.targetSdkVersion;
        }
        return ai;
    }

    /**
     * 对特定apk做sharedlibrary的适配
     */
    private void fixSharedLibraries(ApplicationInfo ai, ApplicationInfo host) {
        // Acts only for one hard-coded package name and only when RomUtils reports a matching ROM;
        // otherwise it returns without changes.
        if (!TextUtils.equals(ai.packageName, "com.tencent.mm")) {
            return;
        }

        if (!com.dralerio.droidplugin.utils.RomUtils.isHuawei()) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (host != null) {
                    // On API 31 and above the host's sharedLibraryInfos object is treated as a
                    // list of path strings; matching entries are removed through its iterator,
                    // which edits the list the host object holds, and the filtered list is set on
                    // ai only when something remains.
                    final Field sharedLibraryInfosField = host.getClass().getDeclaredField("sharedLibraryInfos");
                    sharedLibraryInfosField.setAccessible(true);
                    final Object object = sharedLibraryInfosField.get(host);
                    if (object != null &&
                            object instanceof List) {
                        List<String> sharedLibraryInfos = (List<String>) object;
                        // 去除掉easygo依赖
                        final Iterator<String> iterator = sharedLibraryInfos.iterator();
                        while (iterator.hasNext()) {
                            String path = iterator.next();
                            if (path.contains("HwEasyGo/HwEasyGo.apk")) {
                                iterator.remove();
                            }
                        }

                        if (!sharedLibraryInfos.isEmpty()) {
                            sharedLibraryInfosField.set(ai, sharedLibraryInfos);
                        }
                    }
                }
            } else {

                // Below API 31 a filtered copy of host.sharedLibraryFiles is built; if it ends up
                // empty, ai keeps its current value rather than getting an empty array. Exceptions
                // in either branch are dropped.
                List<String> sharedLibraryFiles = new ArrayList<String>();
                if (host != null) {
                    if (host.sharedLibraryFiles != null) {
                        sharedLibraryFiles = new ArrayList<String>();
                        for (String file : host.sharedLibraryFiles) {
                            if (file.contains("HwEasyGo/HwEasyGo.apk")) {
                                continue;
                            }
                            sharedLibraryFiles.add(file);
                        }
                    }
                }

                if (!sharedLibraryFiles.isEmpty()) {
                    ai.sharedLibraryFiles = sharedLibraryFiles.toArray(new String[sharedLibraryFiles.size()]);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Completes a generated PackageInfo: gids come from the host, signing data may be replaced
     * with the installed package's, and the embedded ApplicationInfo goes through buildAppInfo.
     */
    private PackageInfo fillPackageInfo(PackageInfo pi, int flags) {
        pi.gids = hostPackageInfo.gids;

        // The flags here are the widened ones from getPackageInfo2. Signatures are copied only in
        // standalone mode from the system's record of the plugin; if that lookup fails the parsed
        // signatures remain. GET_SIGNATURES wins, so with both bits set the signing-certificate
        // branch is skipped.
        if ((flags & PackageManager.GET_SIGNATURES) != 0) {
            if (parseMode == 1) {
                try {
                    PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    if (pkgInfo != null && pkgInfo.signatures != null) {
                        pi.signatures = new Signature[pkgInfo.signatures.length];
                        System.arraycopy(pkgInfo.signatures, 0, pi.signatures, 0, pkgInfo.signatures.length);
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        } else if ((flags & PackageManager.GET_SIGNING_CERTIFICATES) != 0 && parseMode == 1) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);

                // The installed signingInfo object is copied by reflection; any failure, including
                // a missing package, is swallowed.
                Field signingInfoField = pkgInfo.getClass().getDeclaredField("signingInfo");
                if (signingInfoField != null) {
                    signingInfoField.setAccessible(true);
                    Object signingInfo = signingInfoField.get(pkgInfo);
                    if (signingInfo != null) {
                        signingInfoField.set(pi, signingInfo);
                    }
                }
            } catch (Exception e) {

            }
        }

        // Both completion paths mutate pi.applicationInfo in place, so the return value is not
        // needed.
        buildAppInfo(pi.applicationInfo, null, 0, pluginFlags);
        return pi;
    }

    // true if any split APK of the given app carries a lib/**.so entry
    private boolean hasSplitNativeLib(ApplicationInfo ai) {
        String[] splitSourceDirs = ai.splitSourceDirs;
        if (splitSourceDirs != null && splitSourceDirs.length != 0) {
            // Empty entries are skipped and the first split carrying a native library ends the
            // scan.
            for (String splitSourceDir : splitSourceDirs) {
                if (!TextUtils.isEmpty(splitSourceDir) && hasNativeLibs(splitSourceDir)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasNativeLibs(String apkPath) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                String name = ze.getName();
                // Entries containing "../", outside the lib/ prefix, or that are directories never
                // count: "lib/arm64-v8a/libx.so" returns true while "assets/lib/x.so" does not.
                if (name.contains("../") || !name.startsWith("lib/") || ze.isDirectory()) {
                    continue;
                }
                if (name.endsWith(".so")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Unreadable or missing archives are reported as having no native libraries.
            e.printStackTrace();
            return false;
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Linear search over all receivers for one whose class name equals actInfo.name; returns the
     * stored filter list, not a copy, for the first match in ComponentName order, or null.
     */
    public List<IntentFilter> findReceiverFilters(ActivityInfo actInfo) {
        synchronized (receiverFilters) {
            for (ComponentName componentName : receiverFilters.keySet()) {
                ActivityInfo info = receiverInfos.get(componentName);
                if (info != null && TextUtils.equals(actInfo.name, info.name)) {
                    return receiverFilters.get(componentName);
                }
            }
            return null;
        }
    }

    public void setSignatures(Signature[] signatures) {
        // Null arrays are ignored; the signatures go to the shared cached PackageParser, so other
        // instances for the same APK see them too.
        if (signatures != null) {
            packageData.setSignatures(signatures);
        }
    }

    /**
     * Checks in order the memo map, an existing oatdex.zip in the plugin dex dir, and finally
     * prepareDex; the first two return early. The outcome is stored per package name, false
     * included, so prepareDex runs once per package until clearPluginDex clears the entry. The
     * lock is released between steps, so two threads may both reach prepareDex.
     */
    public boolean isDexPrepared(ApplicationInfo ai) {
        synchronized (preparedPackages) {
            if (preparedPackages.containsKey(ai.packageName)) {
                return preparedPackages.get(ai.packageName).booleanValue();
            }
        }

        // getPluginDexDir ends with a slash, so the file name is appended directly, giving
        // ".../Plugin/dex/plug.app/oatdex.zip".
        final String dest = getPluginDexDir(this.context, ai.packageName) + "oatdex.zip";
        if (new File(dest).exists()) {
            synchronized (preparedPackages) {
                preparedPackages.put(ai.packageName, true);
                return true;
            }
        }

        boolean prepared = prepareDex(ai);

        synchronized (preparedPackages) {
            preparedPackages.put(ai.packageName, prepared);
            return prepared;
        }
    }

    /**
     * Deletes the direct children of the plugin dex dir and then the dir itself, then forgets the
     * memo so the next isDexPrepared starts over; a non-empty subdirectory would not be removed by
     * these plain deletes.
     */
    public static void clearPluginDex(Context context, String packageName) {
        final String dir = getPluginDexDir(context, packageName);
        final File dirFile = new File(dir);
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                final File[] files = dirFile.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
            dirFile.delete();
        }
        synchronized (preparedPackages) {
            preparedPackages.remove(packageName);
        }
    }

    public static String getPluginDexDir(Context context, String pkg) {
        // Host "host.app" and pkg "plug.app" give "/data/data/host.app/Plugin/dex/plug.app/".
        return String.format("/data/data/%s/%s/%s/%s/", context.getPackageName(), "Plugin", "dex", pkg);
    }

    public String getOatZipPath(String pkg) {
        // The same directory as getPluginDexDir plus the archive name that prepareDex writes.
        return String.format("/data/data/%s/%s/%s/%s/%s", context.getPackageName(), "Plugin", "dex", pkg, "oatdex.zip");
    }

    public String getOdexPath(String pkg) {
        // The same directory plus the odex name that prepareDex creates as the dex2oat output.
        return String.format("/data/data/%s/%s/%s/%s/%s", context.getPackageName(), "Plugin", "dex", pkg, "oatdex.odex");
    }

    private String getDeviceProtectedDir(String pkgName) {
        // Host "host.app" and package "plug.app" give
        // "/data/user_de/0/host.app/Plugin/plug.app/data/plug.app/"; the user number is fixed at
        // 0.
        return String.format("/data/user_de/0/%s/%s/data/%s/", context.getPackageName() + "/Plugin", pkgName, pkgName);
    }


    /**
     * Builds a dex archive for a package whose APK has no classes.dex, from its prebuilt 64-bit
     * oat output, and starts dex2oat on it. Returns true only once that process has been launched;
     * every failed precondition returns false.
     */
    private boolean prepareDex(final ApplicationInfo ai) {
        // Never runs on API 29 or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }

        // Continues only for packages listed in ExcludedPackages or whose sourceDir starts with
        // /system.
        if (!(ExcludedPackages.packageNames.contains(ai.packageName) || ai.sourceDir.startsWith("/system"))) {
            return false;
        }

        synchronized (preparedPackages) {
            // A package already present in the memo is not prepared again.
            if (preparedPackages.containsKey(ai.packageName)) {
                return false;
            }
        }

        if (!com.dralerio.droidplugin.client.AbiDetector.supports64Bit()) {
            return false;
        }

        if (ai.publicSourceDir == null) {
            return false;
        }

        String abi = com.dralerio.droidplugin.client.AbiDetector.getAbi();
        if (abi == null) {
            return false;
        }

        // The ABI string must contain x86 or arm; x86 is checked first, so a string containing
        // both counts as x86.
        final boolean isX86 = abi.contains("x86");
        final boolean isArm = abi.contains("arm");
        if (!isX86 && !isArm) {
            return false;
        }

        String oatPrefix = null;
        if (isX86) {
            oatPrefix = StringHelper.concat("oat/", "x86/");
        } else if (isArm) {
            oatPrefix = StringHelper.concat("oat/", "arm/");
        }

        String publicSourceDir = ai.publicSourceDir;

        File apkFile = new File(publicSourceDir);

        // "base.apk" gives "base.odex"; the same name is used for both the 32-bit and 64-bit
        // lookups.
        String oatFileName = apkFile.getName().replace(".apk", ".odex");
        if (!apkFile.exists()) {
            return false;
        }

        final File file = new File(apkFile.getParent(), StringHelper.concat(oatPrefix, oatFileName));
        // If 32-bit oat output already sits next to the APK, such as "<apk
        // dir>/oat/arm/base.odex", nothing is prepared.
        if (file.exists()) {
            return false;
        }

        ZipFile zf = null;
        boolean hasClassesDex = false;
        try {
            zf = new ZipFile(ai.publicSourceDir);
            Enumeration<?> e = zf.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();
                if (ze.isDirectory()) {
                    continue;
                }
                String name = ze.getName();
                // Only the top-level classes.dex entry counts; an APK holding classes2.dex alone
                // would still be prepared.
                if ("classes.dex".equals(name)) {
                    hasClassesDex = true;
                    break;
                }
            }
        } catch (IOException e) {
            // an unreadable APK is treated as having no classes.dex
        } catch (Throwable e) {
            // Any other throwable during the scan returns false.
            return false;
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                }
            }
        }

        if (hasClassesDex) {
            return false;
        } else {
            if (isX86) {
                // With no classes.dex the 64-bit counterpart is required, such as "<apk
                // dir>/oat/arm64/base.odex"; without it the method returns false.
                oatPrefix = StringHelper.concat("oat/", "x86_64/");
            } else if (isArm) {
                oatPrefix = StringHelper.concat("oat/", "arm64/");
            }
            final File file2 = new File(apkFile.getParent(), StringHelper.concat(oatPrefix, oatFileName));
            if (!file2.exists()) {
                return false;
            }
            //复制到目录
            final File f = new File(getPluginDexDir(this.context, ai.packageName));
            // Existing plain files in the target dir are deleted first, so stale dex files are not
            // packed into the new archive.
            if (!f.exists()) {
                f.mkdirs();
            } else {
                final File[] fs = f.listFiles();
                if (fs != null) {
                    for (File f1 : fs) {
                        if (f1.isFile()) {
                            f1.delete();
                        }
                    }
                }
            }
            if (!FileCopier.copy(file2, f)) {
                return false;
            }
            // pack the extracted dex files into classes.dex, classes2.dex, ...
            try {
                // Every .dex file in the directory, in listFiles order, becomes one entry: idx 0
                // gives classes.dex, idx 1 gives classes2.dex, idx 2 gives classes3.dex. An
                // IOException while writing is ignored and the method goes on to dex2oat.
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(getPluginDexDir(this.context, ai.packageName), "oatdex.zip")));
                File[] fs = f.listFiles();
                byte[] by = new byte[1024];
                int c;
                int idx = 0;
                for (File k : fs) {
                    if (k.getName().endsWith(".dex")) {
                        out.putNextEntry(new ZipEntry("classes" + (idx > 0 ? idx + 1 : "") + ".dex"));
                        InputStream in = new FileInputStream(k);
                        while ((c = in.read(by)) > -1) {
                            out.write(by, 0, c);
                        }
                        in.close();
                        out.closeEntry();
                        idx++;
                    }
                }
                out.close();
            } catch (IOException e) {
                //ignore
            }
            File zipfile = new File(f, "oatdex.zip");
            File oatFile = new File(f, "oatdex.odex");
            // dex2oat reads the archive and writes oatdex.odex in the same directory, with
            // compiler filter verify-none.
            String command = String.format("dex2oat --dex-file=%1$s --oat-file=%2$s --compiler-filter=verify-none",
                    zipfile.getAbsolutePath(),
                    oatFile.getAbsolutePath());
            try {
                // createNewFile returns false when the odex already exists; the exception thrown
                // then is caught, and the method returns false.
                boolean success = oatFile.createNewFile();
                if (!success) {
                    throw new UnsupportedOperationException("can't pre create odex file");
                }
                // exec only starts the process; true is returned without waiting for dex2oat to
                // finish or checking its exit status.
                Runtime.getRuntime().exec(command);
                return true;
            } catch (Exception e) {
                //ignore
            }
        }
        return false;
    }

    /**
     * Orders the component map keys by ComponentName.compareTo, that is by package name then class
     * name; a key of any other type fails with ClassCastException.
     */
    public static class ComponentComparator implements Comparator {
        private ComponentComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareComponents((ComponentName) o1, (ComponentName) o2);
        }

        public int compareComponents(ComponentName lhs, ComponentName rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Natural String order for permission and permission group names, so TreeMap treats equal
     * strings as the same key.
     */
    public static class PermissionNameComparator implements Comparator {
        private PermissionNameComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((String) o1, (String) o2);
        }

        public int compareNames(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

}
