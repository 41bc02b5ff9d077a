/*
 * Implements the ROM checker for two related ROM variants. detectRomSupport reads the ROM name and
 * version and sets romCode to 902 or 901, or turns support off. On the 902 path it also stores the
 * live status of permissions 24 and 27. loadRules then rebuilds the shared RomConfig.supportMap
 * and guideTypeMap, applies caller-supplied rule entries whose romCode matches, and seeds stored
 * statuses. resolveState, canOpenPermissionPage, getState and startAuthGuide all read those maps.
 * detectRomSupport must therefore run before loadRules, because the default guide types and the
 * rule filter depend on isKoobeeRom and romCode.
 */
package app.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permission checks and auth guides for Koobee and dido OS ROMs.
 */
public class KoobeeRomPermission extends RomCheckerBase {

    public static final String TAG = AppContext.LOG_TAG;
    /**
     * Starts at -1, so no rule entry matches until detectRomSupport assigns 901 or 902. On the
     * path that turns support off, the value is left unchanged.
     */
    public static int romCode = -1;
    public static boolean isKoobeeRom = false;
    public String romName;
    public String romVersion;
    /**
     * This is what detectRomSupport returns. It is cleared when the version check fails, or when
     * both status probes on the 902 path return 6.
     */
    public boolean permissionEnabled = true;

    @Override
    public Boolean isAvailable() {
        // Always false, whatever detection found.
        return false;
    }

    @Override
    public boolean canOpenPermissionPage(int permission) {
        try {
            PackageManager pm = AppContext.context.getPackageManager();
            Intent intent = new Intent();

            // Permissions 24 and 27 defer to the base-class checks. The other branches only pick
            // an activity, which is resolved after the chain.
            if (permission == 24) {
                return super.canOpenUsageAccessSettings();
            } else if (permission == 27) {
                return super.canOpenNotificationAccessSettings();
            } else if (permission == 11) {
                intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.AutoBootAppManageActivity");
            } else if (permission == 12) {
                intent.setClassName("com.android.purebackground", "com.android.purebackground.PureBackgroundSettingsActivity");
            } else if (permission == 28) {
                // Both 28 and 5 target the same system app-details activity.
                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            } else if (permission == 5) {
                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            } else if (permission == 82) {
                return false;
            } else if (RomConfig.supportMap.containsKey(permission) && RomConfig.supportMap.get(permission) != -1 && RomConfig.getStatus(permission) != 6) {
                intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.PermissionControlPageActivity");
            }
            // Returns true only when a component was chosen and PackageManager can resolve it, so
            // a device without that activity gives false.
            if (intent.getComponent() != null && pm.resolveActivity(intent, 0) != null) {
                return true;
            }
        } catch (Exception e) {
            if (AppContext.debug) {
                RomConfig.logError(AppContext.LOG_TAG, e.getMessage(), e);
            }
            return false;
        }
        return false;
    }

    @Override
    public int getRomCode() {
        return romCode;
    }

    @Override
    public String getRomName() {
        return romName;
    }

    @Override
    public String getRomVersion() {
        return romVersion;
    }

    @Override
    public boolean isSpecialPermission(int permission) {
        return permission == 66 || permission == 71;
    }

    @Override
    public boolean isAuthGuideSupported(int permission) {
        // Any key counts, whatever its value, so the answer is only meaningful after loadRules has
        // filled the map.
        return RomConfig.guideTypeMap.containsKey(permission);
    }

    @Override
    public boolean detectRomSupport() {
        // Pair is used raw, so both elements are cast to String here.
        Pair pair = RomDetector.getRomInfo();
        romName = (String) pair.first;
        romVersion = (String) pair.second;
        isKoobeeRom = RomDetector.isKoobeeRom();
        // The flag takes precedence, and when it is set the version string is not checked.
        // Example: the flag is false and the version is empty, so permissionEnabled becomes false
        // and romCode keeps its old value.
        if (isKoobeeRom) {
            romCode = 902;
        } else if (TextUtils.isEmpty(romVersion) || !romVersion.startsWith("dido OS 6.3")) {
            permissionEnabled = false;
        } else {
            romCode = 901;
        }
        if (AppContext.debug) {
            RomConfig.logInfo(TAG, "subver " + romVersion);
        }
        // Support is disabled only when both probes return 6. Both results are stored either way,
        // and the seeding in loadRules keeps them because they are no longer 0.
        if (isKoobeeRom) {
            int usageStatus = super.checkSystemPermission(24);
            int notificationStatus = super.checkSystemPermission(27);
            if (usageStatus == 6 && notificationStatus == 6) {
                permissionEnabled = false;
            }
            RomConfig.setStatus(24, usageStatus);
            RomConfig.setStatus(27, notificationStatus);
        }
        return permissionEnabled;
    }

