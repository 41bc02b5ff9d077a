/*
 * Base for parsing an APK through the platform's hidden PackageParser by reflection. create
 * selects a subclass by SDK level and, once, caches the host package's gids in static fields. In
 * the shown subclasses, parse fills parser and pkg, then super.parse records packageName. The
 * accessors read fields and component lists from pkg through ReflectCacheLegacy, using the Package
 * table below SDK 28 and PackageApi28 otherwise, so parse must run first. Subclasses supply
 * certificate collection and the generate methods that turn parsed objects into framework info
 * objects.
 */
package lanrovex;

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

import java.io.File;
import java.util.List;

/**
 * PackageParser 定义为抽象类，便于兼容不同的 Android SDK
 */
public abstract class PackageParser {

    /**
     * Parsed package object; null until parse runs.
     */
    public Object pkg;

    /**
     * Platform parser instance created in parse and reused by collectCertificates.
     */
    public Object parser;

    public final File apkFile;

    public String packageName;

    /**
     * Set after the first create with a non-null context even if the gids lookup failed, so the
     * lookup is never retried.
     */
    public static boolean initialized;

    /**
     * Group ids of the host package, passed by subclasses to generatePackageInfo; stays null if
     * the lookup failed.
     */
    public static int[] gids;

    public PackageParser(File apkFile) {
        this.apkFile = apkFile;
    }

    public static PackageParser create(Context context, File apkFile) {
        if (!initialized && context != null) {
            try {
                gids = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS).gids;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            initialized = true;
        }
        // SDK 33 and up -> PackageParserApi33, 28 to 32 -> PackageParserApi28, otherwise
        // PackageParserLegacyDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new PackageParserApi33(apkFile);
        } else if (Build.VERSION.SDK_INT >= 28) {
            return new PackageParserApi28(apkFile);
        } else {
            return new PackageParserLegacyDefault(apkFile);
        }
    }

    public abstract void collectCertificates(int i);

    /**
     * Returns whatever list the reflected field holds, possibly null; every list getter below
     * follows the same SDK 28 split.
     */
    public List getServices() {
        if (Build.VERSION.SDK_INT < 28) {
            return ReflectCacheLegacy.Package.services.get(pkg);
        }
        return ReflectCacheLegacy.PackageApi28.services.get(pkg);
    }

    public List getProviders() {
        if (Build.VERSION.SDK_INT < 28) {
            return ReflectCacheLegacy.Package.providers.get(pkg);
        }
        return ReflectCacheLegacy.PackageApi28.providers.get(pkg);
    }

    public List getPermissions() {
        if (Build.VERSION.SDK_INT < 28) {
            return ReflectCacheLegacy.Package.permissions.get(pkg);
        }
        return ReflectCacheLegacy.PackageApi28.permissions.get(pkg);
    }

    public List getPermissionGroups() {
        if (Build.VERSION.SDK_INT < 28) {
            return ReflectCacheLegacy.Package.permissionGroups.get(pkg);
        }
        return ReflectCacheLegacy.PackageApi28.permissionGroups.get(pkg);
    }

    public List<String> getRequestedPermissions() {
        if (Build.VERSION.SDK_INT < 28) {
            return ReflectCacheLegacy.Package.requestedPermissions.get(pkg);
        }
        return ReflectCacheLegacy.PackageApi28.requestedPermissions.get(pkg);
    }

    public List getReceivers() {
        if (Build.VERSION.SDK_INT < 28) {
            return ReflectCacheLegacy.Package.receivers.get(pkg);
        }
        return ReflectCacheLegacy.PackageApi28.receivers.get(pkg);
    }

    public String getPackageName() {
        if (Build.VERSION.SDK_INT < 28) {
            return ReflectCacheLegacy.Package.packageName.get(pkg);
        }
        return ReflectCacheLegacy.PackageApi28.packageName.get(pkg);
    }

    public Object getPackageObject() {
        return pkg;
    }

    public static PermissionGroupInfo getPermissionGroupInfo(Object object) {
        return ReflectCacheLegacy.PermissionGroup.info.get(object);
    }

    public static PermissionInfo getPermissionInfo(Object object) {
        return ReflectCacheLegacy.Permission.info.get(object);
    }

    public List getActivities() {
        if (Build.VERSION.SDK_INT < 28) {
            return ReflectCacheLegacy.Package.activities.get(pkg);
        }
        return ReflectCacheLegacy.PackageApi28.activities.get(pkg);
    }

    /**
     * Only writes below SDK 28; on newer levels the call does nothing.
     */
    public void setSignatures(Signature[] signatures) {
        if (Build.VERSION.SDK_INT < 28) {
            ReflectCacheLegacy.Package.mSignatures.set(pkg, signatures);
        }
    }

    public String getClassName(Object object) {
        return ReflectCacheLegacy.Component.className.get(object);
    }

    public List<IntentFilter> getIntentFilters(Object object) {
        return ReflectCacheLegacy.Component.intents.get(object);
    }

    public abstract ActivityInfo generateActivityInfo(Object o, int i);

    public abstract PackageInfo generatePackageInfo(int i, List<String> list);

    public abstract ActivityInfo generateActivityInfoCompat(Object o, int i);

    public abstract ServiceInfo generateServiceInfo(Object o, int i);

    public abstract ApplicationInfo generateApplicationInfo(int i);

    public abstract ProviderInfo generateProviderInfo(Object o, int i);

    /**
     * Only records the name; overrides must set pkg before calling this.
     */
    public void parse(int i) {
        packageName = getPackageName();
    }
}
