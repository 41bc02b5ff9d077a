/*
 * Guides the user to the ROM's own permission screens for numbered auth codes, reports each code's
 * current state, and can add the app's package to a protected-package XML file when that file is
 * writable. detectVersions reads the ROM name and version, sets the static version string and ROM
 * code, and records which security-center activities resolve on 3.0–3.2. initPermissionTables then
 * builds PermissionConfig's static maps from that version and seeds stored states through
 * SceneIdUtils. canOpenSettingsPage, startAuthGuide and getPermissionState branch on the auth code
 * and the version prefix. They launch activities through GuideConfig.context with a floating tip,
 * or read state from app ops, a content provider, the protected-package file or the stored state.
 */
package app.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Permission guide for one ROM family. systemVersion and romCode are static and set by
 * detectVersions. Every other method, and PermissionConfig.initTables, calls startsWith on
 * systemVersion, so detectVersions must run first. Version families handled are 3.0, 3.1, 3.2, 5.0
 * and 5.1; on 5.0 and 5.1 most guides go to the platform app details screen.
 */
public class OppoRomAuth extends RomBase {
    /**
     * Set by detectVersions to 401, 402 or 403 for 3.0, 3.1 or 3.2, and to 404 or 405 for 5.0 or
     * 5.1; other versions leave it unchanged, so it is 0 on first use. initTables applies a server
     * entry only when the entry's romId equals this value, and getVersionCode returns it.
     */
    public static int romCode;
    /**
     * First element of DeviceUtils.getRomNameAndVersion, assigned before the try in
     * detectVersions; getRomName returns it.
     */
    public String brand;
    /**
     * Returned by detectVersions. It stays true for 3.0–3.2 and 5.0/5.1, and is cleared for any
     * other version or when detection throws.
     */
    public boolean supported = true;
    /**
     * Second element of the ROM name/version pair. Every branch in this class and in initTables
     * tests it with startsWith, so only its leading characters matter.
     */
    public static String systemVersion;
    /**
     * Component of the general permission page, probed by detectVersions only on 3.0–3.2. It stays
     * empty elsewhere, and openNormalAuthSetting2 and canOpenSettingsPage then pass empty names to
     * DeviceUtils.isExportedActivity.
     */
    public String normalAuthPkg = "";
    public String normalAuthActivity = "";
    /**
     * Startup-list package and activity. They are filled only on 3.0–3.2, and startupActivity is
     * left empty when neither candidate resolves.
     */
    public String startupPkg = "";
    public String startupActivity = "";
    /**
     * Float-window package and activity, filled only on 3.0–3.2 from the first of three candidates
     * that resolves.
     */
    public String floatPkg = "";
    public String floatActivity = "";
    /**
     * Set to 2 on 3.0–3.2. It becomes 1 for other non-5.x versions that compare newer than "2.1"
     * or contain "2.1", and stays 0 otherwise. startAuthGuide refuses code 12 outside 5.x unless
     * it is 2.
     */
    public int authMode;

