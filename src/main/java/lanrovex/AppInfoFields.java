package lanrovex;

import android.content.pm.ApplicationInfo;

/**
 * Hidden fields of ApplicationInfo that a clone's ApplicationInfo takes over from the host's.
 */
public class AppInfoFields {
    public static final FieldAccessor<String[]> splitNames = new FieldAccessor<>(ApplicationInfo.class, "splitNames");
    public static final FieldAccessor<String> primaryCpuAbi = new FieldAccessor<>(ApplicationInfo.class, "primaryCpuAbi");
    public static final FieldAccessor<String> secondaryCpuAbi = new FieldAccessor<>(ApplicationInfo.class, "secondaryCpuAbi");
    public static final FieldAccessor<String> scanSourceDir = new FieldAccessor<>(ApplicationInfo.class, "scanSourceDir");
    public static final FieldAccessor<String> scanPublicSourceDir = new FieldAccessor<>(ApplicationInfo.class, "scanPublicSourceDir");
    public static final FieldAccessor<String> secondaryNativeLibraryDir = new FieldAccessor<>(ApplicationInfo.class, "secondaryNativeLibraryDir");
    public static final FieldAccessor<String> deviceProtectedDataDir = new FieldAccessor<>(ApplicationInfo.class, "deviceProtectedDataDir");
    public static final FieldAccessor<String> credentialProtectedDataDir = new FieldAccessor<>(ApplicationInfo.class, "credentialProtectedDataDir");
}
