package lanrovex;

import android.content.IntentFilter;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;

import java.util.List;

/**
 * Fields of the framework's PackageParser classes that PackageParser reads a parsed APK from.
 */
public class ReflectCacheLegacy {

    public static class Package {
        public static final Class<?> Class = ActivityThreadRef.find("android.content.pm.PackageParser$Package");
        public static final FieldAccessor<String> packageName = new FieldAccessor<>(Class, "packageName");
        public static final FieldAccessor<List> activities = new FieldAccessor<>(Class, "activities");
        public static final FieldAccessor<List> receivers = new FieldAccessor<>(Class, "receivers");
        public static final FieldAccessor<List> providers = new FieldAccessor<>(Class, "providers");
        public static final FieldAccessor<List> services = new FieldAccessor<>(Class, "services");
        public static final FieldAccessor<List> permissions = new FieldAccessor<>(Class, "permissions");
        public static final FieldAccessor<List> permissionGroups = new FieldAccessor<>(Class, "permissionGroups");
        public static final FieldAccessor<List<String>> requestedPermissions = new FieldAccessor<>(Class, "requestedPermissions");
        public static final FieldAccessor<Signature[]> mSignatures = new FieldAccessor<>(Class, "mSignatures");
    }

    /**
     * From API 28 the same Package class; its signatures moved to mSigningDetails, which
     * setSignatures leaves alone there.
     */
    public static class PackageApi28 extends Package {
    }

    public static class Component {
        public static final Class<?> Class = ActivityThreadRef.find("android.content.pm.PackageParser$Component");
        public static final FieldAccessor<String> className = new FieldAccessor<>(Class, "className");
        public static final FieldAccessor<List<IntentFilter>> intents = new FieldAccessor<>(Class, "intents");
    }

    public static class Permission {
        public static final Class<?> Class = ActivityThreadRef.find("android.content.pm.PackageParser$Permission");
        public static final FieldAccessor<PermissionInfo> info = new FieldAccessor<>(Class, "info");
    }

    public static class PermissionGroup {
        public static final Class<?> Class = ActivityThreadRef.find("android.content.pm.PackageParser$PermissionGroup");
        public static final FieldAccessor<PermissionGroupInfo> info = new FieldAccessor<>(Class, "info");
    }
}
