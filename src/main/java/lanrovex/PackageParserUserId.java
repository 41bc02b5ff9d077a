/*
 * Parser variant, through ReflectCacheUserId, whose component generators also pass false, 1 and
 * the current user id. parse reads the user id from ProcessReflect.myUserId after parsing, so the
 * generators need parse to run first.
 */
package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageParserUserId extends PackageParser {
    /**
     * Set by parse; 0 until then.
     */
    public int userId;

    public PackageParserUserId(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        parser = ReflectCacheUserId.ctor.newInstance(apkFile.getAbsolutePath());
        pkg = ReflectCacheUserId.parsePackage.invoke(parser, apkFile, null, new DisplayMetrics(), flags);
        userId = ProcessReflect.myUserId.invoke();
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        ReflectCacheUserId.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        // Passes false and 1 but, unlike the component generators, no user id.
        return ReflectCacheUserId.generateApplicationInfo.invoke(pkg, flags, false, 1);
    }

    @Override
    public ActivityInfo generateActivityInfoCompat(Object activityObject, int flags) {
        return ReflectCacheUserId.generateActivityInfo.invoke(activityObject, flags, false, 1, userId);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object serviceObject, int flags) {
        return ReflectCacheUserId.generateServiceInfo.invoke(serviceObject, flags, false, 1, userId);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object providerObject, int flags) {
        return ReflectCacheUserId.generateProviderInfo.invoke(providerObject, flags, false, 1, userId);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        long lastModified = apkFile.lastModified();
        // Copies the granted permissions into a HashSet for the reflective signature; a null list
        // throws NullPointerException here.
        Set<String> grantedPermissionsSet = new HashSet<>(grantedPermissions);
        return ReflectCacheUserId.generatePackageInfo.invoke(pkg,
                gids, flags, lastModified, lastModified, grantedPermissionsSet);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activityObject, int flags) {
        return ReflectCacheUserId.generateActivityInfo.invoke(activityObject, flags, false, 1, userId);
    }

}
