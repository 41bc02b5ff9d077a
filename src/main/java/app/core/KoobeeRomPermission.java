/*
 * Implements the ROM checker for two related ROM variants. detectVersions reads the ROM name and
 * version and sets romCode to 902 or 901, or turns support off. On the 902 path it also stores the
 * live status of permissions 24 and 27. initPermissionTables then rebuilds the shared SceneIdUtils.sceneSupport
 * and sceneTypes, applies caller-supplied rule entries whose romCode matches, and seeds stored
 * statuses. getPermissionState, canOpenSettingsPage, getPermissionType and startAuthGuide all read those maps.
 * detectVersions must therefore run before initPermissionTables, because the default guide types and the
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

    public static final String TAG = GuideConfig.logTag;
    /**
     * Starts at -1, so no rule entry matches until detectVersions assigns 901 or 902. On the
     * path that turns support off, the value is left unchanged.
     */
    public static int romCode = -1;
    public static boolean isKoobeeRom = false;
    public String romName;
    public String romVersion;
    /**
     * This is what detectVersions returns. It is cleared when the version check fails, or when
     * both status probes on the 902 path return 6.
     */
    public boolean permissionEnabled = true;

    @Override
    public Boolean needsAuthGuide() {
        // Always false, whatever detection found.
        return false;
    }

    @Override
    public boolean canOpenSettingsPage(int permission) {
        try {
            PackageManager pm = GuideConfig.context.getPackageManager();
            Intent intent = new Intent();

            // Permissions 24 and 27 defer to the base-class checks. The other branches only pick
            // an activity, which is resolved after the chain.
            if (permission == 24) {
                return super.canOpenDataUsageSetting();
            } else if (permission == 27) {
                return super.canOpenNotificationSetting();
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
            } else if (SceneIdUtils.sceneSupport.containsKey(permission) && SceneIdUtils.sceneSupport.get(permission) != -1 && SceneIdUtils.getAuthState(permission) != 6) {
                intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.PermissionControlPageActivity");
            }
            // Returns true only when a component was chosen and PackageManager can resolve it, so
            // a device without that activity gives false.
            if (intent.getComponent() != null && pm.resolveActivity(intent, 0) != null) {
                return true;
            }
        } catch (Exception e) {
            if (GuideConfig.debug) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }
            return false;
        }
        return false;
    }

    @Override
    public int getVersionCode() {
        return romCode;
    }

    @Override
    public String getRomName() {
        return romName;
    }

    @Override
    public String getSettingsVersion() {
        return romVersion;
    }

    @Override
    public boolean isAllowedOnRom(int permission) {
        return permission == 66 || permission == 71;
    }

    @Override
    public boolean hasGuideSetting(int permission) {
        // Any key counts, whatever its value, so the answer is only meaningful after initPermissionTables has
        // filled the map.
        return SceneIdUtils.sceneTypes.containsKey(permission);
    }

    @Override
    public boolean detectVersions() {
        // Pair is used raw, so both elements are cast to String here.
        Pair pair = DeviceUtils.getRomNameAndVersion();
        romName = (String) pair.first;
        romVersion = (String) pair.second;
        isKoobeeRom = DeviceUtils.isKoobeeRom();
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
        if (GuideConfig.debug) {
            SceneIdUtils.logInfo(TAG, "subver " + romVersion);
        }
        // Support is disabled only when both probes return 6. Both results are stored either way,
        // and the seeding in initPermissionTables keeps them because they are no longer 0.
        if (isKoobeeRom) {
            int usageStatus = super.queryPermissionState(24);
            int notificationStatus = super.queryPermissionState(27);
            if (usageStatus == 6 && notificationStatus == 6) {
                permissionEnabled = false;
            }
            SceneIdUtils.setAuthState(24, usageStatus);
            SceneIdUtils.setAuthState(27, notificationStatus);
        }
        return permissionEnabled;
    }

    @Override
    public int getPermissionState(int permission) {
        // Starts from the stored status and replaces it only for permissions probed live. Every
        // other id returns the stored value unchanged.
        int result = SceneIdUtils.getAuthState(permission);
        if (isKoobeeRom) {
            if (permission == 24 || permission == 27 || permission == 66 || permission == 71) {
                result = super.queryPermissionState(permission);
                AuthPrefs.recordAuthChange(permission, result);
            }
        } else {
            // A single probe serves both 43 and 44, so checking either one refreshes both cache
            // entries with the same result.
            if (permission == 44 || permission == 43) {
                result = super.queryPermissionState(permission);
                AuthPrefs.recordAuthChange(43, result);
                AuthPrefs.recordAuthChange(44, result);
            } else if (permission == 24 || permission == 27) {
                result = super.queryPermissionState(permission);
                AuthPrefs.recordAuthChange(permission, result);
            } else if (permission == 28) {
                // A live result of 3 is not cached and falls through to the stored status. Any
                // other result is cached and returned at once.
                int state = super.queryPermissionState(permission);
                if (state != 3) {
                    AuthPrefs.recordAuthChange(permission, state);
                    return state;
                }
            } else if (permission == 11 || permission == 12 || permission == 5) {
                // 不处理
            } else if (SceneIdUtils.sceneSupport.containsKey(permission)) {
                // Unboxes the map value. Entries that initPermissionTables registered as -1 skip the setting
                // read and keep their stored status.
                int modId = SceneIdUtils.sceneSupport.get(permission);
                if (modId != -1) {
                    int value = -1;
                    try {
                        // One global setting drives every remaining supported id: 0 becomes status
                        // 1 and 1 becomes status 8. If the setting is missing, value stays -1,
                        // nothing matches, and the stored status is returned.
                        value = Settings.System.getInt(GuideConfig.context.getContentResolver(), "permission_control_state");
                    } catch (Settings.SettingNotFoundException ignored) {
                    }
                    if (value == 0) {
                        result = 1;
                        AuthPrefs.recordAuthChange(permission, 1);
                    } else if (value == 1) {
                        result = 8;
                        AuthPrefs.recordAuthChange(permission, 8);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean startAuthGuide(int permission) {
        boolean result = false;
        SceneIdUtils.logInfo(TAG, "KoobeeRom.startAuthGuide()");
        try {
            // Each launching case adds FLAG_ACTIVITY_NEW_TASK because the activity is started from
            // the application context rather than an activity. A floating tip named by a string
            // key is then shown.
            switch (permission) {
                case 24:
                    result = super.startGuideWithTip(permission, "authguide_float_tip_koobee_usage");
                    break;
                case 27:
                    result = super.startGuideWithTip(permission, "authguide_float_tip_koobee_notification");
                    break;
                case 28:
                    openAppDetailsWithTip(permission, "authguide_float_tip_koobee_allow_notification");
                    result = true;
                    break;
                case 12:
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.android.purebackground", "com.android.purebackground.PureBackgroundSettingsActivity");
                    GuideConfig.context.startActivity(intent);
                    GuideConfig.floatTip.show(2, permission, "authguide_float_tip_koobee_background_activity");
                    result = true;
                    break;
                case 11:
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.AutoBootAppManageActivity");
                    GuideConfig.context.startActivity(intent);
                    GuideConfig.floatTip.show(2, 11, "authguide_float_tip_koobee_autostart");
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
                    // Permissions whose stored status is 6 (the value initPermissionTables gives to -1
                    // entries) get no guide, and the method returns false.
                    if (SceneIdUtils.getAuthState(permission) != 6) {
                        intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.PermissionControlPageActivity");
                        GuideConfig.context.startActivity(intent);
                        GuideConfig.floatTip.show(2, permission, "authguide_float_tip_koobee_normal_auth");
                        result = true;
                    }
                    break;
            }
        } catch (Exception e) {
            SceneIdUtils.logError(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Passes this app's package name as the "package" extra, starts the activity, then shows the
     * tip. Exceptions are not caught here; in startAuthGuide the caller's catch handles them.
     */
    public final void openAppDetailsWithTip(int permissionType, String tipKey) {
        Intent intent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", GuideConfig.packageName);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, permissionType, tipKey);
    }

    @Override
    public int getPermissionType(int permission) {
        // Returns the guide type set by initPermissionTables, or 3 when there is no entry. With the default
        // 902 mapping, 24 and 27 are the only ids in 1..83 that fall back to 3, unless rule
        // entries add them.
        if (SceneIdUtils.sceneTypes.containsKey(permission)) {
            return SceneIdUtils.sceneTypes.get(permission);
        }
        return 3;
    }

    @Override
    public void initPermissionTables(List<AuthGuideEntry> entries) {
        // Both maps are replaced with new instances on every call, so repeated calls rebuild them
        // from scratch instead of accumulating entries.
        SceneIdUtils.sceneSupport = new HashMap<>();
        SceneIdUtils.sceneTypes = new HashMap<>();
        // Other methods test only for -1; any other value counts as supported. Only the ids listed
        // here are visited by the status seeding at the end.
        SceneIdUtils.sceneSupport.put(1, 1);
        SceneIdUtils.sceneSupport.put(2, 1);
        SceneIdUtils.sceneSupport.put(3, 1);
        SceneIdUtils.sceneSupport.put(4, 1);
        SceneIdUtils.sceneSupport.put(5, 1);
        SceneIdUtils.sceneSupport.put(6, -1);
        SceneIdUtils.sceneSupport.put(7, -1);
        SceneIdUtils.sceneSupport.put(8, -1);
        SceneIdUtils.sceneSupport.put(9, 1);
        SceneIdUtils.sceneSupport.put(10, -1);
        SceneIdUtils.sceneSupport.put(11, 1);
        SceneIdUtils.sceneSupport.put(12, 1);
        SceneIdUtils.sceneSupport.put(13, 1);
        SceneIdUtils.sceneSupport.put(14, 1);
        SceneIdUtils.sceneSupport.put(15, -1);
        SceneIdUtils.sceneSupport.put(16, 1);
        SceneIdUtils.sceneSupport.put(17, 1);
        SceneIdUtils.sceneSupport.put(18, 1);
        SceneIdUtils.sceneSupport.put(19, 1);
        SceneIdUtils.sceneSupport.put(20, 1);
        SceneIdUtils.sceneSupport.put(21, 1);
        SceneIdUtils.sceneSupport.put(22, 1);
        SceneIdUtils.sceneSupport.put(23, 1);
        SceneIdUtils.sceneSupport.put(24, 1);
        SceneIdUtils.sceneSupport.put(25, -1);
        SceneIdUtils.sceneSupport.put(26, -1);
        SceneIdUtils.sceneSupport.put(27, 1);
        SceneIdUtils.sceneSupport.put(28, 1);
        SceneIdUtils.sceneSupport.put(43, 1);
        SceneIdUtils.sceneSupport.put(44, 1);
        SceneIdUtils.sceneSupport.put(82, -1);
        SceneIdUtils.sceneSupport.put(83, -1);

        // On the 902 path every id from 1 to 83 except 24 and 27 gets guide type 4, including ids
        // that are absent from supportMap. On the other path only the listed ids get type 5 or 8.
        if (isKoobeeRom) {
            for (int i = 1; i <= 83; i++) {
                if (i != 27 && i != 24) {
                    SceneIdUtils.sceneTypes.put(i, 4);
                }
            }
        } else {
            SceneIdUtils.sceneTypes.put(11, 5);
            SceneIdUtils.sceneTypes.put(12, 5);
            SceneIdUtils.sceneTypes.put(5, 5);
            SceneIdUtils.sceneTypes.put(28, 5);
            SceneIdUtils.sceneTypes.put(1, 8);
            SceneIdUtils.sceneTypes.put(2, 8);
            SceneIdUtils.sceneTypes.put(3, 8);
            SceneIdUtils.sceneTypes.put(4, 8);
            SceneIdUtils.sceneTypes.put(9, 8);
            SceneIdUtils.sceneTypes.put(13, 8);
            SceneIdUtils.sceneTypes.put(14, 8);
            SceneIdUtils.sceneTypes.put(16, 8);
            SceneIdUtils.sceneTypes.put(17, 8);
            SceneIdUtils.sceneTypes.put(18, 8);
            SceneIdUtils.sceneTypes.put(19, 8);
            SceneIdUtils.sceneTypes.put(20, 8);
            SceneIdUtils.sceneTypes.put(21, 8);
            SceneIdUtils.sceneTypes.put(22, 8);
            SceneIdUtils.sceneTypes.put(23, 8);
        }
        // Entries for other ROM codes are skipped. Matching rules overwrite the defaults, and when
        // several entries match, later ones win for the same permission.
        if (entries != null) {
            for (AuthGuideEntry entry : entries) {
                if (entry.romId == romCode) {
                    for (Map.Entry<Integer, Integer> entry1 : entry.permissionTypes.entrySet()) {
                        int permission = entry1.getKey();
                        int state = entry1.getValue();
                        SceneIdUtils.sceneTypes.put(permission, state);
                    }
                }
            }
        }
        // Ids marked -1 are forced to status 6 on every call. Supported ids move only from 0 to 3,
        // so statuses already set elsewhere are kept. Example: id 9 with status 0 becomes 3, and
        // id 6 becomes 6 whatever it held before.
        for (Map.Entry<Integer, Integer> entry : SceneIdUtils.sceneSupport.entrySet()) {
            int permission = entry.getKey();
            if (entry.getValue() == -1) {
                SceneIdUtils.setAuthState(permission, 6);
            } else if (SceneIdUtils.getAuthState(permission) == 0) {
                SceneIdUtils.setAuthState(permission, 3);
            }
        }

    }

    @Override
    public void release() {

    }
}
