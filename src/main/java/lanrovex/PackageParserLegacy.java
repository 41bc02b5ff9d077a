/*
 * Parser for the platform signatures that take no user arguments, through ReflectCacheLegacy.
 * parse builds the platform parser from the APK path and parses with a new DisplayMetrics and the
 * caller's flags; every other method forwards pkg or a component object plus flags to the cached
 * reflective member.
 */
package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

public class PackageParserLegacy extends PackageParser {

    public PackageParserLegacy(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        parser = ReflectCacheLegacy.ctor.newInstance(apkFile.getAbsolutePath());
        // The second argument is passed to parsePackage as null.
        pkg = ReflectCacheLegacy.parsePackage.invoke(parser, apkFile, null, new DisplayMetrics(), flags);
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        ReflectCacheLegacy.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        return ReflectCacheLegacy.generateApplicationInfo.invoke(pkg, flags);
    }

    @Override
    public ActivityInfo generateActivityInfoCompat(Object activityObject, int flags) {
        return ReflectCacheLegacy.generateActivityInfo.invoke(activityObject, flags);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object serviceObject, int flags) {
        return ReflectCacheLegacy.generateServiceInfo.invoke(serviceObject, flags);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object providerObject, int flags) {
        return ReflectCacheLegacy.generateProviderInfo.invoke(providerObject, flags);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        // The APK's modification time is passed for both timestamp arguments.
        long lastModified = apkFile.lastModified();
        return ReflectCacheLegacy.generatePackageInfo.invoke(pkg,
                gids, flags, lastModified, lastModified);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activityObject, int flags) {
        // Same call as generateActivityInfoCompat.
        return ReflectCacheLegacy.generateActivityInfo.invoke(activityObject, flags);
    }

}
