/*
 * Permission guide for one ROM. detectVersions turns it on only when guideOn is set and the ROM
 * version is exactly "V2.0", and it also sets the static romCode. initPermissionTables rebuilds
 * the shared sceneSupport and sceneTypes maps, applies overrides for that romCode, and seeds
 * stored auth states. startAuthGuide opens settings screens and shows a floating tip.
 * getPermissionState combines stored states with live queries and records what it finds.
 */
package app.core;

import static app.core.GuideConfig.context;
import static app.core.GuideConfig.debug;
import static app.core.GuideConfig.guideOn;
import static app.core.GuideConfig.floatTip;
import static app.core.GuideConfig.packageName;
import static app.core.GuideConfig.logTag;
import static app.core.SceneIdUtils.getAuthState;
import static app.core.SceneIdUtils.log;
import static app.core.SceneIdUtils.logError;
import static app.core.SceneIdUtils.setAuthState;
import static app.core.SceneIdUtils.sceneTypes;
import static app.core.SceneIdUtils.sceneSupport;
import static app.core.StringHelper.newBuilder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Auth guide for one ROM. detectVersions decides whether it applies, initPermissionTables fills the support and
 * state tables, and guide codes are sent to settings screens.
 */
public class RomAuthGuide extends RomBase {

    /**
     * Starts true and is only ever cleared. Once detectVersions clears it, a later call never sets it
     * back.
     */
    public boolean enabled = true;
    /**
     * Second element of the ROM name/version pair; null until detectVersions reaches the lookup.
     */
    public String romVersion;
    /**
     * Static and set only by detectVersions. initPermissionTables matches override entries against it, so
     * detection must run first or overrides for 1001 are ignored.
     */
    public static int romCode;
    public String romBrand;

    @Override
    public boolean hasGuideSetting(int guideCode) {
        // Checks sceneTypes, not sceneSupport, so a code marked supported can still report false here.
        return sceneTypes.containsKey(guideCode);
    }

    @Override
    public String getSettingsVersion() {
        return romVersion;
    }

    /**
     * When guideOn is off it returns before the lookup, so romBrand and romVersion keep their
     * earlier values. Only an exact match enables the guide; for example, "V2.0.1" disables it.
     */
    @Override
    public boolean detectVersions() {
        if (!guideOn) {
            enabled = false;
            return false;
        }
        Pair<String, String> pair = DeviceUtils.getRomNameAndVersion();
        romBrand = pair.first;
        romVersion = pair.second;
        if (debug) {
            log(logTag, newBuilder("rom version:").append(romVersion).toString());
        }
        try {
            if (TextUtils.isEmpty(romVersion) || !romVersion.equals("V2.0")) {
                enabled = false;
            } else {
                romCode = 1001;
            }
        } catch (Exception e) {
            logError(logTag, e.getMessage(), e);
            enabled = false;
        }
        return enabled;
    }

