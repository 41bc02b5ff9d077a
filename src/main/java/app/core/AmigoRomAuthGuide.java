/*
 * Picks which system settings screen to open for each numbered permission scene on one family of
 * phone ROMs, and what guide state each scene has. detectVersions reads the ROM name and version,
 * parses a major and minor number into the shared static fields, and maps four known versions to a
 * guideId. initPermissionTables then fills the shared SceneIdUtils tables from built-in defaults,
 * version-gated entries and the rule entries for that guideId. hasGuideSetting, getPermissionType,
 * canOpenSettingsPage and startAuthGuide all read those tables and versions, so both setup calls
 * must come first, in that order. Each launch pairs an explicit activity intent with a floating
 * tip keyed by a string resource name.
 */
package app.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 金立手机系统 -- 授权指引
 *
 */
public class AmigoRomAuthGuide extends RomBase {

    public static final String TAG = GuideConfig.logTag;

    /**
     * Cleared by detectVersions when the parsed version matches none of the four known ones;
     * detectVersions itself never sets it back to true.
     */
    public boolean guideEnabled = true;
    /**
     * Static, so every instance shares the parsed version. -1 means detectVersions has not parsed one.
     */
    public static int romMajor = -1;
    public static int romMinor = -1;
    /**
     * Set by detectVersions. initPermissionTables applies only rule entries whose guideId matches, so detectVersions
     * must run first.
     */
    public static int guideId = -1;
    /**
     * Both strings come from DeviceUtils.getRomNameAndVersion in detectVersions and stay null
     * until it runs.
     */
    public String romName;
    public String romVersion;

    @Override
    public Boolean needsAuthGuide() {
        return false;
    }

    // 手机是否存在授权指引
    @Override
    public boolean hasGuideSetting(int sceneId) {
        // True only for scenes that initPermissionTables gave a guide state, from the defaults or from the
        // matching rule entry.
        return SceneIdUtils.sceneTypes.containsKey(sceneId);
    }

