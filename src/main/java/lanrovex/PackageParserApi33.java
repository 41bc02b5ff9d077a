package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.pkg.FrameworkPackageUserState;
import android.os.UserHandle;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * The framework's PackageParser from API 33 on, where each generate call takes a
 * FrameworkPackageUserState and the user id.
 */
public class PackageParserApi33 extends PackageParser {
    public final int userId = UserHandle.myUserId();

    public PackageParserApi33(File apkFile) {
        super(apkFile);
    }

    @Override
    public void parse(int flags) {
        android.content.pm.PackageParser framework = new android.content.pm.PackageParser();
        parser = framework;
        try {
            pkg = framework.parsePackage(apkFile, flags);
        } catch (android.content.pm.PackageParser.PackageParserException e) {
            throw new IllegalArgumentException("can't parse " + apkFile, e);
        }
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        try {
            android.content.pm.PackageParser.collectCertificates((android.content.pm.PackageParser.Package) pkg, false);
        } catch (android.content.pm.PackageParser.PackageParserException e) {
            throw new IllegalArgumentException("no certificates in " + apkFile, e);
        }
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activity, int flags) {
        return android.content.pm.PackageParser.generateActivityInfo((android.content.pm.PackageParser.Activity) activity,
                flags, FrameworkPackageUserState.DEFAULT, userId);
    }

    @Override
    public ActivityInfo generateActivityInfoCompat(Object receiver, int flags) {
        return generateActivityInfo(receiver, flags);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object service, int flags) {
        return android.content.pm.PackageParser.generateServiceInfo((android.content.pm.PackageParser.Service) service,
                flags, FrameworkPackageUserState.DEFAULT, userId);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object provider, int flags) {
        return android.content.pm.PackageParser.generateProviderInfo((android.content.pm.PackageParser.Provider) provider,
                flags, FrameworkPackageUserState.DEFAULT, userId);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        return android.content.pm.PackageParser.generateApplicationInfo((android.content.pm.PackageParser.Package) pkg,
                flags, FrameworkPackageUserState.DEFAULT, userId);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        long lastModified = apkFile.lastModified();
        return android.content.pm.PackageParser.generatePackageInfo((android.content.pm.PackageParser.Package) pkg,
                gids, flags, lastModified, lastModified, new HashSet<>(grantedPermissions), FrameworkPackageUserState.DEFAULT, userId);
    }
}
