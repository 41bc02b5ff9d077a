/*
 * Works out which system settings app and device manager app are installed, and at what version,
 * on this ROM. From that it builds the shared per-scene support and type tables, then opens the
 * matching settings screen with a floating tip for each scene id. detectVersions must run first,
 * because it fills settingsVersion, settingsVersionCode, managerAppAdapted, managerPackage,
 * managerVersion and settingsAppAdapted. initPermissionTables, canOpenSettingsPage, startAuthGuide
 * and the open helpers all branch on those fields. initPermissionTables writes
 * SceneIdUtils.sceneSupport and sceneTypes and seeds auth states, which hasGuideSetting,
 * getPermissionType, canOpenSettingsPage and startAuthGuide later read.
 */
package app.core;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 继承于 RomBase
public class SamsungRom extends RomBase  {

    public static final String logTag = GuideConfig.logTag;
    /**
     * Static, so one value is shared by every instance. detectVersions first stores the settings
     * app's full versionName, then trims it to major.minor, for example "7.1.2" becomes "7.1".
     */
    public static String settingsVersion = "";

    /**
     * Set to true by detectVersions only when the manager package and its major version form a
     * recognized pair; nothing in this class sets it back to false.
     */
    public static Boolean managerAppAdapted = false;

    /**
     * detectVersions sets this to 801 through 805 for settings versions 5.1, 6.0, 7.0, 7.1 and
     * 8.0, and otherwise leaves the earlier value (0 at start). initPermissionTables keeps only
     * config entries whose romId equals it.
     */
    public static int settingsVersionCode = 0;

    /**
     * Overwritten by detectVersions, which sets it to true when either the settings app or the
     * manager app version is recognized.
     */
    public boolean isAdapted = true;
    /**
     * After detectVersions this holds only the major version, for example "16.1.02" becomes "16";
     * it stays empty when no manager package is found.
     */
    public String managerVersion = "";
    /**
     * True only when settingsVersion is one of 5.1, 6.0, 7.0, 7.1 or 8.0.
     */
    public Boolean settingsAppAdapted = false;
    /**
     * Whichever of the two manager package names detectVersions meets first in the installed list,
     * or empty.
     */
    public String managerPackage = "";


    public static Boolean getManagerAppAdapted() {
        return managerAppAdapted;
    }

    @Override
    public boolean hasGuideSetting(int sceneId) {
        // Scenes get a type only in initPermissionTables, so scene 28 counts here only on the
        // listed settings versions, and scene 11 only when the manager app is adapted.
        return SceneIdUtils.sceneTypes.containsKey(sceneId);
    }

    /**
     * Opens this app's installed-app details page in the settings app and shows the given tip key;
     * startAuthGuide uses it for scene 28.
     */
    public final void openAppDetails(int sceneId, String tip) {
        // FLAG_ACTIVITY_NEW_TASK, so the page can be started from a context that is not an
        // activity.
        Intent intent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", GuideConfig.packageName);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, sceneId, tip);
    }

