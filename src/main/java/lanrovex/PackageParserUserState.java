/*
 * Parser variant, through ReflectCacheUserState, that passes a user state object and the user id
 * to every generate call. parse creates the state with CallbackReflect.ctor and derives the user
 * id from the process uid through UserIdReflect.getUserId; all generate methods depend on these
 * fields, so parse must run first.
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

public class PackageParserUserState extends PackageParser {
    public int userId;
    /**
     * Created anew on each parse with a no-argument constructor; null before parse.
     */
    public Object userState;

    public PackageParserUserState(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        parser = ReflectCacheUserState.ctor.newInstance(apkFile.getAbsolutePath());
        pkg = ReflectCacheUserState.parsePackage.invoke(parser, apkFile, null, new DisplayMetrics(), flags);
        userState = CallbackReflect.ctor.newInstance();
        // User id is derived from this process's uid, not from the APK.
        userId = UserIdReflect.getUserId.invoke(android.os.Process.myUid());
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        ReflectCacheUserState.collectCertificates.invoke(parser, pkg, flags);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        return ReflectCacheUserState.generateApplicationInfo.invoke(pkg, flags, userState);
    }

    @Override
    public ActivityInfo generateActivityInfoCompat(Object activityObject, int flags) {
        return ReflectCacheUserState.generateActivityInfo.invoke(activityObject, flags, userState, userId);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object serviceObject, int flags) {
        return ReflectCacheUserState.generateServiceInfo.invoke(serviceObject, flags, userState, userId);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object providerObject, int flags) {
        return ReflectCacheUserState.generateProviderInfo.invoke(providerObject, flags, userState, userId);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        long lastModified = apkFile.lastModified();
        // Same null rule as the list copy in the other variants; the set and userState fill the
        // last two arguments.
        Set<String> grantedPermissionsSet = new HashSet<>(grantedPermissions);
        return ReflectCacheUserState.generatePackageInfo.invoke(pkg,
                gids, flags, lastModified, lastModified, grantedPermissionsSet, userState);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activityObject, int flags) {
        return ReflectCacheUserState.generateActivityInfo.invoke(activityObject, flags, userState, userId);
    }

}
