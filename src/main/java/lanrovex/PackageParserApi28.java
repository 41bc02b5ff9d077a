package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;

/**
 * The framework's PackageParser from API 28 to 32, where each generate call takes a
 * PackageUserState and the user id. Those signatures are gone from later frameworks, so they are
 * reached by reflection.
 */
public class PackageParserApi28 extends PackageParser {
    public int userId;
    public Object userState;

    public PackageParserApi28(File apkFile) {
        super(apkFile);
    }

    /**
     * Calls the framework PackageParser's method of that name whose parameters take the
     * arguments.
     */
    protected static Object call(Object target, String name, Object... args) {
        try {
            for (Method method : Class.forName("android.content.pm.PackageParser").getMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    return method.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(name + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == int.class) {
                type = Integer.class;
            } else if (type == boolean.class) {
                type = Boolean.class;
            } else if (type == long.class) {
                type = Long.class;
            }
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void parse(int flags) {
        try {
            parser = Class.forName("android.content.pm.PackageParser").newInstance();
            userState = Class.forName("android.content.pm.PackageUserState").newInstance();
            userId = (Integer) android.os.UserHandle.class.getMethod("myUserId").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        pkg = call(parser, "parsePackage", apkFile, flags);
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        call(null, "collectCertificates", pkg, false);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activity, int flags) {
        return (ActivityInfo) call(null, "generateActivityInfo", activity, flags, userState, userId);
    }

    @Override
    public ActivityInfo generateActivityInfoCompat(Object receiver, int flags) {
        return generateActivityInfo(receiver, flags);
    }

    @Override
    public ServiceInfo generateServiceInfo(Object service, int flags) {
        return (ServiceInfo) call(null, "generateServiceInfo", service, flags, userState, userId);
    }

    @Override
    public ProviderInfo generateProviderInfo(Object provider, int flags) {
        return (ProviderInfo) call(null, "generateProviderInfo", provider, flags, userState, userId);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        return (ApplicationInfo) call(null, "generateApplicationInfo", pkg, flags, userState, userId);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        long lastModified = apkFile.lastModified();
        return (PackageInfo) call(null, "generatePackageInfo", pkg, gids, flags, lastModified, lastModified,
                new HashSet<>(grantedPermissions), userState, userId);
    }
}
