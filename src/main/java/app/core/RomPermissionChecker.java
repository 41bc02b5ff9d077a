/*
 * Acts as the generic permission checker: it detects the status of permissions 24 and 27,
 * publishes them through SceneIdUtils, and answers per-permission questions from rule tables kept in
 * SceneIdUtils. detectVersions sets the shared static romId to 1 and stores the two detected statuses.
 * initPermissionTables then rebuilds the default and override tables, copying only rule entries whose romId
 * matches, so it must follow detectVersions for entries tagged 1 to apply. getPermissionState re-detects
 * statuses on demand and records them with AuthPrefs.
 */
package app.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RomPermissionChecker extends RomCheckerBase {

    /**
     * Shared by all instances and stays -1 until initStatus runs, so loadRules ignores rule
     * entries tagged with romId 1 before that.
     */
    public static int romId = -1;
    /**
     * Statuses of permissions 24 and 27; both start at 6 and are replaced by initStatus.
     */
    public int usageStatus = 6;
    public int notifyStatus = 6;
    public boolean enabled = true;

    @Override
    public int getPermissionType(int permId) {
        if (SceneIdUtils.sceneTypes.containsKey(permId)) {
            return SceneIdUtils.sceneTypes.get(permId);
        }
        return (3);
    }

    @Override
    public boolean hasGuideSetting(int permId) {
        return (SceneIdUtils.sceneTypes.containsKey(permId));
    }

    @Override
    public boolean canOpenSettingsPage(int permId) {
        try {
            final PackageManager pm = GuideConfig.context.getPackageManager();
            final Intent intent = new Intent();
            if (permId == 24) {
                return super.canOpenDataUsageSetting();
            } else if(permId == 27) {
                return super.canOpenNotificationSetting();
            } else {
                if (intent.getComponent() != null && pm.resolveActivity(intent, 0) != null) {
                    return true;
                }
            }
        } catch (final Exception e) {
            if (GuideConfig.debug) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }
        }
        return (false);
    }

    @Override
    public boolean detectVersions() {
        romId = 1;
        usageStatus = super.queryPermissionState(24);
        notifyStatus = super.queryPermissionState(27);

        // The checker counts as disabled only when both statuses are 6; for instance usage 6 with
        // notification 3 keeps enabled true.
        if ((usageStatus == 6) && (notifyStatus == 6)) {
            enabled = false;
        }
        SceneIdUtils.setAuthState(24, usageStatus);
        SceneIdUtils.setAuthState(27, notifyStatus);

        return (enabled);
    }

    @Override
    public String getRomName() {
        return ("CommonRom");
    }

    @Override
    public String getSettingsVersion() {
        return "1.0";
    }

    @Override
    public int getVersionCode() {
        return romId;
    }

    @Override
    public boolean isAllowedOnRom(int permId) {
        return true;
    }

    @Override
    public void initPermissionTables(List<AuthGuideEntry> ruleEntries) {
        SceneIdUtils.sceneSupport = new HashMap<Integer, Integer>();
        SceneIdUtils.sceneTypes = new HashMap<Integer, Integer>();

        SceneIdUtils.sceneSupport.put(1, -1);
        SceneIdUtils.sceneSupport.put(2, -1);
        SceneIdUtils.sceneSupport.put(3, -1);
        SceneIdUtils.sceneSupport.put(4, -1);
        SceneIdUtils.sceneSupport.put(5, -1);
        SceneIdUtils.sceneSupport.put(6, -1);
        SceneIdUtils.sceneSupport.put(7, -1);
        SceneIdUtils.sceneSupport.put(8, -1);
        SceneIdUtils.sceneSupport.put(9, -1);
        SceneIdUtils.sceneSupport.put(10, -1);
        SceneIdUtils.sceneSupport.put(11, -1);
        SceneIdUtils.sceneSupport.put(12, -1);
        SceneIdUtils.sceneSupport.put(13, -1);
        SceneIdUtils.sceneSupport.put(14, -1);
        SceneIdUtils.sceneSupport.put(15, -1);
        SceneIdUtils.sceneSupport.put(16, -1);
        SceneIdUtils.sceneSupport.put(17, -1);
        SceneIdUtils.sceneSupport.put(18, -1);
        SceneIdUtils.sceneSupport.put(19, -1);
        SceneIdUtils.sceneSupport.put(20, -1);
        SceneIdUtils.sceneSupport.put(21, -1);
        SceneIdUtils.sceneSupport.put(22, -1);
        SceneIdUtils.sceneSupport.put(23, -1);
        SceneIdUtils.sceneSupport.put(24, 1);
        SceneIdUtils.sceneSupport.put(25, -1);
        SceneIdUtils.sceneSupport.put(26, -1);
        SceneIdUtils.sceneSupport.put(27, 1);
        SceneIdUtils.sceneSupport.put(28, -1);
        SceneIdUtils.sceneSupport.put(43, -1);
        SceneIdUtils.sceneSupport.put(44, -1);
        SceneIdUtils.sceneSupport.put(82, -1);
        SceneIdUtils.sceneSupport.put(83, -1);
        // A null list leaves the override table empty, so getStatusCode then returns 3 for every
        // permission.
        if (ruleEntries == null) {
            // do nothing
        } else {
            for (final AuthGuideEntry e : ruleEntries) {
                if (e.romId == romId) {
                    // A later matching entry overwrites an earlier code for the same permission,
                    // since every code goes into the same map.
                    for (final Map.Entry<Integer, Integer> entry : e.permissionTypes.entrySet()) {
                        final int i = entry.getKey();
                        final int code = entry.getValue();
                        SceneIdUtils.sceneTypes.put(i, code);
                    }
                }
            }
        }
        // Permissions whose default is -1 are forced to status 6; permissions 24 and 27 keep any
        // saved status and are moved to 3 only when the saved value is 0.
        for (final Map.Entry<Integer, Integer> entry : SceneIdUtils.sceneSupport.entrySet()) {
            final int id = entry.getKey();
            final int i = entry.getValue();
            if (i == -1) {
                SceneIdUtils.setAuthState(id, 6);
            } else {
                final int curStatus = SceneIdUtils.getAuthState(id);
                if (curStatus == 0) {
                    SceneIdUtils.setAuthState(id, 3);
                }
            }
        }
    }

    @Override
    public boolean startAuthGuide(int permId) {
        // Only 24 and 27 have guide tips, each passing the name of its tip to showGuideTip; every
        // other permission returns false.
        switch (permId) {
            case 24: {
                return super.startGuideWithTip(permId, "authguide_float_tip_meizu_usage");
            }
            case 27: {
                return super.startGuideWithTip(permId, "authguide_float_tip_meizu_notification");
            }
            default: {
                return (false);
            }
        }
    }

    @Override
    public int getPermissionState(int permId) {
        int romVer = Build.VERSION.SDK_INT;
        String verRange = (String) RomCheckerBase.versionRanges.get(permId);
        int status = 6;

        // A non-empty version range for the permission makes it re-detected and cached; without
        // one, only 24 and 27 are detected and any other permission reports 6. TextUtils.isEmpty
        // treats a missing (null) range like an empty one.
        if (!TextUtils.isEmpty(verRange)) {
            //We have configurated the version range
            status = super.queryPermissionState(permId);
            AuthPrefs.recordAuthChange(permId, status);
        } else {
            switch (permId) {
                case 24:
                case 27: {
                    status = super.queryPermissionState(permId);
                    AuthPrefs.recordAuthChange(permId, status);
                    break;
                }
            }
        }
        return (status);
    }

    @Override
    public Boolean needsAuthGuide() {
        return (false);
    }

    @Override
    public void release() {

    }
}
