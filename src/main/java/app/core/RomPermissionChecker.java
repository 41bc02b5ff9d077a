/*
 * Acts as the generic permission checker: it detects the status of permissions 24 and 27,
 * publishes them through RomConfig, and answers per-permission questions from rule tables kept in
 * RomConfig. initStatus sets the shared static romId to 1 and stores the two detected statuses.
 * loadRules then rebuilds the default and override tables, copying only rule entries whose romId
 * matches, so it must follow initStatus for entries tagged 1 to apply. getStatus re-detects
 * statuses on demand and caches them in StatusCache.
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
    public int getStatusCode(int permId) {
        if (RomConfig.ruleCodes.containsKey(permId)) {
            return RomConfig.ruleCodes.get(permId);
        }
        return (3);
    }

    @Override
    public boolean hasConfiguredCode(int permId) {
        return (RomConfig.ruleCodes.containsKey(permId));
    }

    @Override
    public boolean checkAuthorized(int permId) {
        try {
            final PackageManager pm = AppContext.context.getPackageManager();
            final Intent intent = new Intent();
            if (permId == 24) {
                return super.checkUsageAccess();
            } else if(permId == 27) {
                return super.checkNotificationAccess();
            } else {
                if (intent.getComponent() != null && pm.resolveActivity(intent, 0) != null) {
                    return true;
                }
            }
        } catch (final Exception e) {
            if (AppContext.debug) {
                RomConfig.logError(AppContext.tag, e.getMessage(), e);
            }
        }
        return (false);
    }

    @Override
    public boolean initStatus() {
        romId = 1;
        usageStatus = super.detectStatus(24);
        notifyStatus = super.detectStatus(27);

        // The checker counts as disabled only when both statuses are 6; for instance usage 6 with
        // notification 3 keeps enabled true.
        if ((usageStatus == 6) && (notifyStatus == 6)) {
            enabled = false;
        }
        RomConfig.setStatus(24, usageStatus);
        RomConfig.setStatus(27, notifyStatus);

        return (enabled);
    }

    @Override
    public String getRomName() {
        return ("CommonRom");
    }

    @Override
    public String getRomVersion() {
        return "1.0";
    }

    @Override
    public int getRomState() {
        return romId;
    }

    @Override
    public boolean canHandle(int permId) {
        return true;
    }

    @Override
    public void loadRules(List<RuleEntry> ruleEntries) {
        RomConfig.defaultRules = new HashMap<Integer, Integer>();
        RomConfig.ruleCodes = new HashMap<Integer, Integer>();

        RomConfig.defaultRules.put(1, -1);
        RomConfig.defaultRules.put(2, -1);
        RomConfig.defaultRules.put(3, -1);
        RomConfig.defaultRules.put(4, -1);
        RomConfig.defaultRules.put(5, -1);
        RomConfig.defaultRules.put(6, -1);
        RomConfig.defaultRules.put(7, -1);
        RomConfig.defaultRules.put(8, -1);
        RomConfig.defaultRules.put(9, -1);
        RomConfig.defaultRules.put(10, -1);
        RomConfig.defaultRules.put(11, -1);
        RomConfig.defaultRules.put(12, -1);
        RomConfig.defaultRules.put(13, -1);
        RomConfig.defaultRules.put(14, -1);
        RomConfig.defaultRules.put(15, -1);
        RomConfig.defaultRules.put(16, -1);
        RomConfig.defaultRules.put(17, -1);
        RomConfig.defaultRules.put(18, -1);
        RomConfig.defaultRules.put(19, -1);
        RomConfig.defaultRules.put(20, -1);
        RomConfig.defaultRules.put(21, -1);
        RomConfig.defaultRules.put(22, -1);
        RomConfig.defaultRules.put(23, -1);
        RomConfig.defaultRules.put(24, 1);
        RomConfig.defaultRules.put(25, -1);
        RomConfig.defaultRules.put(26, -1);
        RomConfig.defaultRules.put(27, 1);
        RomConfig.defaultRules.put(28, -1);
        RomConfig.defaultRules.put(43, -1);
        RomConfig.defaultRules.put(44, -1);
        RomConfig.defaultRules.put(82, -1);
        RomConfig.defaultRules.put(83, -1);
        // A null list leaves the override table empty, so getStatusCode then returns 3 for every
        // permission.
        if (ruleEntries == null) {
            // do nothing
        } else {
            for (final RuleEntry e : ruleEntries) {
                if (e.romId == romId) {
                    // A later matching entry overwrites an earlier code for the same permission,
                    // since every code goes into the same map.
                    for (final Map.Entry<Integer, Integer> entry : e.codes.entrySet()) {
                        final int i = entry.getKey();
                        final int code = entry.getValue();
                        RomConfig.ruleCodes.put(i, code);
                    }
                }
            }
        }
        // Permissions whose default is -1 are forced to status 6; permissions 24 and 27 keep any
        // saved status and are moved to 3 only when the saved value is 0.
        for (final Map.Entry<Integer, Integer> entry : RomConfig.defaultRules.entrySet()) {
            final int id = entry.getKey();
            final int i = entry.getValue();
            if (i == -1) {
                RomConfig.setStatus(id, 6);
            } else {
                final int curStatus = RomConfig.getSavedStatus(id);
                if (curStatus == 0) {
                    RomConfig.setStatus(id, 3);
                }
            }
        }
    }

    @Override
    public boolean hasGuideTip(int permId) {
        // Only 24 and 27 have guide tips, each passing the name of its tip to showGuideTip; every
        // other permission returns false.
        switch (permId) {
            case 24: {
                return super.showGuideTip(permId, "authguide_float_tip_meizu_usage");
            }
            case 27: {
                return super.showGuideTip(permId, "authguide_float_tip_meizu_notification");
            }
            default: {
                return (false);
            }
        }
    }

    @Override
    public int getStatus(int permId) {
        int romVer = Build.VERSION.SDK_INT;
        String verRange = (String) RomCheckerBase.versionRanges.get(permId);
        int status = 6;

        // A non-empty version range for the permission makes it re-detected and cached; without
        // one, only 24 and 27 are detected and any other permission reports 6. TextUtils.isEmpty
        // treats a missing (null) range like an empty one.
        if (!TextUtils.isEmpty(verRange)) {
            //We have configurated the version range
            status = super.detectStatus(permId);
            StatusCache.put(permId, status);
        } else {
            switch (permId) {
                case 24:
                case 27: {
                    status = super.detectStatus(permId);
                    StatusCache.put(permId, status);
                    break;
                }
            }
        }
        return (status);
    }

    @Override
    public Boolean isAutoStartSupported() {
        return (false);
    }

    @Override
    public void reset() {

    }
}