    @Override
    public boolean canOpenSettingsPage(int sceneId) {
        // Builds the same target that startAuthGuide would launch for the scene and reports
        // whether it resolves to an activity. Scenes missing from sceneSupport, and any exception,
        // give false.
        try {
            if (SceneIdUtils.sceneSupport.containsKey(sceneId)) {
                PackageManager packageManager = GuideConfig.context.getPackageManager();
                Intent intent = new Intent();
                if (sceneId == 11) {
                    // For the cn manager package, versions other than 1, 16, 2 and 3 set no class
                    // name, so the component check at the end returns false.
                    if ("com.samsung.android.sm_cn".equals(this.managerPackage)) {
                        if ("1".equals(this.managerVersion)) {
                            intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                        } else if ("16".equals(this.managerVersion)) {
                            intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                        } else if ("2".equals(this.managerVersion)) {
                            intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                        } else if ("3".equals(this.managerVersion)) {
                            intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                        }
                    } else {
                        intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                    }
                } else {
                    // Scenes 24 and 27 are answered by the base-class checks instead of by an
                    // intent built here.
                    if (sceneId == 24) {
                        return super.canOpenDataUsageSetting();
                    }

                    if (sceneId == 27) {
                        return super.canOpenNotificationSetting();
                    }

                    if (sceneId == 28) {
                        // Same version whitelist that detectVersions uses for settingsAppAdapted;
                        // for example settingsVersion "9.0" returns false here.
                        if (!"5.1".equals(settingsVersion) && !"6.0".equals(settingsVersion) && !"7.0".equals(settingsVersion) && !"7.1".equals(settingsVersion) && !"8.0".equals(settingsVersion)) {
                            return false;
                        }
                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    } else if (sceneId == 43 || sceneId == 44) {
                        int sdkInt = Build.VERSION.SDK_INT;
                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    } else {
                        // Scene 82 is always reported as not openable.
                        if (sceneId == 82) {
                            return false;
                        }

                        // The scene must be supported (not -1), must not be in state 6, and the
                        // settings app must be adapted; otherwise the intent keeps no component
                        // and the method returns false. When settingsAppAdapted came from
                        // detectVersions, only version 5.1 reaches the capability-manager branch.
                        if (SceneIdUtils.sceneSupport.containsKey(sceneId) && SceneIdUtils.sceneSupport.get(sceneId) != -1 && SceneIdUtils.getAuthState(sceneId) != 6 && this.settingsAppAdapted) {
                            if (!this.settingsVersion.equals("6.0") && !this.settingsVersion.equals("7.0") && !this.settingsVersion.equals("7.1") && !this.settingsVersion.equals("8.0")) {
                                intent.setClassName("com.sec.android.app.capabilitymanager", "com.sec.android.app.cm.ui.CMApplicationListActivity");
                            } else {
                                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                            }
                        }
                    }
                }

                // The null-component check covers every path above that set no class name;
                // resolveActivity confirms the target activity exists on the device.
                if (intent.getComponent() != null && packageManager.resolveActivity(intent, 0) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Errors are logged only in debug mode; the method still falls through to false.
            if (GuideConfig.debug) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }
        }

        return false;
    }

    @Override
    public String getSettingsVersion() {
        return settingsVersion;
    }

    @Override
    public int getPermissionState(int sceneId) {
        // Starts from the stored auth state. Scenes with a non-empty action in
        // RomBase.sceneActions, and scenes 24, 27, 28, 43 and 44, are queried live instead, and
        // the live result is recorded through AuthPrefs.
        int state = SceneIdUtils.getAuthState(sceneId);
        int sdkInt = Build.VERSION.SDK_INT;

        if (!TextUtils.isEmpty((String) RomBase.sceneActions.get(sceneId))) {
            int checked = super.queryPermissionState(sceneId);
            AuthPrefs.recordAuthChange(sceneId, checked);
            return checked;
        }

        // Scenes 43 and 44 are handled as one setting, so a query for either records the same
        // result under both ids.
        if (sceneId == 44 || sceneId == 43) {
            state = super.queryPermissionState(sceneId);
            AuthPrefs.recordAuthChange(43, state);
            AuthPrefs.recordAuthChange(44, state);
        } else if (sceneId == 28) {
            int checked = super.queryPermissionState(sceneId);
            // For scene 28, a live result of 3 is neither recorded nor returned; the stored state
            // from getAuthState is returned instead.
            if (checked != 3) {
                AuthPrefs.recordAuthChange(sceneId, checked);
                return checked;
            }
        } else if (sceneId == 24 || sceneId == 27) {
            state = super.queryPermissionState(sceneId);
            AuthPrefs.recordAuthChange(sceneId, state);
        }

        return state;
    }

    @Override
    public boolean startAuthGuide(int sceneId) {
        // Returns true once a screen has been launched. It returns false for a scene in state 6 or
        // when launching throws. For scene 11 it returns true even when openAutoStartSetting does
        // nothing because the manager app is not adapted.
        SceneIdUtils.logDebug(logTag, "SamSungRom.startAuthGuide()");

        try {
            if (sceneId == 11) {
                this.openAutoStartSetting(sceneId);
            } else {
                if (sceneId == 24) {
                    return super.startGuideWithTip(sceneId, "authguide_float_tip_samsung_data_useable");
                }

                if (sceneId == 27) {
                    return super.startGuideWithTip(sceneId, "authguide_float_tip_samsung_notification");
                }

                if (sceneId == 28) {
                    // Settings 8.0 gets a different tip key; the page that opens is the same for
                    // both versions.
                    if ("8.0".equals(this.settingsVersion)) {
                        this.openAppDetails(sceneId, "authguide_float_tip_samsung_allow_notification3");
                    } else {
                        this.openAppDetails(sceneId, "authguide_float_tip_samsung_allow_notification2");
                    }
                } else if (sceneId == 43 || sceneId == 44) {
                    this.openNotificationSetting(sceneId);
                } else {
                    // State 6 is what initPermissionTables assigns to scenes marked -1, so
                    // unsupported scenes are refused here.
                    if (SceneIdUtils.getAuthState(sceneId) == 6) {
                        return false;
                    }

                    this.openPermissionManager(sceneId);
                }
            }

            return true;
        } catch (Exception e) {
            SceneIdUtils.logError(logTag, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Used for scenes 43 and 44: it opens this app's installed-app details page with the fixed tip
     * key below.
     */
    public final void openNotificationSetting(int sceneId) {
        SceneIdUtils.logDebug(logTag, "openAllowNotification()");
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", GuideConfig.packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, sceneId, "authguide_float_tip_samsung_read_and_write_sdcard_auth");
    }

    public final void openAutoStartSetting(int sceneId) {
        // Does nothing unless the manager app was recognized. The activity and tip key are chosen
        // by package and major version; for the cn package, versions 16 and 2 keep the default
        // tip. An unrecognized cn version sets an empty tip.
        if (getManagerAppAdapted()) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String tip = "authguide_float_tip_samsung_autostart_sm_v16_2";
            if ("com.samsung.android.sm_cn".equals(this.managerPackage)) {
                if ("1".equals(this.managerVersion)) {
                    intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                    tip = "authguide_float_tip_samsung_autostart_sm_cn_v1";
                } else if ("16".equals(this.managerVersion)) {
                    intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                } else if ("2".equals(this.managerVersion)) {
                    intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                } else if ("3".equals(this.managerVersion)) {
                    intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.cstyleboard.SmartManagerDashBoardActivity");
                    tip = "authguide_float_tip_samsung_autostart_sm_cn_v3";
                } else {
                    tip = "";
                }
            } else {
                intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity");
                tip = "authguide_float_tip_samsung_autostart_sm_v16";
            }

            GuideConfig.context.startActivity(intent);
            GuideConfig.floatTip.show(2, sceneId, tip);
        }
    }

    @Override
    public Boolean needsAuthGuide() {
        return false;
    }

    public final void openPermissionManager(int sceneId) {
        // Does nothing unless the settings app is adapted. Settings 6.0 through 8.0 open this
        // app's details page with the package extra, and any other version opens the
        // capability-manager app list; each route shows its own tip key.
        if (this.settingsAppAdapted) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String tip;
            if (!this.settingsVersion.equals("6.0") && !this.settingsVersion.equals("7.0") && !this.settingsVersion.equals("7.1") && !this.settingsVersion.equals("8.0")) {
                intent.setClassName("com.sec.android.app.capabilitymanager", "com.sec.android.app.cm.ui.CMApplicationListActivity");
                tip = "authguide_float_tip_samsung_normal_auth_v5";
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                intent.putExtra("package", GuideConfig.packageName);
                tip = "authguide_float_tip_samsung_normal_auth_v6";
            }

            GuideConfig.context.startActivity(intent);
            GuideConfig.floatTip.show(2, sceneId, tip);
        }
    }

    @Override
    public void initPermissionTables(List<AuthGuideEntry> mlis) {
        // Both shared maps are replaced on each call, so entries left from an earlier call are
        // dropped. In sceneSupport, 1 marks a scene as supported and -1 as unsupported.
        SceneIdUtils.sceneSupport = new HashMap<>();
        SceneIdUtils.sceneTypes = new HashMap<>();
        SceneIdUtils.sceneSupport.put(1, 1);
        SceneIdUtils.sceneSupport.put(2, 1);
        SceneIdUtils.sceneSupport.put(3, 1);
        SceneIdUtils.sceneSupport.put(4, 1);
        SceneIdUtils.sceneSupport.put(5, -1);
        SceneIdUtils.sceneSupport.put(6, -1);
        SceneIdUtils.sceneSupport.put(7, -1);
        SceneIdUtils.sceneSupport.put(8, -1);
        SceneIdUtils.sceneSupport.put(9, 1);
        SceneIdUtils.sceneSupport.put(10, -1);
        // Scene 11 is supported only when detectVersions recognized the manager app; the same
        // condition gates its type further down.
        if (getManagerAppAdapted()) {
            SceneIdUtils.sceneSupport.put(11, 1);
        } else {
            SceneIdUtils.sceneSupport.put(11, -1);
        }

        SceneIdUtils.sceneSupport.put(12, -1);
        SceneIdUtils.sceneSupport.put(13, 1);
        SceneIdUtils.sceneSupport.put(14, 1);
        SceneIdUtils.sceneSupport.put(15, 1);
        SceneIdUtils.sceneSupport.put(16, 1);
        SceneIdUtils.sceneSupport.put(17, 1);
        SceneIdUtils.sceneSupport.put(18, 1);
        SceneIdUtils.sceneSupport.put(19, 1);
        SceneIdUtils.sceneSupport.put(20, 1);
        SceneIdUtils.sceneSupport.put(21, -1);
        SceneIdUtils.sceneSupport.put(22, -1);
        SceneIdUtils.sceneSupport.put(23, 1);
        SceneIdUtils.sceneSupport.put(24, 1);
        SceneIdUtils.sceneSupport.put(25, -1);
        SceneIdUtils.sceneSupport.put(26, -1);
        SceneIdUtils.sceneSupport.put(27, 1);
        // Scene 28 is supported and typed only on the whitelisted settings versions, matching the
        // check in canOpenSettingsPage.
        if (!"5.1".equals(settingsVersion) && !"6.0".equals(settingsVersion) && !"7.0".equals(settingsVersion) && !"7.1".equals(settingsVersion) && !"8.0".equals(settingsVersion)) {
            SceneIdUtils.sceneSupport.put(28, -1);
        } else {
            SceneIdUtils.sceneSupport.put(28, 1);
            SceneIdUtils.sceneTypes.put(28, 4);
        }

        SceneIdUtils.sceneSupport.put(43, 1);
        SceneIdUtils.sceneSupport.put(44, 1);
        SceneIdUtils.sceneSupport.put(82, -1);
        SceneIdUtils.sceneSupport.put(83, -1);
        SceneIdUtils.sceneTypes.put(1, 4);
        SceneIdUtils.sceneTypes.put(2, 4);
        SceneIdUtils.sceneTypes.put(3, 4);
        SceneIdUtils.sceneTypes.put(4, 4);
        SceneIdUtils.sceneTypes.put(9, 4);
        if (getManagerAppAdapted()) {
            SceneIdUtils.sceneTypes.put(11, 5);
        }

        SceneIdUtils.sceneTypes.put(13, 4);
        SceneIdUtils.sceneTypes.put(14, 4);
        SceneIdUtils.sceneTypes.put(15, 4);
        SceneIdUtils.sceneTypes.put(16, 4);
        SceneIdUtils.sceneTypes.put(17, 4);
        SceneIdUtils.sceneTypes.put(18, 4);
        SceneIdUtils.sceneTypes.put(19, 4);
        SceneIdUtils.sceneTypes.put(20, 4);
        SceneIdUtils.sceneTypes.put(23, 4);
        // Config entries are applied after the defaults, so they override or add types. For
        // example, with settingsVersion "7.0" the code is 803, and only entries with romId 803 are
        // applied.
        if (mlis != null) {
            for (AuthGuideEntry guideEntry : mlis) {
                //筛选与当前版本号匹配的配置
                if (guideEntry.romId == settingsVersionCode) {
                    for (Map.Entry<Integer, Integer> typeEntry : guideEntry.permissionTypes.entrySet()) {
                        int key = typeEntry.getKey();
                        int value = typeEntry.getValue();
                        SceneIdUtils.sceneTypes.put(key, value);
                    }
                }
            }
        }

        // Unsupported scenes are forced to state 6. A supported scene still in state 0 becomes 3,
        // and any other recorded state is kept.
        for (Map.Entry<Integer, Integer> supportEntry : SceneIdUtils.sceneSupport.entrySet()) {
            int sceneId = supportEntry.getKey();
            if (supportEntry.getValue() == -1) {
                SceneIdUtils.setAuthState(sceneId, 6);
                continue;
            }

            if (SceneIdUtils.getAuthState(sceneId) == 0) {
                SceneIdUtils.setAuthState(sceneId, 3);
            }
        }
    }

    @Override
    public int getPermissionType(int sceneId) {
        // Scenes without a type entry, such as 24, 27, 43 and 44, report 3.
        return SceneIdUtils.sceneTypes.containsKey(sceneId) ? (Integer) SceneIdUtils.sceneTypes.get(sceneId) : 3;
    }


    //测试本机是否支持该厂商
    @Override
    public boolean detectVersions() {
        //读取厂商版本号
        try {
            PackageManager pks = GuideConfig.context.getPackageManager();
            PackageInfo pkgInfo = pks.getPackageInfo("com.android.settings", 0);
            settingsVersion = pkgInfo.versionName;
            if (GuideConfig.debug) {
                SceneIdUtils.logDebug(logTag, "settings version:" + pkgInfo.versionName);
            }

            List AppInfos = pks.getInstalledPackages(0);
            if (AppInfos != null) {
                for(int i = 0; i < AppInfos.size(); ++i) {
                    String pagname = ((PackageInfo)AppInfos.get(i)).packageName;
                    Boolean podciscu = false;
                    if ("com.samsung.android.sm".equals(pagname)) {
                        this.managerPackage = "com.samsung.android.sm";
                        podciscu = true;
                    } else if ("com.samsung.android.sm_cn".equals(pagname)) {
                        this.managerPackage = "com.samsung.android.sm_cn";
                        podciscu = true;
                    }

                    if (podciscu) {
                        pkgInfo = pks.getPackageInfo(this.managerPackage, 0);
                        this.managerVersion = pkgInfo.versionName;
                        if (GuideConfig.debug) {
                            SceneIdUtils.logDebug(logTag, "installer version:" + pkgInfo.versionName);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SceneIdUtils.logError(logTag, e.getMessage(), e);
        }
        // 管理应用只保留主版本号，设置应用保留主次版本号
        String[] managerVersions = this.managerVersion.split("\\.");
        String[] settingsVersions = this.settingsVersion.split("\\.");
        if (managerVersions.length >= 2) {
            this.managerVersion = managerVersions[0];
        }

        if (settingsVersions.length >= 2) {
            this.settingsVersion = settingsVersions[0] + "." + settingsVersions[1];
        }

        if ("5.1".equals(this.settingsVersion) || "6.0".equals(this.settingsVersion) || "7.0".equals(this.settingsVersion) || "7.1".equals(this.settingsVersion) || "8.0".equals(this.settingsVersion)) {
            this.settingsAppAdapted = true;
        }

        // 判断管理应用的版本是否已适配
        boolean smAdapted = "com.samsung.android.sm".equals(this.managerPackage) && ("5".equals(this.managerVersion) || "16".equals(this.managerVersion));
        // The non-cn package is recognized at versions 5 and 16, the cn package at 1, 2, 3 and 16.
        boolean smCnAdapted = "com.samsung.android.sm_cn".equals(this.managerPackage) && ("1".equals(this.managerVersion) || "2".equals(this.managerVersion) || "3".equals(this.managerVersion) || "16".equals(this.managerVersion));
        if (smAdapted || smCnAdapted) {
            managerAppAdapted = true;
        }

        // Either app being recognized is enough for this ROM to count as adapted, and that is the
        // value returned.
        if (this.settingsAppAdapted || managerAppAdapted) {
            this.isAdapted = true;
        } else {
            this.isAdapted = false;
        }

        if (GuideConfig.debug) {
            SceneIdUtils.logDebug(logTag, "managerAppAdapted:" + managerAppAdapted + " settingsAppAdapted:" + this.settingsAppAdapted + " isAdapted:" + this.isAdapted);
            SceneIdUtils.logDebug(logTag, "managerAppVersion:" + this.managerVersion + " settingsAppVersion:" + this.settingsVersion);
        }

        // settingsVersionCode is assigned only for these five versions, so any other version keeps
        // the previous value.
        if ("5.1".equals(this.settingsVersion)) {
            settingsVersionCode = 801;
        } else if ("6.0".equals(this.settingsVersion)) {
            settingsVersionCode = 802;
        } else if ("7.0".equals(this.settingsVersion)) {
            settingsVersionCode = 803;
        } else if ("7.1".equals(this.settingsVersion)) {
            settingsVersionCode = 804;
        } else if ("8.0".equals(this.settingsVersion)) {
            settingsVersionCode = 805;
        }

        return this.isAdapted;
    }

    @Override
    public int getVersionCode() {
        return settingsVersionCode;
    }

    @Override
    public String getRomName() {
        return "samsung";
    }

    @Override
    public boolean isAllowedOnRom(int sceneId) {
        // Returns true for every scene id.
        return true;
    }

    @Override
    public void release() {
    }
}