    /**
     * Codes 5, 11 and 28 go through openPluginActivity, code 12 opens the memory-clean settings
     * screen, and 24 and 27 use the base tip flow. Exceptions from startActivity, such as a
     * missing activity, are logged and give false.
     */
    @Override
    public boolean startAuthGuide(int guideCode) {
        log(logTag, "EMUIRom.startAuthGuide()");
        try {
            switch (guideCode) {
                case 5:
                    openPluginActivity(guideCode, "authguide_float_tip_qiku_float_windows");
                    return true;
                case 11:
                    openPluginActivity(guideCode, "authguide_float_tip_qiku_autostart");
                    return true;
                case 12: {
                    log(logTag, "openBackgroundActivity()");
                    Intent intent = new Intent();
                    // Lets startActivity launch from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.qiku.android.security",
                            "com.qiku.android.security.ui.activity.memclean.MemoryCleanSettingActivity");
                    context.startActivity(intent);
                    floatTip.show(2, guideCode, "authguide_float_tip_qiku_background_activity");
                    return true;
                }
                case 24:
                    return super.startGuideWithTip(guideCode, "authguide_float_tip_qiku_usage");
                case 27:
                    return super.startGuideWithTip(guideCode, "authguide_float_tip_qiku_notification");
                case 28:
                    openPluginActivity(guideCode, "authguide_float_tip_qiku_allow_notification");
                    return true;
                default:
                    // Any other code needs a sceneSupport entry other than -1. For example, 7 is
                    // mapped to -1 and returns false.
                    if (sceneSupport.containsKey(guideCode) && sceneSupport.get(guideCode) != -1) {
                        openPluginActivity(guideCode, "authguide_float_tip_qiku_normal_auth");
                        return true;
                    }
            }
        } catch (Exception e) {
            logError(logTag, e.getMessage(), e);
        }
        return false;
    }

    @Override
    public Boolean needsAuthGuide() {
        // Always reports that no guide is needed.
        return false;
    }

    @Override
    public void initPermissionTables(List<AuthGuideEntry> overrides) {
        // The shared static maps are replaced, not cleared, so each call starts again from these
        // defaults and drops earlier overrides.
        sceneSupport = new HashMap<>();
        sceneTypes = new HashMap<>();
        sceneSupport.put(1, 1);
        sceneSupport.put(2, 1);
        sceneSupport.put(3, 1);
        sceneSupport.put(4, 1);
        sceneSupport.put(5, 1);
        sceneSupport.put(6, 1);
        // -1 marks a code as unsupported; the loop at the end forces its auth state to 6.
        sceneSupport.put(7, -1);
        sceneSupport.put(8, -1);
        sceneSupport.put(9, 1);
        sceneSupport.put(10, -1);
        sceneSupport.put(11, 1);
        sceneSupport.put(12, 1);
        sceneSupport.put(13, 1);
        sceneSupport.put(14, 1);
        sceneSupport.put(15, -1);
        sceneSupport.put(16, 1);
        sceneSupport.put(17, 1);
        sceneSupport.put(18, 1);
        sceneSupport.put(19, 1);
        sceneSupport.put(20, 1);
        sceneSupport.put(21, 1);
        sceneSupport.put(22, 1);
        sceneSupport.put(23, 1);
        sceneSupport.put(24, 1);
        sceneSupport.put(25, -1);
        sceneSupport.put(26, -1);
        sceneSupport.put(27, 1);
        sceneSupport.put(28, 1);
        sceneSupport.put(43, -1);
        sceneSupport.put(44, -1);
        sceneSupport.put(82, -1);
        sceneSupport.put(83, -1);
        // Codes without an entry here, such as 24 and 27, get type 3 from getPermissionType even
        // though they are supported.
        sceneTypes.put(1, 8);
        sceneTypes.put(2, 8);
        sceneTypes.put(3, 8);
        sceneTypes.put(4, 8);
        sceneTypes.put(5, 5);
        sceneTypes.put(6, 4);
        sceneTypes.put(9, 8);
        sceneTypes.put(11, 5);
        sceneTypes.put(12, 5);
        sceneTypes.put(13, 8);
        sceneTypes.put(14, 8);
        sceneTypes.put(16, 8);
        sceneTypes.put(17, 8);
        sceneTypes.put(18, 8);
        sceneTypes.put(19, 8);
        sceneTypes.put(20, 8);
        sceneTypes.put(21, 8);
        sceneTypes.put(22, 8);
        sceneTypes.put(23, 8);
        sceneTypes.put(28, 5);

        // 应用动态规则覆盖（若有）
        if (overrides != null) {
            // Overrides can add or replace types only in sceneTypes, never sceneSupport, and only
            // rows whose romId equals the current romCode are applied.
            for (AuthGuideEntry r : overrides) {
                if (r.romId == romCode) {
                    for (Map.Entry<Integer, Integer> e : r.permissionTypes.entrySet()) {
                        sceneTypes.put(e.getKey(), e.getValue());
                    }
                }
            }
        }

        // 最终按 state 收回/默认处理
        for (Map.Entry<Integer, Integer> entry : sceneSupport.entrySet()) {
            // Only sceneSupport keys are visited, after overrides. Code 7 is forced to 6. Code 1
            // with stored state 0 becomes 3, and with any other state it stays unchanged.
            int type = entry.getKey();
            int support = entry.getValue();
            if (support == -1) {
                setAuthState(type, 6);
            } else if (getAuthState(type) == 0) {
                setAuthState(type, 3);
            }
        }
    }

    @Override
    public int getVersionCode() {
        return romCode;
    }

    @Override
    public int getPermissionType(int guideCode) {
        // Unlisted codes default to 3.
        if (sceneTypes.containsKey(guideCode)) {
            return sceneTypes.get(guideCode);
        }
        return 3;
    }

    /**
     * The outer intent opens the entry activity and carries a nested intent holding this app's
     * package name. Exceptions are not caught here; startAuthGuide catches them.
     */
    public final void openPluginActivity(int guideCode, String source) {
        log(logTag, "openAppDetailActivity()");
        Intent mainIntent = new Intent();
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
        mainIntent.putExtra("itextra_key_from", 508);
        Intent extraIntent = new Intent();
        extraIntent.putExtra("extra_key_app_pkgname", packageName);
        mainIntent.putExtra("itextra_key_target_plugin_intent", extraIntent);
        context.startActivity(mainIntent);
        floatTip.show(2, guideCode, source);
    }

    @Override
    public String getRomName() {
        return romBrand;
    }

    @Override
    public int getPermissionState(int detectCode) {
        // The stored state is the fallback. Code 5 checks app op 24, and code 28 uses the base
        // query; either one returns and records its result unless it is 3. Codes 43 and 44 share
        // one queried state, recorded under both. Codes 24, 27, 66 and 71 are always queried and
        // recorded. Other codes return the stored state unchanged.
        int status = getAuthState(detectCode);
        switch (detectCode) {
            case 5:
                int appOpStatus = AppOpsHelper.checkOp(context, 24);
                if (appOpStatus != 3) {
                    AuthPrefs.recordAuthChange(detectCode, appOpStatus);
                    return appOpStatus;
                }
                break;
            case 28:
                int baseState = super.queryPermissionState(detectCode);
                if (baseState != 3) {
                    AuthPrefs.recordAuthChange(detectCode, baseState);
                    return baseState;
                }
                break;
            case 43:
            case 44:
                status = super.queryPermissionState(detectCode);
                AuthPrefs.recordAuthChange(43, status);
                AuthPrefs.recordAuthChange(44, status);
                return status;
            case 24:
            case 27:
            case 66:
            case 71:
                status = super.queryPermissionState(detectCode);
                AuthPrefs.recordAuthChange(detectCode, status);
                return status;
        }
        return status;
    }

    @Override
    public boolean isAllowedOnRom(int type) {
        // Only types 66 and 71 are allowed.
        return type == 66 || type == 71;
    }

    @Override
    public boolean canOpenSettingsPage(int guideCode) {
        // The intent gets a component only for code 12, or for a supported code whose state is not
        // 6. Otherwise the component is null and the method returns false. For example, code 7
        // maps to -1 and gives false. resolveActivity confirms that the target screen exists.
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            if (guideCode == 12) {
                intent.setClassName("com.qiku.android.security",
                        "com.qiku.android.security.ui.activity.memclean.MemoryCleanSettingActivity");
            } else if (guideCode == 82) {
                return false;
            } else if (sceneSupport.containsKey(guideCode) && sceneSupport.get(guideCode) != -1
                    && getAuthState(guideCode) != 6) {
                intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            }
            if (intent.getComponent() != null && pm.resolveActivity(intent, 0) != null) {
                return true;
            }
        } catch (Exception e) {
            if (debug) {
                logError(logTag, e.getMessage(), e);
            }
        }
        return false;
    }

    @Override
    public void release() {
    }
}