    /**
     * Rebuilds the PermissionConfig tables, then seeds stored states from defaultStates. A code
     * marked -1 is stored as 6, which the final branch of canOpenSettingsPage refuses. A code
     * whose stored state is 0 becomes 3, and any other stored state is kept. For example, code 7
     * is always -1 and becomes 6, while code 9 with stored state 0 becomes 3.
     */
    @Override
    public void initPermissionTables(List<AuthGuideEntry> entries) {
        PermissionConfig.initTables(entries);
        Iterator iterator = PermissionConfig.defaultStates.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            int authCode = (Integer)entry.getKey();
            // The value is unboxed before the comparison. Every value comes from initTables, which
            // puts a non-null entry for each code.
            if((Integer)entry.getValue() == -1) {
                SceneIdUtils.setAuthState(authCode, 6);
            } else if(SceneIdUtils.getAuthState(authCode) == 0) {
                SceneIdUtils.setAuthState(authCode, 3);
            }
        }

    }

    /**
     * Opens the platform's installed-app details screen for this package and then shows a type-2
     * floating tip with the given key. It is the fallback for most 5.0/5.1 guides, for codes 43
     * and 44, and for openNormalAuthSetting2.
     */
    public final void openAllowNotification2(int authCode, String tipKey) {
        SceneIdUtils.log(GuideConfig.logTag, "openAllowNotification()");
        Intent intent = new Intent();
        // The target package is passed in the "package" extra rather than as a data URI.
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.putExtra("package", GuideConfig.packageName);
        // FLAG_ACTIVITY_NEW_TASK, which startActivity requires when the context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        // The tip is shown only after startActivity returns. If the launch throws, the exception
        // reaches the caller, and startAuthGuide turns it into false.
        GuideConfig.floatTip.show(2, authCode, tipKey);
    }

    /**
     * Reports whether a guide page exists for the code without opening it. Each branch either
     * returns early, often true because a known activity is exported, or names a component and
     * falls through to the final resolveActivity check. Any exception yields false.
     */
    @Override
    public boolean canOpenSettingsPage(int authCode) {
        try {
            // Codes 66 and 71 are not in defaultStates, so they are refused here even though
            // isAllowedOnRom accepts them.
            if(!PermissionConfig.defaultStates.containsKey(authCode)) {
                return false;
            } else {
                PackageManager packageManager = GuideConfig.context.getPackageManager();
                Intent intent = new Intent();
                if(authCode == 11) {
                    // Auto-start, code 11. On 5.0/5.1 the result depends only on whether the app
                    // details screen resolves.
                    if(!systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                        boolean legal = DeviceUtils.isExportedActivity(this.startupPkg, this.startupActivity);
                        if(GuideConfig.debug) {
                            SceneIdUtils.log(GuideConfig.logTag, "jumpLeagal:" + legal);
                        }

                        // An exported startup page is accepted only from 3.2 on. On 3.0 and 3.1
                        // the answer comes from whether the permission entry page resolves, which
                        // is the page openAutoStartManagement falls back to.
                        if(legal && !systemVersion.startsWith("3.0") && !systemVersion.startsWith("3.1")) {
                            return true;
                        }

                        intent.setClassName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
                    } else {
                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    }
                } else if(authCode == 12) {
                    // Background running, code 12. This branch does not depend on the version: an
                    // exported per-app background page gives true, and otherwise the power
                    // consumption page must resolve, as in openPowerAppsBgSettings.
                    boolean legal = DeviceUtils.isExportedActivity("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting");
                    if(GuideConfig.debug) {
                        SceneIdUtils.log(GuideConfig.logTag, "jumpLeagal:" + legal);
                    }

                    if(legal) {
                        return true;
                    }

                    intent.setClassName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
                } else if(authCode == 24) {
                    // Usage access (24) and notification reading (27) are decided entirely by the
                    // base class.
                    return super.canOpenDataUsageSetting();
                } else if(authCode == 27) {
                    return super.canOpenNotificationSetting();
                } else if(authCode == 83) {
                    // Code 83 names a page only on 3.2 and 5.x. On 3.0, 3.1 or any other version
                    // no component is set, so the final check returns false.
                    if(!systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                        if(systemVersion.startsWith("3.2")) {
                            intent.setClassName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
                        }
                    } else {
                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    }
                } else if(authCode == 5) {
                    if(!systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                        boolean legal = DeviceUtils.isExportedActivity(this.floatPkg, this.floatActivity);
                        if(GuideConfig.debug) {
                            SceneIdUtils.log(GuideConfig.logTag, "jumpLeagal:" + legal);
                        }

                        // On 3.0–3.2 the exported float page is ignored, and the answer comes from
                        // the permission entry page, which openFloatManage2 opens on those
                        // versions.
                        if(legal && !systemVersion.startsWith("3.0") && !systemVersion.startsWith("3.1") && !systemVersion.startsWith("3.2")) {
                            return true;
                        }

                        intent.setClassName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
                    } else {
                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    }
                } else if(authCode == 26) {
                    // The launcher shortcut page counts only on 3.x and 5.x. Other versions are
                    // refused before any lookup, which matches startAuthGuide doing nothing for
                    // code 26 there.
                    if(!systemVersion.startsWith("3.0") && !systemVersion.startsWith("3.1") && !systemVersion.startsWith("3.2") && !systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                        return false;
                    }

                    intent.setClassName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity");
                } else if(authCode == 43 || authCode == 44) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // Storage codes 43 and 44 depend only on the app details screen resolving.
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                } else if(authCode == 28) {
                    // Notification permission, code 28. On 3.x and 5.x the check uses the app
                    // details screen, and on other versions it uses the notification manager's
                    // detail page, which is the one openNotificationDetail launches.
                    if(systemVersion.startsWith("3.0") || systemVersion.startsWith("3.1") || systemVersion.startsWith("3.2") || systemVersion.startsWith("5.0") || systemVersion.startsWith("5.1")) {
                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                    } else {
                        intent.setClassName("com.coloros.notificationmanager", "com.coloros.notificationmanager.AppDetailPreferenceActivity");
                    }
                } else {
                    if(authCode == 82) {
                        // Code 82 has no page to open. It is accepted only on 3.0, where
                        // startAuthGuide shows a type-4 tip instead of launching an activity.
                        return systemVersion.startsWith("3.0");
                    }

                    // Codes marked -1 in defaultStates, and codes set to 6 by
                    // initPermissionTables, are refused here.
                    if(!PermissionConfig.defaultStates.containsKey(authCode) || PermissionConfig.defaultStates.get(authCode) == -1 || SceneIdUtils.getAuthState(authCode) == 6) {
                        return false;
                    }

                    // All remaining codes use the general permission page when it is exported, and
                    // otherwise the app details screen, mirroring openNormalAuthSetting2.
                    boolean legal = DeviceUtils.isExportedActivity(this.normalAuthPkg, this.normalAuthActivity);
                    if(GuideConfig.debug) {
                        SceneIdUtils.log(GuideConfig.logTag, "jumpLeagal:" + legal);
                    }

                    if(legal) {
                        return true;
                    }

                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                }

                // Requires that a branch named a component and that it resolves. For example, code
                // 83 on 3.0 reaches this line with no component and gets false without a lookup.
                return intent.getComponent() != null && packageManager.resolveActivity(intent, 0) != null;
            }
        }
        catch(Exception e) {
            // Failures such as a null systemVersion before detectVersions has run end up here.
            // They are logged only in debug builds and reported as false.
            if(GuideConfig.debug) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }

            return false;
        }
    }

    /**
     * Opens the per-app background setting with the app label, package name and two fixed extras
     * when that activity is exported. Otherwise it opens the power consumption list. The tipKey
     * argument is used only in the exported branch; the fallback always uses its own fixed key.
     */
    public final void openPowerAppsBgSettings(int authCode, String tipKey) {
        SceneIdUtils.log(GuideConfig.logTag, "openPowerAppsBgSettingV3()");
        boolean legal = DeviceUtils.isExportedActivity("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting");
        if(GuideConfig.debug) {
            SceneIdUtils.log(GuideConfig.logTag, "jumpLeagal:" + legal);
        }

        if(legal) {
            Intent intent = new Intent();
            intent.setClassName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerAppsBgSetting");
            intent.putExtra("title", GuideConfig.appLabel);
            intent.putExtra("pkgName", GuideConfig.packageName);
            intent.putExtra("isDotVisible", true);
            intent.putExtra("group", "others");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GuideConfig.context.startActivity(intent);
            GuideConfig.floatTip.show(2, authCode, tipKey);
        } else {
            SceneIdUtils.log(GuideConfig.logTag, "openPowerAppsActivityUpAndroidM()");
            Intent intent = new Intent();
            intent.setClassName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GuideConfig.context.startActivity(intent);
            // A fixed key replaces tipKey, so 3.x and 5.x callers get the same fallback tip.
            GuideConfig.floatTip.show(2, authCode, "authguide_float_tip_oppo_background_up_android_M");
        }

    }

    /**
     * Classifies the ROM from its version string, fills the component fields and authMode, and
     * returns whether this ROM is supported. If the version is null, the first startsWith throws
     * inside the try, and the catch returns false.
     */
    @Override
    public boolean detectVersions() {
        Pair romInfo = DeviceUtils.getRomNameAndVersion();
        this.brand = (String)romInfo.first;
        systemVersion = (String)romInfo.second;

        try {
            DeviceUtils.getSystemProperty("ro.build.version.ota");
            // 3.0–3.2 take the else branch, which probes components. 5.0 and 5.1 only receive a
            // ROM code and stay supported.
            if(!systemVersion.startsWith("3.0") && !systemVersion.startsWith("3.1") && !systemVersion.startsWith("3.2")) {
                if(systemVersion.startsWith("5.0")) {
                    romCode = 404;
                } else if(systemVersion.startsWith("5.1")) {
                    romCode = 405;
                } else {
                    // Other versions are compared with "2.1" part by part as strings, stopping at
                    // the first part that differs. For example, "4.0" has "4" greater than "2", so
                    // newer is set and authMode becomes 1. With "2.0" the first parts match and
                    // "0" is less than "1", so authMode stays 0.
                    String[] versionParts = systemVersion.split("\\.");
                    String[] baseParts = "2.1".split("\\.");
                    boolean newer = false;

                    int index;
                    for(index = 0; index < versionParts.length && index < baseParts.length; ++index) {
                        int comparison = versionParts[index].compareTo(baseParts[index]);
                        if(comparison != 0) {
                            if(comparison > 0) {
                                newer = true;
                            }
                            break;
                        }
                    }

                    // Both branches clear supported, so these versions are unsupported whatever
                    // authMode ends up as.
                    if(newer || systemVersion.contains("2.1")) {
                        this.authMode = 1;
                        this.supported = false;
                    } else {
                        this.supported = false;
                    }
                }
            } else {
                this.authMode = 2;
                PackageManager packageManager = GuideConfig.context.getPackageManager();
                Intent colorPermissionIntent = new Intent();
                colorPermissionIntent.setClassName("com.color.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity");
                Intent colorosPermissionIntent = new Intent();
                colorosPermissionIntent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity");
                // Candidates are tried in order and the first that resolves wins. If none
                // resolves, the pair keeps its empty defaults.
                if(packageManager.resolveActivity(colorPermissionIntent, 0) != null) {
                    this.normalAuthPkg = "com.color.safecenter";
                    this.normalAuthActivity = "com.coloros.safecenter.permission.PermissionManagerActivity";
                } else if(packageManager.resolveActivity(colorosPermissionIntent, 0) != null) {
                    this.normalAuthPkg = "com.coloros.safecenter";
                    this.normalAuthActivity = "com.coloros.safecenter.permission.PermissionManagerActivity";
                }

                this.startupPkg = "com.coloros.safecenter";
                Intent startupIntent = new Intent();
                // The startup package is fixed, and only the activity path varies between the two
                // candidate locations.
                startupIntent.setClassName(this.startupPkg, this.startupPkg + ".startupapp.StartupAppListActivity");
                Intent permissionStartupIntent = new Intent();
                permissionStartupIntent.setClassName(this.startupPkg, this.startupPkg + ".permission.startup.StartupAppListActivity");
                if(packageManager.resolveActivity(startupIntent, 0) != null) {
                    this.startupActivity = this.startupPkg + ".startupapp.StartupAppListActivity";
                } else if(packageManager.resolveActivity(permissionStartupIntent, 0) != null) {
                    this.startupActivity = this.startupPkg + ".permission.startup.StartupAppListActivity";
                }

                Intent colorFloatIntent = new Intent();
                colorFloatIntent.setClassName("com.color.safecenter", "com.color.safecenter" + ".permission.floatwindow.FloatWindowListActivity");
                Intent colorosFloatIntent = new Intent();
                colorosFloatIntent.setClassName("com.coloros.safecenter", "com.coloros.safecenter" + ".permission.floatwindow.FloatWindowListActivity");
                Intent sysFloatIntent = new Intent();
                sysFloatIntent.setClassName("com.coloros.safecenter", "com.coloros.safecenter" + ".sysfloatwindow.FloatWindowListActivity");
                // The float page has three candidate locations, tried in this order and stopping
                // at the first that resolves.
                if(packageManager.resolveActivity(colorFloatIntent, 0) != null) {
                    this.floatPkg = "com.color.safecenter";
                    this.floatActivity = "com.color.safecenter" + ".permission.floatwindow.FloatWindowListActivity";
                } else if(packageManager.resolveActivity(colorosFloatIntent, 0) != null) {
                    this.floatPkg = "com.coloros.safecenter";
                    this.floatActivity = "com.coloros.safecenter" + ".permission.floatwindow.FloatWindowListActivity";
                } else if(packageManager.resolveActivity(sysFloatIntent, 0) != null) {
                    this.floatPkg = "com.coloros.safecenter";
                    this.floatActivity = "com.coloros.safecenter" + ".sysfloatwindow.FloatWindowListActivity";
                }

                // Every branch here has already passed a 3.0–3.2 prefix test, so one of these
                // three codes is always assigned.
                if(systemVersion.startsWith("3.0")) {
                    romCode = 401;
                } else if(systemVersion.startsWith("3.1")) {
                    romCode = 402;
                } else if(systemVersion.startsWith("3.2")) {
                    romCode = 403;
                }
            }
        }
        catch(Exception e) {
            // Fields assigned before the failure keep their values, but supported is forced to
            // false.
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            this.supported = false;
        }

        return this.supported;
    }

    /**
     * Launches the guide for the code and returns true once it is handled. That includes branches
     * that launch nothing, such as code 83 on 3.0 or 3.1, and code 26 on versions outside 3.x and
     * 5.x. It returns false when the code is refused or when anything throws, including a failed
     * startActivity.
     */
    @Override
    public boolean startAuthGuide(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "OPPORom.startAuthGuide()");

        try {
            if(authCode == 5) {
                // Float window, code 5. On 5.x it goes to app details with a 5.x tip key, and
                // elsewhere it goes to openFloatManage2.
                if(!systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                    this.openFloatManage2(5);
                } else {
                    this.openAllowNotification2(authCode, "authguide_float_tip_oppo_float_windows_5");
                }
            } else if(authCode == 24) {
                // Codes 24 and 27 are passed to the base class, each with its own tip key, and its
                // result is returned unchanged.
                return super.startGuideWithTip(authCode, "authguide_float_tip_oppo_usage");
            } else if (authCode == 27) {
                return super.startGuideWithTip(authCode, "authguide_float_tip_oppo_read_app_msg");
            } else if(authCode == 11) {
                if(!systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                    this.openAutoStartManagement(authCode);
                } else {
                    this.openAllowNotification2(authCode, "authguide_float_tip_oppo_autostart_5");
                }
            } else if(authCode == 12) {
                if(!systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                    // authMode is 2 only on 3.0–3.2, so code 12 is refused on every other non-5.x
                    // version.
                    if(this.authMode != 2) {
                        return false;
                    }
                    this.openPowerAppsBgSettings(authCode, "authguide_float_tip_oppo_background");
                } else {
                    // On 5.x the exported-page check still runs inside openPowerAppsBgSettings;
                    // only the tip key differs.
                    this.openPowerAppsBgSettings(authCode, "authguide_float_tip_oppo_background_5");
                }
            } else if(authCode == 83) {
                if(!systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                    // Only 3.2 opens the permission entry page for code 83. 3.0 and 3.1 fall
                    // through and still return true.
                    if(systemVersion.startsWith("3.2")) {
                        SceneIdUtils.log(GuideConfig.logTag, "openSecondaryLaunchActivityv32()");
                        Intent intent = new Intent();
                        intent.setClassName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GuideConfig.context.startActivity(intent);
                        GuideConfig.floatTip.show(2, authCode, "authguide_float_tip_oppo_secondary_launch_32");
                    }
                } else {
                    this.openAllowNotification2(authCode, "authguide_float_tip_oppo_secondary_launch_5");
                }
            } else if(authCode == 28) {
                // Code 28 uses the notification manager's detail page only outside 3.x and 5.x. On
                // those versions it uses app details.
                if(!systemVersion.startsWith("3.0") && !systemVersion.startsWith("3.1") && !systemVersion.startsWith("3.2") && !systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                    this.openNotificationDetail(authCode);
                } else {
                    this.openAllowNotification2(authCode, "authguide_float_tip_oppo_allow_notification_v31");
                }
            } else if(authCode == 43 || authCode == 44) {
                this.openAllowNotification2(authCode, "authguide_float_tip_oppo_read_and_write_sdcard_auth");
            } else if(authCode != 26) {
                if(authCode == 82) {
                    if(systemVersion.startsWith("3.0")) {
                        // On 3.0, code 82 launches nothing and only shows a type-4 tip with its
                        // own key.
                        GuideConfig.floatTip.show(4, authCode, "letv_vivo_oppo_miui_clean_lock_v1");
                    } else {
                        return false;
                    }
                } else if(PermissionConfig.defaultStates.get(authCode) != -1) {
                    this.openNormalAuthSetting2(authCode);
                } else {
                    return false;
                }
            } else if(!systemVersion.startsWith("5.0") && !systemVersion.startsWith("5.1")) {
                if(systemVersion.startsWith("3.0") || systemVersion.startsWith("3.1") || systemVersion.startsWith("3.2")) {
                    this.openShortcutSettings(authCode, "authguide_float_tip_oppo_launcher_shortcutv3");
                }
            } else {
                this.openShortcutSettings(authCode, "authguide_float_tip_oppo_launcher_shortcut");
            }

            return true;
        }
        catch(Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            return false;
        }
    }

    public final void openNotificationDetail(int authCode) {
        // The explicit MAIN action and the app_name and pkg_name extras are what this page
        // receives. The code 28 branch of canOpenSettingsPage checks the same component.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.setClassName("com.coloros.notificationmanager", "com.coloros.notificationmanager.AppDetailPreferenceActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app_name", GuideConfig.appLabel);
        intent.putExtra("pkg_name", GuideConfig.packageName);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, authCode, "authguide_float_tip_oppo_allow_notification");
    }

    /**
     * Launches the startup page directly only when it is exported and the version is not 3.0 or
     * 3.1. Otherwise it falls back to the permission entry page. canOpenSettingsPage applies the
     * same version rule for code 11.
     */
    public final void openAutoStartManagement(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "openAutoStartManagementActivityV3()");
        boolean legal = DeviceUtils.isExportedActivity(this.startupPkg, this.startupActivity);
        if(GuideConfig.debug) {
            SceneIdUtils.log(GuideConfig.logTag, "jumpLeagal:" + legal);
        }

        // The same version rule appears in the code 11 branch of canOpenSettingsPage, so both must
        // change together.
        if(legal && !systemVersion.startsWith("3.0") && !systemVersion.startsWith("3.1")) {
            Intent intent = new Intent();
            intent.setClassName(this.startupPkg, this.startupActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GuideConfig.context.startActivity(intent);
            GuideConfig.floatTip.show(2, authCode, "authguide_float_tip_oppo_autostart");
        } else {
            this.openManagementActivity(authCode, "authguide_float_tip_oppo_autostart_up_android_M");
        }

    }

    /**
     * Launches the float-window page directly only when it is exported and the version is outside
     * 3.0–3.2. Otherwise it falls back to the permission entry page. canOpenSettingsPage applies the
     * same rule for code 5.
     */
    public final void openFloatManage2(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "openFloatManage()");
        boolean legal = DeviceUtils.isExportedActivity(this.floatPkg, this.floatActivity);
        if(GuideConfig.debug) {
            SceneIdUtils.log(GuideConfig.logTag, "jumpLeagal:" + legal);
        }

        // The exported float page is used only outside 3.0–3.2, the same test as the code 5 branch
        // of canOpenSettingsPage.
        if(legal && !systemVersion.startsWith("3.0") && !systemVersion.startsWith("3.1") && !systemVersion.startsWith("3.2")) {
            Intent intent = new Intent();
            intent.setClassName(this.floatPkg, this.floatActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GuideConfig.context.startActivity(intent);
            this.floatActivity.equals("com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
            GuideConfig.floatTip.show(2, authCode, "authguide_float_tip_oppo_float_windows");
        } else {
            this.openManagementActivity(authCode, "authguide_float_tip_oppo_float_windows_up_android_M");
        }

    }

    /**
     * Falls back to the platform app details screen when the permission page is not exported,
     * including when detectVersions found none.
     */
    public final void openNormalAuthSetting2(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "openNormalAuthSetting()");
        boolean legal = DeviceUtils.isExportedActivity(this.normalAuthPkg, this.normalAuthActivity);
        if(GuideConfig.debug) {
            SceneIdUtils.log(GuideConfig.logTag, "jumpLeagal:" + legal);
        }

        // When the page is not exported, including when normalAuthPkg is empty, the app details
        // screen is opened with its own tip key.
        if(legal) {
            Intent intent = new Intent();
            intent.setClassName(this.normalAuthPkg, this.normalAuthActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GuideConfig.context.startActivity(intent);
            GuideConfig.floatTip.show(2, authCode, "authguide_float_tip_oppo_normal_auth");
        } else {
            this.openAllowNotification2(authCode, "authguide_float_tip_oppo_normal_auth_up_android_M");
        }

    }

    /**
     * Returns the override for the code, or 3 when there is none. For example, code 9 gives 8 from
     * the built-in table, while code 1 gives 3 unless a server entry for this romCode overrides
     * it.
     */
    @Override
    public int getPermissionType(int authCode) {
        return PermissionConfig.overrideStates.containsKey(authCode)?(Integer)PermissionConfig.overrideStates.get(authCode):3;
    }

    @Override
    public String getRomName() {
        return this.brand;
    }

    /**
     * True only for codes in overrideStates. Codes 9, 11, 13, 28 and 82 are always present; 6, 26
     * and 83 are present only on some versions, and server entries can add more.
     */
    @Override
    public boolean hasGuideSetting(int authCode) {
        return PermissionConfig.overrideStates.containsKey(authCode);
    }

    /**
     * Replaces the whole protected-package file with a "gs" root holding one "p" element per
     * package, each carrying the name in its "att" attribute. This is the layout
     * readProtectedPackages accepts. If the file is not writable it returns without writing, and
     * errors are only logged.
     */
    public final void writeProtectedPackages(List<String> packages) {
        FileOutputStream stream = null;

        try {
            File file = new File(PermissionConfig.bpmFilePath);
            if(GuideConfig.debug) {
                SceneIdUtils.log(GuideConfig.logTag, "file.canWrite():" + file.canWrite());
            }

            if(!file.canWrite()) {
                return;
            }

            stream = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stream, "utf-8");
            // The XML declaration is written with standalone set to true and no explicit encoding
            // argument; the serializer output encoding is utf-8.
            serializer.startDocument((String)null, Boolean.valueOf(true));
            serializer.startTag((String)null, "gs");
            Iterator<String> iterator = packages.iterator();

            while(iterator.hasNext()) {
                String packageName = iterator.next();
                serializer.startTag((String)null, "p");
                serializer.attribute((String)null, "att", packageName);
                serializer.endTag((String)null, "p");
            }

            serializer.endTag((String)null, "gs");
            // endDocument closes any open tags and flushes the serializer's buffered output to the
            // stream before the finally block closes it.
            serializer.endDocument();
        }
        catch(Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
        }
        finally {
            // The stream is closed even when serialization fails, and any close error is ignored.
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(Exception ignored) {
                    ;
                }
            }

        }

    }

    /**
     * Tries to add this package to the protected-package file. It returns true only when the
     * package was missing, was written, and a re-read confirms it; that case also records code 12
     * as state 1. It returns false when the package is already listed, the file cannot be read or
     * parsed, the write does not take effect, or anything throws.
     */
    @Override
    public Boolean needsAuthGuide() {
        SceneIdUtils.log(GuideConfig.logTag, "autoOpenAuth");
        SceneIdUtils.log(GuideConfig.logTag, "changeProtectedSwitch");

        try {
            List<String> packages = PermissionConfig.readProtectedPackages();
            // A null list means the file was unreadable or had no "gs" root. Nothing is written in
            // that case.
            if(packages != null) {
                boolean protectedOpen = packages.contains(GuideConfig.packageName);
                if(GuideConfig.debug) {
                    SceneIdUtils.log(GuideConfig.logTag, "protectedOpen:" + protectedOpen);
                }

                if(!protectedOpen) {
                    packages.add(GuideConfig.packageName);
                    this.writeProtectedPackages(packages);
                    // writeProtectedPackages reports nothing and swallows its errors, so reading
                    // the file again is the only way to confirm the write.
                    List<String> saved = PermissionConfig.readProtectedPackages();
                    if(saved == null || !saved.contains(GuideConfig.packageName)) {
                        return Boolean.valueOf(false);
                    }
                    AuthPrefs.recordAuthChange(12, 1);
                    if(GuideConfig.debug) {
                        SceneIdUtils.log(GuideConfig.logTag, "authCode 12 open success!");
                    }

                    return Boolean.valueOf(true);
                }
            }
        }
        catch(Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
        }

        return Boolean.valueOf(false);
    }

    /**
     * On 3.1, 3.2 and 5.0 every code is allowed. On 3.0, 5.1 and other versions only codes 43, 44,
     * 66 and 71 are.
     */
    @Override
    public boolean isAllowedOnRom(int authCode) {
        return systemVersion.startsWith("3.1") || systemVersion.startsWith("3.2") || systemVersion.startsWith("5.0") || authCode == 66 || authCode == 71 || authCode == 44 || authCode == 43;
    }

    @Override
    public String getSettingsVersion() {
        return systemVersion;
    }

    @Override
    public int getVersionCode() {
        return romCode;
    }

    @Override
    public void release() {
        // Only logs. Nothing is held that needs releasing.
        SceneIdUtils.log(GuideConfig.logTag, "OPPORom.processAuthAsRoot() do nothing");
    }

    /**
     * Opens the security center's permission entry page. It is the fallback for the auto-start and
     * float-window guides when the direct page cannot be used.
     */
    public final void openManagementActivity(int authCode, String tipKey) {
        SceneIdUtils.log(GuideConfig.logTag, "openManagementActivityUpAndroidM()");
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, authCode, tipKey);
    }

    /**
     * Opens the launcher's shortcut settings page. Only the code 26 branches of startAuthGuide
     * call it, with a tip key that depends on the version.
     */
    public final void openShortcutSettings(int authCode, String tipKey) {
        SceneIdUtils.log(GuideConfig.logTag, "openShortcutSettingsActivity()");
        Intent intent = new Intent();
        intent.setClassName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, authCode, tipKey);
    }

    /**
     * Returns the state for a code and usually records it through AuthPrefs. Whether it queries
     * the base class, app ops, the protected file or the provider masks depends on the version,
     * then on the code. For codes 6, 7, 8, 10, 11, 15, 25, 26 and 82 it returns the stored state
     * without recording it.
     */
    @Override
    public int getPermissionState(int authCode) {
        int state = SceneIdUtils.getAuthState(authCode);
        int sdkInt = Build.VERSION.SDK_INT;
        // On 3.1, 3.2 and 5.0, a code with a non-empty scene action registered in the base class
        // is always answered by the base query, ahead of every code-specific branch below.
        if((systemVersion.startsWith("3.1") || systemVersion.startsWith("3.2") || systemVersion.startsWith("5.0")) && !TextUtils.isEmpty((String)RomBase.sceneActions.get(authCode))) {
            state = super.queryPermissionState(authCode);
            AuthPrefs.recordAuthChange(authCode, state);
            return state;
        } else if(authCode != 44 && authCode != 43) {
            if(authCode == 5) {
                // For the float window code, app op 24 decides the state unless it returns 3; a 3
                // falls back to the stored state.
                int opState = AppOpsHelper.checkOp(GuideConfig.context, 24);
                if(opState != 3) {
                    AuthPrefs.recordAuthChange(authCode, opState);
                    return opState;
                } else {
                    AuthPrefs.recordAuthChange(authCode, state);
                    return state;
                }
            } else if(authCode == 11) {
                return state;
            } else if(authCode == 28) {
                // Code 28 is answered by the base query unless it returns 3, in which case the
                // stored state is recorded and returned.
                int systemState = super.queryPermissionState(authCode);
                if(systemState != 3) {
                    AuthPrefs.recordAuthChange(authCode, systemState);
                    return systemState;
                } else {
                    AuthPrefs.recordAuthChange(authCode, state);
                    return state;
                }
            } else if(authCode == 6) {
                return state;
            } else if(authCode == 82) {
                return state;
            } else if(authCode == 7) {
                return state;
            } else if(authCode == 8) {
                return state;
            } else if(authCode == 10) {
                return state;
            } else if(authCode == 15) {
                return state;
            } else if(authCode == 25) {
                return state;
            } else if(authCode == 26) {
                return state;
            } else if(authCode == 12) {
                // Code 12 comes from the protected-package file: 1 if the package appears, 2 if
                // not, and 3 if the file is empty or unreadable. In the last case the stored state
                // is returned without being recorded.
                int protectedState = PermissionConfig.getProtectedState();
                if(protectedState != 3) {
                    AuthPrefs.recordAuthChange(authCode, protectedState);
                    return protectedState;
                } else {
                    return state;
                }
            } else if(authCode != 24 && authCode != 27 && authCode != 66 && authCode != 71) {
                if(PermissionConfig.defaultStates.containsKey(authCode)) {
                    // Codes this ROM does not guide keep their stored state.
                    if(PermissionConfig.defaultStates.get(authCode) == -1) {
                        AuthPrefs.recordAuthChange(authCode, state);
                        return state;
                    } else {
                        // The provider columns are bit masks indexed by the permission's bit position
                        int bitIndex = PermissionConfig.defaultStates.get(authCode);
                        // Bit 0 of the "trust" column grants the permission regardless of the
                        // other masks. For example, a trust value of "1" returns 1 immediately. A
                        // non-numeric value makes Integer.valueOf throw NumberFormatException,
                        // which propagates out of this method.
                        String trustValue = PermissionConfig.queryProviderValue("content://com.color.provider.SafeProvider/pp_permission", "trust");
                        boolean trusted = !TextUtils.isEmpty(trustValue) && (Integer.valueOf(trustValue).intValue() & 1) == 1;
                        if(trusted) {
                            AuthPrefs.recordAuthChange(authCode, 1);
                            return 1;
                        } else {
                            String acceptValue = PermissionConfig.queryProviderValue("content://com.color.provider.SafeProvider/pp_permission", "accept");
                            // The masks are checked in the order accept, reject, prompt, and the
                            // first set bit wins. For example, code 19 has bit index 9; an accept
                            // value of "512" shifted right 9 gives 1, so the state is 1 and reject
                            // and prompt are never queried. If no mask has the bit set, the stored
                            // state is kept.
                            boolean accepted = !TextUtils.isEmpty(acceptValue) && (Integer.valueOf(acceptValue).intValue() >> bitIndex & 1) == 1;
                            if(accepted) {
                                state = 1;
                            } else {
                                String rejectValue = PermissionConfig.queryProviderValue("content://com.color.provider.SafeProvider/pp_permission", "reject");
                                boolean rejected = !TextUtils.isEmpty(rejectValue) && (Integer.valueOf(rejectValue).intValue() >> bitIndex & 1) == 1;
                                if(rejected) {
                                    state = 2;
                                } else {
                                    String promptValue = PermissionConfig.queryProviderValue("content://com.color.provider.SafeProvider/pp_permission", "prompt");
                                    boolean prompted = !TextUtils.isEmpty(promptValue) && (Integer.valueOf(promptValue).intValue() >> bitIndex & 1) == 1;
                                    if(prompted) {
                                        state = 8;
                                    }
                                }
                            }

                            AuthPrefs.recordAuthChange(authCode, state);
                            return state;
                        }
                    }
                } else {
                    // Codes missing from defaultStates are returned as stored, and also recorded.
                    AuthPrefs.recordAuthChange(authCode, state);
                    return state;
                }
            } else {
                state = super.queryPermissionState(authCode);
                AuthPrefs.recordAuthChange(authCode, state);
                return state;
            }
        } else {
            // Storage read and write share one answer, so both codes are recorded with the same
            // state whichever one was asked for.
            state = super.queryPermissionState(authCode);
            AuthPrefs.recordAuthChange(43, state);
            AuthPrefs.recordAuthChange(44, state);
            return state;
        }
    }

    /**
     * Static tables keyed by auth code. In defaultStates, -1 marks a code this ROM does not guide.
     * For codes read from the pp_permission provider, the value is the bit index into its accept,
     * reject and prompt masks. overrideStates holds the values returned by getPermissionType.
     */
    public static class PermissionConfig {
        /**
         * Path of the protected-package XML file that readProtectedPackages parses and
         * writeProtectedPackages overwrites.
         */
        public static final String bpmFilePath = StringHelper.concatTo(new StringBuilder().append(File.separator).append("data").append(File.separator).append("data_bpm"), File.separator, "bpm.xml");
        /**
         * These maps are null until initTables runs. initTables replaces all three together, so
         * code holding an old map reference keeps the previous contents.
         */
        public static Map<Integer, Integer> defaultStates;
        public static Map<Integer, Integer> overrideStates;
        public static Map<Integer, String> permissionNames;

        static {
            String[] providerColumns = {"_id", "pkg_name", "accept", "reject", "prompt", "state", "trust", "call", "read_call",
                    "write_call", "read_contacts", "write_contacts", "read_sms", "read_mms", "send_sms", "send_mms",
                    "write_sms", "write_mms", "change_gprs_state", "change_wifi_state", "change_bt_state",
                    "gps_location", "camera", "record_audio", "change_nfc_state"};
            String[] androidPermissions = {"android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG",
                    "android.permission.READ_CONTACTS", "android.permission.READ_SMS", "android.permission.SEND_SMS",
                    "android.permission.SEND_MMS", "android.permission.CHANGE_NETWORK_STATE",
                    "android.permission.CHANGE_WIFI_STATE", "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO", "android.permission.NFC", "android.permission.WRITE_CALL_LOG",
                    "android.permission.WRITE_CONTACTS", "android.permission.WRITE_SMS", "android.permission.WRITE_MMS",
                    "android.permission.READ_MMS"};
        }

        /**
         * Rebuilds all three maps, replacing earlier contents, including server overrides. Reads
         * OppoRomAuth.systemVersion and romCode, so detectVersions must run first.
         */
        public static void initTables(List<AuthGuideEntry> entries) {
            permissionNames = new HashMap();
            defaultStates = new HashMap();
            overrideStates = new HashMap();
            // Provider column name for each code. The name is empty for codes whose state does not
            // come from the pp_permission columns.
            permissionNames.put(Integer.valueOf(1), "send_sms");
            permissionNames.put(Integer.valueOf(2), "read_sms");
            permissionNames.put(Integer.valueOf(3), "read_contacts");
            permissionNames.put(Integer.valueOf(4), "read_call");
            permissionNames.put(Integer.valueOf(5), "");
            permissionNames.put(Integer.valueOf(6), "");
            permissionNames.put(Integer.valueOf(7), "");
            permissionNames.put(Integer.valueOf(8), "");
            permissionNames.put(Integer.valueOf(9), "camera");
            permissionNames.put(Integer.valueOf(10), "");
            permissionNames.put(Integer.valueOf(11), "");
            permissionNames.put(Integer.valueOf(12), "");
            permissionNames.put(Integer.valueOf(13), "call");
            permissionNames.put(Integer.valueOf(14), "send_mms");
            permissionNames.put(Integer.valueOf(15), "");
            permissionNames.put(Integer.valueOf(16), "read_mms");
            permissionNames.put(Integer.valueOf(17), "write_contacts");
            permissionNames.put(Integer.valueOf(18), "write_sms");
            permissionNames.put(Integer.valueOf(19), "gps_location");
            permissionNames.put(Integer.valueOf(20), "record_audio");
            permissionNames.put(Integer.valueOf(21), "change_wifi_state");
            permissionNames.put(Integer.valueOf(22), "change_bt_state");
            permissionNames.put(Integer.valueOf(23), "write_mms");
            permissionNames.put(Integer.valueOf(24), "usage_access");
            permissionNames.put(Integer.valueOf(25), "");
            permissionNames.put(Integer.valueOf(26), "");
            permissionNames.put(Integer.valueOf(27), "");
            permissionNames.put(Integer.valueOf(28), "");
            permissionNames.put(Integer.valueOf(82), "");
            // Values are bit positions in the provider masks. For example, code 1 checks bit 4 and
            // code 4 checks bit 1. Codes 5, 13, 24 and 27 are stored as 0.
            defaultStates.put(Integer.valueOf(1), Integer.valueOf(4));
            defaultStates.put(Integer.valueOf(2), Integer.valueOf(3));
            defaultStates.put(Integer.valueOf(3), Integer.valueOf(2));
            defaultStates.put(Integer.valueOf(4), Integer.valueOf(1));
            defaultStates.put(Integer.valueOf(5), 0);
            // Code 6 is guided only on 3.1, 3.2 and 5.0, where it also gets override type 5.
            if (!OppoRomAuth.systemVersion.startsWith("3.1") && !OppoRomAuth.systemVersion.startsWith("3.2") && !OppoRomAuth.systemVersion.startsWith("5.0")) {
                defaultStates.put(Integer.valueOf(6), Integer.valueOf(-1));
            } else {
                defaultStates.put(Integer.valueOf(6), Integer.valueOf(1));
                overrideStates.put(Integer.valueOf(6), Integer.valueOf(5));
            }

            defaultStates.put(Integer.valueOf(7), Integer.valueOf(-1));
            defaultStates.put(Integer.valueOf(8), Integer.valueOf(-1));
            defaultStates.put(Integer.valueOf(9), Integer.valueOf(10));
            defaultStates.put(Integer.valueOf(10), Integer.valueOf(-1));
            defaultStates.put(Integer.valueOf(11), Integer.valueOf(1));
            defaultStates.put(Integer.valueOf(12), Integer.valueOf(1));
            defaultStates.put(Integer.valueOf(13), 0);
            defaultStates.put(Integer.valueOf(14), Integer.valueOf(5));
            defaultStates.put(Integer.valueOf(15), Integer.valueOf(-1));
            defaultStates.put(Integer.valueOf(16), Integer.valueOf(17));
            defaultStates.put(Integer.valueOf(17), Integer.valueOf(14));
            defaultStates.put(Integer.valueOf(18), Integer.valueOf(15));
            defaultStates.put(Integer.valueOf(19), Integer.valueOf(9));
            defaultStates.put(Integer.valueOf(20), Integer.valueOf(11));
            defaultStates.put(Integer.valueOf(21), Integer.valueOf(7));
            defaultStates.put(Integer.valueOf(22), Integer.valueOf(8));
            defaultStates.put(Integer.valueOf(23), Integer.valueOf(16));
            defaultStates.put(Integer.valueOf(24), 0);
            defaultStates.put(Integer.valueOf(25), Integer.valueOf(-1));
            // Code 26, launcher shortcuts, is guided on 3.0–3.2 and 5.0, with override type 5.
            if (!OppoRomAuth.systemVersion.startsWith("3.0") && !OppoRomAuth.systemVersion.startsWith("3.1") && !OppoRomAuth.systemVersion.startsWith("3.2") && !OppoRomAuth.systemVersion.startsWith("5.0")) {
                defaultStates.put(Integer.valueOf(26), Integer.valueOf(-1));
            } else {
                defaultStates.put(Integer.valueOf(26), Integer.valueOf(1));
                overrideStates.put(Integer.valueOf(26), Integer.valueOf(5));
            }

            defaultStates.put(Integer.valueOf(27), 0);
            defaultStates.put(Integer.valueOf(28), Integer.valueOf(1));
            defaultStates.put(Integer.valueOf(43), Integer.valueOf(1));
            defaultStates.put(Integer.valueOf(44), Integer.valueOf(1));
            // Code 82 is guided only on 3.0, which matches the tip-only branch in startAuthGuide.
            if (OppoRomAuth.systemVersion.startsWith("3.0")) {
                defaultStates.put(Integer.valueOf(82), Integer.valueOf(1));
            } else {
                defaultStates.put(Integer.valueOf(82), Integer.valueOf(-1));
            }

            // Code 83 is guided only on 3.2 and 5.0.
            if (!OppoRomAuth.systemVersion.startsWith("3.2") && !OppoRomAuth.systemVersion.startsWith("5.0")) {
                defaultStates.put(Integer.valueOf(83), Integer.valueOf(-1));
            } else {
                defaultStates.put(Integer.valueOf(83), Integer.valueOf(1));
                overrideStates.put(Integer.valueOf(83), Integer.valueOf(5));
            }

            // These built-in overrides come before the server entries, so a server entry for the
            // same code replaces them.
            overrideStates.put(Integer.valueOf(11), Integer.valueOf(5));
            overrideStates.put(Integer.valueOf(9), Integer.valueOf(8));
            overrideStates.put(Integer.valueOf(13), Integer.valueOf(8));
            overrideStates.put(Integer.valueOf(28), Integer.valueOf(5));
            overrideStates.put(Integer.valueOf(82), Integer.valueOf(5));
            // Only entries whose romId equals romCode apply, and they are applied in list order,
            // so when two matching entries share a code the later one wins. A null list leaves
            // only the built-in overrides.
            if(entries != null) {
                Iterator entryIterator = entries.iterator();

                while(entryIterator.hasNext()) {
                    AuthGuideEntry entry = (AuthGuideEntry)entryIterator.next();
                    if(entry.romId == OppoRomAuth.romCode) {
                        Iterator overrideIterator = entry.permissionTypes.entrySet().iterator();

                        while(overrideIterator.hasNext()) {
                            Map.Entry override = (Map.Entry)overrideIterator.next();
                            int authCode = ((Integer)override.getKey()).intValue();
                            int state = ((Integer)override.getValue()).intValue();
                            overrideStates.put(Integer.valueOf(authCode), Integer.valueOf(state));
                        }
                    }
                }
            }

        }

        /**
         * Parses the protected-package file. Elements before the first "gs" are skipped; after it,
         * every element must be a "p" with exactly one attribute, named "att". It returns null
         * when the file is unreadable, has no "gs" root, or breaks that rule. If an exception
         * occurs after "gs" has been seen, the partly filled list is returned.
         */
        public static List<String> readProtectedPackages() {
            SceneIdUtils.log(GuideConfig.logTag, "getBgfrozenPackNameList");
            boolean containsGs = false;
            ArrayList<String> packages = null;
            FileInputStream stream = null;

            try {
                File file = new File(PermissionConfig.bpmFilePath);
                if(GuideConfig.debug) {
                    SceneIdUtils.log(GuideConfig.logTag, "file.canRead():" + file.canRead());
                }

                if(file.canRead()) {
                    XmlPullParser parser = Xml.newPullParser();
                    packages = new ArrayList<String>();
                    stream = new FileInputStream(file);
                    parser.setInput(stream, "UTF-8");

                    // Event type 1 is END_DOCUMENT and 2 is START_TAG in XmlPullParser, so the
                    // loop visits every start tag until the document ends.
                    for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                        if (eventType == 2) {
                            if (!containsGs) {
                                if (parser.getName().equals("gs")) {
                                    containsGs = true;
                                }
                            } else {
                                if (!parser.getName().equals("p")) {
                                    // A single unexpected element rejects the whole file rather
                                    // than being skipped.
                                    return null;
                                }

                                if (parser.getAttributeCount() != 1) {
                                    return null;
                                }

                                String packageName = parser.getAttributeValue((String) null, "att");
                                if (packageName == null) {
                                    return null;
                                }

                                packages.add(packageName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            } finally {
                if(stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                        ;
                    }
                }

            }

            if(GuideConfig.debug) {
                SceneIdUtils.log(GuideConfig.logTag, "containGs:" + containsGs);
            }

            // Without a "gs" root the method returns null, even when the file was readable.
            return containsGs?packages:null;
        }

        /**
         * Queries the provider for this package's rows and returns the named column from the last
         * row visited. It returns "" when the cursor is null, there are no rows, or the query
         * throws. A SQL NULL in the column can come back as null, which callers guard with
         * TextUtils.isEmpty.
         */
        public static String queryProviderValue(String uriString, String column) {
            String value = "";
            Cursor cursor = null;

            try {
                Uri uri = Uri.parse(uriString);
                cursor = GuideConfig.context.getContentResolver().query(uri, (String[])null, "pkg_name='" + GuideConfig.packageName + "'", (String[])null, (String)null);
                if(cursor != null && cursor.moveToFirst()) {
                    do {
                        // Each row overwrites the previous value, so with several rows for the
                        // package only the last row counts.
                        value = cursor.getString(cursor.getColumnIndex(column));
                    } while(cursor.moveToNext());
                }
            } catch (Exception e) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            } finally {
                if(cursor != null) {
                    // The cursor is closed on every path, including after an exception.
                    cursor.close();
                }
            }

            return value;
        }

        /**
         * Returns 3 when the file is missing, unreadable or empty. Otherwise it returns 1 if the
         * package name occurs anywhere in the file text and 2 if not; this is a plain substring
         * test, not a parse of the "p" elements.
         */
        public static int getProtectedState() {
            File file = new File("/data/data_bpm/bpm.xml");
            int state = 3;

            try {
                byte[] content = readFileBytes(file);
                if(content != null && content.length != 0) {
                    // The bytes are decoded with the platform default charset.
                    String text = new String(content);
                    String packageName = GuideConfig.packageName;
                    state = text.contains(packageName) ?1:2;
                }
            } catch (Exception e) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }

            return state;
        }

        /**
         * Reads the whole file into an array sized from the channel's length, cast to int, in one
         * read call. It returns null if the file cannot be opened; in that case the exception is
         * printed rather than logged through SceneIdUtils.
         */
        public static byte[] readFileBytes(File file) {
            byte[] content = null;
            FileInputStream stream = null;
            FileChannel channel = null;

            try {
                stream = new FileInputStream(file);
                channel = stream.getChannel();
                content = new byte[(int)channel.size()];
                channel.read(ByteBuffer.wrap(content));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The channel and the stream are closed separately, and errors from either close
                // are ignored.
                if(channel != null) {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

                if(stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

            }

            return content;
        }
    }

}