    @Override
    public int resolveState(int permission) {
        // Starts from the stored status and replaces it only for permissions probed live. Every
        // other id returns the stored value unchanged.
        int result = RomConfig.getStatus(permission);
        if (isKoobeeRom) {
            if (permission == 24 || permission == 27 || permission == 66 || permission == 71) {
                result = super.checkSystemPermission(permission);
                StatusCache.put(permission, result);
            }
        } else {
            // A single probe serves both 43 and 44, so checking either one refreshes both cache
            // entries with the same result.
            if (permission == 44 || permission == 43) {
                result = super.checkSystemPermission(permission);
                StatusCache.put(43, result);
                StatusCache.put(44, result);
            } else if (permission == 24 || permission == 27) {
                result = super.checkSystemPermission(permission);
                StatusCache.put(permission, result);
            } else if (permission == 28) {
                // A live result of 3 is not cached and falls through to the stored status. Any
                // other result is cached and returned at once.
                int state = super.checkSystemPermission(permission);
                if (state != 3) {
                    StatusCache.put(permission, state);
                    return state;
                }
            } else if (permission == 11 || permission == 12 || permission == 5) {
                // 不处理
            } else if (RomConfig.supportMap.containsKey(permission)) {
                // Unboxes the map value. Entries that loadRules registered as -1 skip the setting
                // read and keep their stored status.
                int modId = RomConfig.supportMap.get(permission);
                if (modId != -1) {
                    int value = -1;
                    try {
                        // One global setting drives every remaining supported id: 0 becomes status
                        // 1 and 1 becomes status 8. If the setting is missing, value stays -1,
                        // nothing matches, and the stored status is returned.
                        value = Settings.System.getInt(AppContext.context.getContentResolver(), "permission_control_state");
                    } catch (Settings.SettingNotFoundException ignored) {
                    }
                    if (value == 0) {
                        result = 1;
                        StatusCache.put(permission, 1);
                    } else if (value == 1) {
                        result = 8;
                        StatusCache.put(permission, 8);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean startAuthGuide(int permission) {
        boolean result = false;
        RomConfig.logInfo(TAG, "KoobeeRom.startAuthGuide()");
        try {
            // Each launching case adds FLAG_ACTIVITY_NEW_TASK because the activity is started from
            // the application context rather than an activity. A floating tip named by a string
            // key is then shown.
            switch (permission) {
                case 24:
                    result = super.openSystemSettingsGuide(permission, "authguide_float_tip_koobee_usage");
                    break;
                case 27:
                    result = super.openSystemSettingsGuide(permission, "authguide_float_tip_koobee_notification");
                    break;
                case 28:
                    openAppDetailsWithTip(permission, "authguide_float_tip_koobee_allow_notification");
                    result = true;
                    break;
                case 12:
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.android.purebackground", "com.android.purebackground.PureBackgroundSettingsActivity");
                    AppContext.context.startActivity(intent);
                    AppContext.floatTip.show(2, permission, "authguide_float_tip_koobee_background_activity");
                    result = true;
                    break;
                case 11:
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.AutoBootAppManageActivity");
                    AppContext.context.startActivity(intent);
                    AppContext.floatTip.show(2, 11, "authguide_float_tip_koobee_autostart");
                    result = true;
                    break;
                case 5:
                    openAppDetailsWithTip(permission, "authguide_float_tip_koobee_float_windows");
                    result = true;
                    break;
                // Permissions 43 and 44 open nothing but still report success.
                case 43:
                case 44:
                    result = true;
                    break;
                default:
                    // Permissions whose stored status is 6 (the value loadRules gives to -1
                    // entries) get no guide, and the method returns false.
                    if (RomConfig.getStatus(permission) != 6) {
                        intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.PermissionControlPageActivity");
                        AppContext.context.startActivity(intent);
                        AppContext.floatTip.show(2, permission, "authguide_float_tip_koobee_normal_auth");
                        result = true;
                    }
                    break;
            }
        } catch (Exception e) {
            RomConfig.logError(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Passes this app's package name as the "package" extra, starts the activity, then shows the
     * tip. Exceptions are not caught here; in startAuthGuide the caller's catch handles them.
     */
    public final void openAppDetailsWithTip(int permissionType, String tipKey) {
        Intent intent = ErrorMessages.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", AppContext.packageName);
        AppContext.context.startActivity(intent);
        AppContext.floatTip.show(2, permissionType, tipKey);
    }

    @Override
    public int getState(int permission) {
        // Returns the guide type set by loadRules, or 3 when there is no entry. With the default
        // 902 mapping, 24 and 27 are the only ids in 1..83 that fall back to 3, unless rule
        // entries add them.
        if (RomConfig.guideTypeMap.containsKey(permission)) {
            return RomConfig.guideTypeMap.get(permission);
        }
        return 3;
    }

    @Override
    public void loadRules(List<RuleEntry> entries) {
        // Both maps are replaced with new instances on every call, so repeated calls rebuild them
        // from scratch instead of accumulating entries.
        RomConfig.supportMap = new HashMap<>();
        RomConfig.guideTypeMap = new HashMap<>();
        // Other methods test only for -1; any other value counts as supported. Only the ids listed
        // here are visited by the status seeding at the end.
        RomConfig.supportMap.put(1, 1);
        RomConfig.supportMap.put(2, 1);
        RomConfig.supportMap.put(3, 1);
        RomConfig.supportMap.put(4, 1);
        RomConfig.supportMap.put(5, 1);
        RomConfig.supportMap.put(6, -1);
        RomConfig.supportMap.put(7, -1);
        RomConfig.supportMap.put(8, -1);
        RomConfig.supportMap.put(9, 1);
        RomConfig.supportMap.put(10, -1);
        RomConfig.supportMap.put(11, 1);
        RomConfig.supportMap.put(12, 1);
        RomConfig.supportMap.put(13, 1);
        RomConfig.supportMap.put(14, 1);
        RomConfig.supportMap.put(15, -1);
        RomConfig.supportMap.put(16, 1);
        RomConfig.supportMap.put(17, 1);
        RomConfig.supportMap.put(18, 1);
        RomConfig.supportMap.put(19, 1);
        RomConfig.supportMap.put(20, 1);
        RomConfig.supportMap.put(21, 1);
        RomConfig.supportMap.put(22, 1);
        RomConfig.supportMap.put(23, 1);
        RomConfig.supportMap.put(24, 1);
        RomConfig.supportMap.put(25, -1);
        RomConfig.supportMap.put(26, -1);
        RomConfig.supportMap.put(27, 1);
        RomConfig.supportMap.put(28, 1);
        RomConfig.supportMap.put(43, 1);
        RomConfig.supportMap.put(44, 1);
        RomConfig.supportMap.put(82, -1);
        RomConfig.supportMap.put(83, -1);

        // On the 902 path every id from 1 to 83 except 24 and 27 gets guide type 4, including ids
        // that are absent from supportMap. On the other path only the listed ids get type 5 or 8.
        if (isKoobeeRom) {
            for (int i = 1; i <= 83; i++) {
                if (i != 27 && i != 24) {
                    RomConfig.guideTypeMap.put(i, 4);
                }
            }
        } else {
            RomConfig.guideTypeMap.put(11, 5);
            RomConfig.guideTypeMap.put(12, 5);
            RomConfig.guideTypeMap.put(5, 5);
            RomConfig.guideTypeMap.put(28, 5);
            RomConfig.guideTypeMap.put(1, 8);
            RomConfig.guideTypeMap.put(2, 8);
            RomConfig.guideTypeMap.put(3, 8);
            RomConfig.guideTypeMap.put(4, 8);
            RomConfig.guideTypeMap.put(9, 8);
            RomConfig.guideTypeMap.put(13, 8);
            RomConfig.guideTypeMap.put(14, 8);
            RomConfig.guideTypeMap.put(16, 8);
            RomConfig.guideTypeMap.put(17, 8);
            RomConfig.guideTypeMap.put(18, 8);
            RomConfig.guideTypeMap.put(19, 8);
            RomConfig.guideTypeMap.put(20, 8);
            RomConfig.guideTypeMap.put(21, 8);
            RomConfig.guideTypeMap.put(22, 8);
            RomConfig.guideTypeMap.put(23, 8);
        }
        // Entries for other ROM codes are skipped. Matching rules overwrite the defaults, and when
        // several entries match, later ones win for the same permission.
        if (entries != null) {
            for (RuleEntry entry : entries) {
                if (entry.romCode == romCode) {
                    for (Map.Entry<Integer, Integer> entry1 : entry.rules.entrySet()) {
                        int permission = entry1.getKey();
                        int state = entry1.getValue();
                        RomConfig.guideTypeMap.put(permission, state);
                    }
                }
            }
        }
        // Ids marked -1 are forced to status 6 on every call. Supported ids move only from 0 to 3,
        // so statuses already set elsewhere are kept. Example: id 9 with status 0 becomes 3, and
        // id 6 becomes 6 whatever it held before.
        for (Map.Entry<Integer, Integer> entry : RomConfig.supportMap.entrySet()) {
            int permission = entry.getKey();
            if (entry.getValue() == -1) {
                RomConfig.setStatus(permission, 6);
            } else if (RomConfig.getStatus(permission) == 0) {
                RomConfig.setStatus(permission, 3);
            }
        }

    }

    @Override
    public void reset() {

    }
}
