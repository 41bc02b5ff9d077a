package lanrovex;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Package lists of the engine's support for apps that run on several devices: the packages whose
 * app ops a clone is refused (none by default).
 */
public class MultiDeviceSupport {
    public static final List<String> restrictedPackages = new ArrayList<>();
    /** Packages whose broadcasts and notification views pass to the clones as they are (none by default). */
    public static final List<String> whitePackages = new ArrayList<>();
    /** Google's apps and its service packages, which PackagePlatformParser's GooglePlatform groups (none by default). */
    public static final List<String> googlePackages = new ArrayList<>();
    public static final List<String> googleServicePackages = new ArrayList<>();

    public static boolean isAllowedPackage(String packageName) {
        return whitePackages.contains(packageName);
    }

    public static boolean isAllowedIntent(Intent intent) {
        return intent != null && isAllowedPackage(intent.getPackage());
    }
}