    //执行授权指引
    @Override
    public boolean startAuthGuide(int sceneId) {
        SceneIdUtils.log(TAG, "AmigoRom.startAuthGuide()");
        // ret becomes true only after the activity start and the tip have both returned, so an
        // exception in either is logged and the method returns false.
        boolean ret = false;

        try {
            switch (sceneId) {
                case 11: //自启动
                    // Autostart opens only on 4.0 and 5.0; on any other version the case breaks
                    // with ret still false and nothing launched.
                    if ((romMajor == 4 && romMinor == 0)
                            || (romMajor == 5 && romMinor == 0)) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity");
                        GuideConfig.context.startActivity(intent);
                        GuideConfig.floatTip.show(2, sceneId, "authguide_float_tip_jinli_autostart_v40");
                        ret = true;
                    }
                    break;
                case 5://悬浮窗权限
                    // This branch launches on any version, while canOpenSettingsPage accepts
                    // scene 5 only on 5.0.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.gionee.softmanager", "com.gionee.softmanager.softmanager.SuspendMrgActivity");
                    GuideConfig.context.startActivity(intent);
                    GuideConfig.floatTip.show(2, sceneId, "authguide_float_tip_jinli_float_window");
                    ret = true;
                    break;
                case 24:
                    ret = super.startGuideWithTip(sceneId, "authguide_float_tip_jinli_usage_operation1");
                    break;
                case 27: //通知读取
                    ret = super.startGuideWithTip(sceneId, "authguide_float_tip_jinli_notification");
                    break;
                case 12://一键清理白名单
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.gionee.softmanager", "com.gionee.softmanager.oneclean.WhiteListMrgActivity");
                    GuideConfig.context.startActivity(intent);
                    GuideConfig.floatTip.show(2, sceneId, "authguide_float_tip_jinli_clean_white_list");
                    ret = true;
                    break;
                case 28: //允许应用发出通知
                    // Versions 4.0 and 5.0 share one tip key; any other version returns false at
                    // once without opening a page.
                    if (romMajor == 3 && romMinor == 0) {
                        openAppDetails(sceneId, "authguide_float_tip_jinli_allow_notification_v0");
                    } else if (romMajor == 3 && romMinor == 5) {
                        openAppDetails(sceneId, "authguide_float_tip_jinli_allow_notification_v5");
                    } else if (romMajor == 4 && romMinor == 0) {
                        openAppDetails(sceneId, "authguide_float_tip_jinli_allow_notification_v40");
                    } else if (romMajor == 5 && romMinor == 0) {
                        openAppDetails(sceneId, "authguide_float_tip_jinli_allow_notification_v40");
                    } else {
                        return false;
                    }
                    ret = true;
                    break;
                case 43://读取SD卡内容
                case 44://写入SD卡内容
                    // Scenes 43 and 44 open the same page and tip, matching the single shared
                    // state that getPermissionState records for both; versions other than 4.0 and
                    // 5.0 go through openMediatekPermission.
                    if (romMajor == 4 && romMinor == 0) {
                        openAppDetails(sceneId, "authguide_float_tip_jinli_read_and_write_sdcard_auth_v40");
                    } else if (romMajor == 5 && romMinor == 0) {
                        openAppDetails(sceneId, "authguide_float_tip_jinli_read_and_write_sdcard_auth_v50");
                    } else {
                        openMediatekPermission(sceneId, "authguide_float_tip_jinli_read_and_write_sdcard_auth");
                    }
                    ret = true;
                    break;
                default:
                    // State 6 is what initPermissionTables assigns to scenes whose sceneSupport value is -1.
                    if (SceneIdUtils.getAuthState(sceneId) == 6) {//不再检测的权限，什么都不做
                        return ret;
                    }

                    // Each version has its own screen: 3.0 uses openPermissionDetail, 3.5
                    // openMediatekPermission, and 4.0 and 5.0 openAppDetails with the v40 tip.
                    if (romMajor == 3 && romMinor == 0) {
                        openPermissionDetail(sceneId);
                    } else if (romMajor == 3 && romMinor == 5) {
                        openMediatekPermission(sceneId, "authguide_float_tip_jinli_normal_auth");
                    } else if ((romMajor == 4 && romMinor == 0)
                            || (romMajor == 5 && romMinor == 0)) {
                        openAppDetails(sceneId, "authguide_float_tip_jinli_normal_auth_v40");
                    }

                    ret = true;
                    break;
            }
        } catch (Exception e) {
            SceneIdUtils.logError(TAG, e.getMessage(), e);
        }

