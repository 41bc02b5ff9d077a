package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The ROM checkers' base (the generic RomPermissionChecker and the Koobee one): a RomBase whose
 * codes can also be given a version range, which makes the code's status detected live.
 */
public abstract class RomCheckerBase extends RomBase {
    public static Map<Integer, String> versionRanges = new HashMap<>();
}
