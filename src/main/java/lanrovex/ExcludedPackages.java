package lanrovex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages that the engine treats apart. The first commit names none of their members, so the
 * sets start empty.
 */
public class ExcludedPackages {
    /** Never asked to end when stubs run short. */
    public static final Set<String> PROTECTED_PACKAGES = Collections.synchronizedSet(new HashSet<String>());
    /** Hidden from the user: left out of counts and of broadcasts that rebuild. */
    public static final Set<String> HIDDEN_PACKAGES = Collections.synchronizedSet(new HashSet<String>());
    /** Get no boot broadcast. */
    public static final Set<String> blockedPackages = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> restrictedPackages = Collections.synchronizedSet(new HashSet<String>());
    /** System apps whose odex is prepared as dex for their clone. */
    public static final Set<String> packageNames = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isHidden(String packageName, int userId) {
        return HIDDEN_PACKAGES.contains(packageName);
    }
}