        return ret;
    }


    @Override
    public boolean isAllowedOnRom(int sceneId) {
        // These two scenes are refreshed from the page query in getPermissionState.
        return sceneId == 66 || sceneId == 71;
    }

    //======================查询授权状态=========================

    // 查询状态
    @Override
    public int getPermissionType(int sceneId) {
        // Scenes with no sceneTypes entry report type 3; present entries come from the defaults or
        // the matching rule entries in initPermissionTables.
        return SceneIdUtils.sceneTypes.containsKey(sceneId) ? SceneIdUtils.sceneTypes.get(sceneId) : 3;
    }

    //当前后台页面可用状态变更后，更新缓存状态
    @Override
    public int getPermissionState(int sceneId) {
        // Starts from the cached state; only the scenes below replace it with a fresh page query
        // and store the result through AuthPrefs.
        int state = SceneIdUtils.getAuthState(sceneId);

        switch (sceneId) {
            case 27: //通知读取权限
            case 24:
            case 66:
            case 71:
                state = super.queryPermissionState(sceneId);
                AuthPrefs.recordAuthChange(sceneId, state);
                break;
            case 43://读取SD卡内容
            case 44://写入SD卡内容
                state = super.queryPermissionState(sceneId);
                // Both scene ids are recorded with the same result, so a query on either keeps the
                // pair in step.
                AuthPrefs.recordAuthChange(43, state);
                AuthPrefs.recordAuthChange(44, state);
                break;
            case 28:
                int pageState = super.queryPermissionState(sceneId);
                // A page result of 3 is neither recorded nor returned; the cached state read above
                // is returned instead, e.g. cached 1 with page 3 gives 1, while page 2 is recorded
                // and gives 2.
                if (pageState != 3) {
                    AuthPrefs.recordAuthChange(sceneId, pageState);
                    return pageState;
                }
                break;
            default:
                break;
        }

        return state;
    }


    /**
     * 查询 Rom Version
     */
    @Override
    public String getSettingsVersion() {
        return this.romVersion;
    }

    @Override
    public String getRomName() {
        return this.romName;
    }

    @Override
    public int getVersionCode() {
        // Returns the static guideId: 601 to 604 after a detectVersions that matched, otherwise -1
        // or whatever an earlier call left.
        return this.guideId;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean canOpenSettingsPage(int sceneId) {
        try {
            // Scenes unknown to initPermissionTables are rejected before any intent is built.
            if (!SceneIdUtils.sceneSupport.containsKey(sceneId)) {
                return false;
            }

            PackageManager pm = GuideConfig.context.getPackageManager();
            Intent intent = new Intent();
            if (sceneId == 11) { // 自启动
                if ((romMajor == 4 && romMinor == 0)
                        || (romMajor == 5 && romMinor == 0)) {
                    intent.setClassName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity");
                } else {
                    return false;
                }
            } else if (sceneId == 43 || sceneId == 44) {//读写SD卡权限
                // Versions 4.0 and 5.0 target the same installed-app details activity; any other
                // version checks for the per-app permission activity instead.
                if (romMajor == 4 && romMinor == 0) {
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else if (romMajor == 5 && romMinor == 0) {
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else {
                    intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.AppToPermissionActivity");
                }
            } else if (sceneId == 24) {
                // Scenes 24 and 27 answer through the base-class checks and skip the resolve step
                // at the end.
                return super.canOpenDataUsageSetting();
            } else if (sceneId == 27) { // 通知读取
                return super.canOpenNotificationSetting();
            } else if (sceneId == 12) {// 一键清理白名单
                intent.setClassName("com.gionee.softmanager", "com.gionee.softmanager.oneclean.WhiteListMrgActivity");
            } else if (sceneId == 28) {//允许应用发出通知
                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
            } else if (sceneId == 82) {
                return false;
            } else if (sceneId == 5) { //悬浮窗权限，仅 5.0
                if (romMajor == 5 && romMinor == 0) {
                    intent.setClassName("com.gionee.softmanager", "com.gionee.softmanager.softmanager.SuspendMrgActivity");
                } else {
                    return false;
                }
            } else if (!SceneIdUtils.sceneSupport.containsKey(sceneId) || SceneIdUtils.sceneSupport.get(sceneId) == -1
                    || SceneIdUtils.getAuthState(sceneId) == 6) {//不再检测的权限，什么都不做
                return false;
            } else {
                // Remaining checked scenes test for the same screen that the default branch of
                // startAuthGuide opens for this version; an unmatched version returns false.
                if (romMajor == 3 && romMinor == 0) {
                    intent.setClassName("com.android.settings", "com.android.settings.permission.PermissionAppDetail");
                } else if (romMajor == 3 && romMinor == 5) {
                    intent.setClassName("com.mediatek.security", "com.mediatek.security.ui.AppToPermissionActivity");
                } else if ((romMajor == 4 && romMinor == 0)
                        || (romMajor == 5 && romMinor == 0)) {
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else {
                    return false;
                }
            }

            // A page counts as openable only when a component was set and PackageManager resolves
            // an activity for it; an exception is logged only in debug mode and ends in false.
            if (intent.getComponent() != null && pm.resolveActivity(intent, 0) != null) {
                return true;
            }
        } catch (Exception e) {
            if (GuideConfig.debug) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }
        }

        return false;
    }

    /**
     * 加载配置表
     *
     * @param ruleList
     */
    @Override
    public void initPermissionTables(List<AuthGuideEntry> ruleList) {
        // Both maps are replaced with new ones, so each call rebuilds them from scratch; the
        // romMajor, romMinor and guideId reads below need detectVersions to have run.
        SceneIdUtils.sceneSupport = new HashMap<>();
        SceneIdUtils.sceneTypes = new HashMap<>();
        // sceneSupport lists every scene this ROM knows; a value of -1 marks a scene that is not
        // checked, which the final loop turns into auth state 6.
        SceneIdUtils.sceneSupport.put(1, 20);
        SceneIdUtils.sceneSupport.put(2, 14);
        SceneIdUtils.sceneSupport.put(3, 4);
        SceneIdUtils.sceneSupport.put(4, 6);
        // Scene 5 gets support and a type only on 5.0; elsewhere it is -1 with no type, so
        // hasGuideSetting(5) is false unless a rule entry adds it. On 4.0, for example, scene 5
        // ends with support -1 and state 6.
        if (romMajor == 5 && romMinor == 0) {
            SceneIdUtils.sceneSupport.put(5, 1);
            SceneIdUtils.sceneTypes.put(5, 5);
        } else {
            SceneIdUtils.sceneSupport.put(5, -1);
        }

        SceneIdUtils.sceneSupport.put(6, -1);
        SceneIdUtils.sceneSupport.put(7, -1);
        SceneIdUtils.sceneSupport.put(8, -1);
        SceneIdUtils.sceneSupport.put(9, 26);
        SceneIdUtils.sceneSupport.put(10, -1);
        // Scene 11 follows the same pattern, supported with type 5 only on 4.0 and 5.0.
        if ((romMajor == 4 && romMinor == 0) || (romMajor == 5 && romMinor == 0)) {
            SceneIdUtils.sceneSupport.put(11, 1);
            SceneIdUtils.sceneTypes.put(11, 5);
        } else {
            SceneIdUtils.sceneSupport.put(11, -1);
        }
        SceneIdUtils.sceneSupport.put(12, 1);
        SceneIdUtils.sceneSupport.put(13, 13);
        SceneIdUtils.sceneSupport.put(14, 20);
        SceneIdUtils.sceneSupport.put(15, -1);
        SceneIdUtils.sceneSupport.put(16, 18);
        SceneIdUtils.sceneSupport.put(17, 5);
        SceneIdUtils.sceneSupport.put(18, 15);
        SceneIdUtils.sceneSupport.put(19, 1);

        SceneIdUtils.sceneSupport.put(20, 27);
        SceneIdUtils.sceneSupport.put(21, 10);
        SceneIdUtils.sceneSupport.put(22, 39);
        SceneIdUtils.sceneSupport.put(23, 18);
        SceneIdUtils.sceneSupport.put(24, 1);
        SceneIdUtils.sceneSupport.put(25, -1);
        SceneIdUtils.sceneSupport.put(26, -1);
        SceneIdUtils.sceneSupport.put(27, 1); //通知读取
        SceneIdUtils.sceneSupport.put(28, 1); //通知是否允许出现在通知栏

        //读取sd卡和写入sd卡权限共用一个
        SceneIdUtils.sceneSupport.put(43, 1);//读取SD卡
        SceneIdUtils.sceneSupport.put(44, 1);//写入SD卡
        SceneIdUtils.sceneSupport.put(82, -1);

        SceneIdUtils.sceneSupport.put(83, -1);

        // 设置默认的配置信息，之后由规则列表覆盖
        SceneIdUtils.sceneTypes.put(1, 8);
        // Defaults cover only some supported scenes: 24, 27, 43 and 44 have support 1 but get a
        // type only from a rule entry.
        SceneIdUtils.sceneTypes.put(2, 8);
        SceneIdUtils.sceneTypes.put(3, 8);
        SceneIdUtils.sceneTypes.put(4, 8);

        SceneIdUtils.sceneTypes.put(9, 8);
        SceneIdUtils.sceneTypes.put(12, 5);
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
        SceneIdUtils.sceneTypes.put(28, 4); //通知是否允许出现在通知栏

        // A null ruleList keeps only the defaults above. Later matching entries overwrite earlier
        // ones and may add scenes absent from sceneSupport.
        if (ruleList != null) {
            for (int i = 0; i < ruleList.size(); i++) {
                AuthGuideEntry info = ruleList.get(i);
                // Only entries whose romId equals guideId apply, in list order, so for a scene
                // named by several matching entries the last one wins.
                if (info.romId == guideId) {
                    Map<Integer, Integer> map = info.permissionTypes;
                    for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                        int sceneId = entry.getKey();
                        int status = entry.getValue();
                        SceneIdUtils.sceneTypes.put(sceneId, status);
                    }
                }
            }
        }

        //初始化不再检测的项记录
        for (Iterator<Map.Entry<Integer, Integer>> it = SceneIdUtils.sceneSupport.entrySet().iterator(); it.hasNext(); ) {
            // Runs over sceneSupport only, so scenes added just by rule entries get no initial
            // auth state here. Unchecked scenes are forced to 6 on every call; the others move
            // from 0 to 3 and keep any other stored state.
            Map.Entry<Integer, Integer> entry = it.next();
            int sceneId = entry.getKey();
            if (entry.getValue() == -1) {
                SceneIdUtils.setAuthState(sceneId, 6);
            } else {
                if (SceneIdUtils.getAuthState(sceneId) == 0) {
                    SceneIdUtils.setAuthState(sceneId, 3);
                }
            }
        }
    }

    /**
     * 检测 手机是否 支持授权指引
     *
     * @return 是否进行授权指引
     */
    @Override
    public boolean detectVersions() {
        Pair pair = DeviceUtils.getRomNameAndVersion();
        romName = (String) pair.first;
        romVersion = (String) pair.second;
        // A version without a dot, or with fewer than two parts, leaves romMajor and romMinor at
        // their previous static values, -1 on the first run.
        if (romVersion.contains(".")) {
            String[] versions = romVersion.split("\\.");
            if ((versions.length) >= 2) {
                romMajor = Integer.valueOf(versions[0]);
                // Only the first character of the minor part counts: "3.5.2" gives major 3 and
                // minor 5.
                romMinor = Integer.valueOf(versions[1].substring(0, 1));
            }
        }

        if (GuideConfig.debug) {
            SceneIdUtils.log(TAG, "subver " + romMinor);
        }

        // Each known major.minor pair maps to a guideId, which selects the rule entries in
        // initPermissionTables; an unknown pair leaves guideId unchanged.
        if (romMajor == 3 && romMinor == 0) {
            guideId = 601;
        } else if (romMajor == 3 && romMinor == 5) {
            guideId = 602;
        } else if (romMajor == 4 && romMinor == 0) {
            guideId = 603;
        } else if (romMajor == 5 && romMinor == 0) {
            guideId = 604;
        } else {
            guideEnabled = false;
        }


        return guideEnabled;
    }

    /**
     * Opens the settings permission detail screen for this app, passing package name, label and a
     * from_myself flag, then shows the generic tip in mode 2.
     */
    public final void openPermissionDetail(int sceneId) {
        Intent intent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK,
                "com.android.settings",
                "com.android.settings.permission.PermissionAppDetail");
        intent.putExtra("packagename", GuideConfig.packageName);
        intent.putExtra("title", GuideConfig.appLabel);
        intent.putExtra("from_myself", true);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, sceneId, "authguide_float_tip_jinli_normal_auth");
    }

    /**
     * Passes the app package under the extra name pkgName and shows the caller's tip key after the
     * start returns.
     */
    public final void openMediatekPermission(int sceneId, String dialogKey) {
        Intent intent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK,
                "com.mediatek.security",
                "com.mediatek.security.ui.AppToPermissionActivity");
        intent.putExtra("pkgName", GuideConfig.packageName);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, sceneId, dialogKey);
    }

    /**
     * Passes the app package under the extra name package; used for 4.0 and 5.0 and for
     * notification scenes on every known version.
     */
    public final void openAppDetails(int sceneId, String key) {
        Intent intent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK,
                "com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", GuideConfig.packageName);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, sceneId, key);
    }
}
