package app.core;

import android.app.AppOpsManager;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ROM's permission guide, as AuthGuide drives it: RomConfigFactory creates the handler for the
 * ROM it detects and stores whether detectVersions found the ROM's settings apps adapted; then the
 * handler fills the scene tables, answers each auth code's status and opens its settings page.
 * Auth codes (scenes): 11 auto-start, 12 background, 24 usage access, 26 shortcuts, 27
 * notification access, 28 notifications. Statuses: 1 on, 2 off, 3 unknown, 4 and 5 set on and off
 * by the user, 6 not supported.
 */
public abstract class RomBase {
    /** Runtime permission and its group per auth code, for the permission request page. */
    public static Map<Integer, String> permNames = new HashMap<>();
    public static Map<Integer, String> permGroups = new HashMap<>();
    /** A settings action that a guide entry gives for an auth code. */
    public static Map<Integer, String> sceneActions = new HashMap<>();

    public boolean adapted;

    public boolean isRomAdapted() {
        return adapted;
    }

    public abstract boolean hasGuideSetting(int sceneId);

    public abstract boolean canOpenSettingsPage(int sceneId);

    public abstract String getSettingsVersion();

    public abstract int getPermissionState(int sceneId);

    public abstract boolean startAuthGuide(int sceneId);

    public abstract Boolean needsAuthGuide();

    public abstract void initPermissionTables(List<AuthGuideEntry> entries);

    public abstract int getPermissionType(int sceneId);

    public abstract boolean detectVersions();

    public abstract int getVersionCode();

    public abstract String getRomName();

    public abstract boolean isAllowedOnRom(int sceneId);

    public abstract void release();

    public boolean canOpenDataUsageSetting() {
        return resolves(settingsIntent(24));
    }

    public boolean canOpenNotificationSetting() {
        return resolves(settingsIntent(27));
    }

    /** The live status of a code that has a settings page: 6 when the page is missing. */
    public int queryPermissionState(int sceneId) {
        Intent intent = settingsIntent(sceneId);
        if (intent == null || !resolves(intent)) {
            return 6;
        }
        boolean on;
        if (sceneId == 24) {
            on = AppOpsHelper.checkOp(GuideConfig.context, AppOpsManager.OPSTR_GET_USAGE_STATS);
        } else if (sceneId == 27) {
            on = DeviceUtils.isNotificationListenerEnabled(GuideConfig.context, GuideConfig.packageName);
        } else {
            return 3;
        }
        return on ? 1 : 2;
    }

    /** Opens the code's settings page with the tip over it; false when it cannot be opened. */
    public boolean startGuideWithTip(int sceneId, String tip) {
        try {
            Intent intent = settingsIntent(sceneId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GuideConfig.context.startActivity(intent);
            GuideConfig.floatTip.show(2, sceneId, tip);
            return true;
        } catch (Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            return false;
        }
    }

    private static Intent settingsIntent(int sceneId) {
        String action = sceneActions.get(sceneId);
        if (TextUtils.isEmpty(action)) {
            if (sceneId == 24) {
                action = Settings.ACTION_USAGE_ACCESS_SETTINGS;
            } else if (sceneId == 27) {
                action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;
            } else {
                return null;
            }
        }
        return new Intent(action);
    }

    private static boolean resolves(Intent intent) {
        return intent != null && GuideConfig.context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
