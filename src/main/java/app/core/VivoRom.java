/*
 * Works out which branch of the vendor's OS the device runs, then answers per-scene questions for
 * a permission guide. It reports whether a settings page for a scene can be opened, reads the
 * scene's current permission state, and opens the matching vendor page with a floating tip.
 * detectVersions must run first, because it sets the static romVersion, romCode and funtouchLite
 * that every other method branches on. initPermissionTables then fills SceneIdUtils.sceneSupport
 * and sceneTypes, which canOpenSettingsPage, getPermissionState, hasGuideSetting and
 * startAuthGuide read. States come from content providers, reflection on a system service, app ops
 * or the base class, and each state actually found is stored through AuthPrefs.recordAuthChange.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 适用于vivo官方系统
 * 主要有"2.5","2.6","3.0","3.1","3.2","4.0"六个主要的分支
 */
public class VivoRom extends RomBase {

    /**
     * Only detectVersions clears this flag. It goes false when the version string is shorter than three
     * characters, when its prefix is not one of the six listed branches, or when detection throws.
     */
    public boolean supported = true;

    //系统版本(大概)
    public static String romVersion = "";

    //当前rom版本对应的rom code
    public static int romCode = 0;

    //官方返回的系统版本
    public String osVersion;
    //官方返回的系统版本展示文案
    public String osDisplayId;


    //是否是funtouch os lite
    public static boolean funtouchLite = false;

    /**
     * Fills osDisplayId and osVersion from DeviceUtils, then derives the static romVersion from
     * the first three characters of osVersion and maps it to romCode. For example, an osVersion of
     * "3.1.2" gives romVersion "3.1" and romCode 304. A version such as "10.0" gives the prefix
     * "10.", which matches no branch, so supported becomes false. Returns the supported flag.
     */
    @Override
    public boolean detectVersions() {
        // Both instance fields are set before the try block, so getRomName and getSettingsVersion
        // return whatever DeviceUtils reported even when detection later fails.
        Pair<String, String> pair = DeviceUtils.getRomNameAndVersion();
        osDisplayId = pair.first;
        osVersion = pair.second;

        try {
            final String key = "ro.vivo.os.build.display.id";
            String displayId = DeviceUtils.getSystemProperty(key);
            // Only an exact match on the display id sets the Lite flag, and no line in this class
            // sets it back to false. Lite changes the page choice in most scenes, often ahead of
            // the version check.
            if (!TextUtils.isEmpty(displayId) && displayId.equals("Funtouch OS_3.0 Lite")) {
                funtouchLite = true;
            }

            // The length check has to run before substring(0, 3), which would throw on a string
            // shorter than three characters. When this branch is taken, romVersion and romCode
            // keep the values they already had.
            if (TextUtils.isEmpty(osVersion) || osVersion.length() < 3) {
                supported = false;
            } else {
                // Only the first three characters are compared from here on, so any suffix after
                // the branch number has no effect on routing.
                romVersion = osVersion.substring(0, 3);
                if (GuideConfig.debug) {
                    SceneIdUtils.logDebug(GuideConfig.logTag, "romVersion:" + romVersion);
                }
                // romCode selects which AuthGuideEntry overrides initPermissionTables applies.
                // Entries only match if their romCode equals one of these values.
                if ("2.5".equals(romVersion)) {
                    romCode = 301;
                } else if ("2.6".equals(romVersion)) {
                    romCode = 302;
                } else if ("3.0".equals(romVersion)) {
                    romCode = 303;
                } else if ("3.1".equals(romVersion)) {
                    romCode = 304;
                } else if ("3.2".equals(romVersion)) {
                    romCode = 305;
                } else if ("4.0".equals(romVersion)) {
                    romCode = 306;
                } else {
                    // An unknown prefix still leaves romVersion set to that prefix, and romCode
                    // keeps its previous value.
                    supported = false;
                }
            }
        } catch (Exception e) {
            // Any exception from the property read or the version handling is logged, and the ROM
            // is treated as unsupported.
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            supported = false;
        }

        return supported;
    }

    @Override
    public String getRomName() {
        return osDisplayId;
    }

    @Override
    public String getSettingsVersion() {
        return osVersion;
    }

    /**
     * romCode is static and starts at 0. It only changes when detectVersions matches one of the
     * six branches. initPermissionTables compares it with each entry's romId.
     */
    @Override
    public int getVersionCode() {
        return romCode;
    }

    @Override
    public Boolean needsAuthGuide() {
        // This class always answers false here, whatever branch was detected.
        return false;
    }


    @Override
    public boolean isAllowedOnRom(int scene) {
        // On 4.0 every scene is allowed. On every other branch, only scenes 66 and 71 are allowed.
        if ("4.0".equals(romVersion)
                || scene == 66 || scene == 71) {
            return true;
        }

        return false;
    }

    @Override
    public void release() {
    }


    /**
     * Builds an explicit Intent for the scene and the detected branch, then returns true only if
     * that component resolves on the device. A few branches return early: some probe the security
     * app's detail page, some delegate to the base class, and some answer without any Intent. A
     * branch that sets no component falls through to false. Any exception also gives false.
     */
    @Override
    public boolean canOpenSettingsPage(int scene) {
        try {
            // GuideConfig.context must already be set. A null context throws here, and the catch
            // turns that into false.
            PackageManager pm = GuideConfig.context.getPackageManager();
            Intent intent = new Intent();
            // For scene 11, a branch outside the listed versions that is not Lite leaves the
            // Intent without a component, so the final check returns false.
            if (scene == 11) {
                if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || funtouchLite) {
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                } else if ("3.0".equals(romVersion)) {
                    // On 3.0, the security app's own detail page counts as openable without
                    // resolving the permission-manager fallback below. startAuthGuide makes the
                    // same choice through openNormalAuthSetting3.
                    if (hasSoftPermissionDetail()) {
                        return true;
                    }
                    intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                } else if ("3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                    intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                }
            } else if (scene == 83) {
                // For scene 83, 2.6 without Lite sets no component and so answers false.
                // initPermissionTables also marks scene 83 as -1 in that case.
                if ("2.5".equals(romVersion)) {
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                } else if (funtouchLite || "3.0".equals(romVersion)
                        || "3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                    intent.setClassName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivityRom30");
                }
            } else if (scene == 5) {
                // Scene 5 follows the same version split as scene 11. The difference is that 3.1
                // and later resolve the detail page rather than the tab page.
                if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || funtouchLite) {
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                } else if ("3.0".equals(romVersion)) {
                    if (hasSoftPermissionDetail()) {
                        return true;
                    }
                    intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                } else if ("3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                    intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                }
            } else if (scene == 12) {
                // Scene 12 uses one power-manager page on every branch, so the answer depends only
                // on whether that page is installed.
                intent.setClassName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
            } else if (scene == 7) {
                // On 3.1 without Lite there is no app-info page. This matches case 7 in
                // startAuthGuide and the -1 state for scene 7 in initPermissionTables.
                if (!funtouchLite && "3.1".equals(romVersion)) {
                    return false;
                } else if ("3.0".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                    intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                } else {
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                }
            } else if (scene == 43 || scene == 44) {
                // Scenes 43 and 44 only get a component on 4.0. Every other branch answers false
                // for them.
                if ("4.0".equals(romVersion)) {
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                }
            } else if (scene == 26) {
                if ("3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                    intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                } else {
                    intent.setClassName("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity");
                }
            } else if (scene == 24) {
                // Usage access and notification access are checked by the base class, not by
                // resolving a vendor page.
                return super.canOpenDataUsageSetting();
            } else if (scene == 27) {
                return super.canOpenNotificationSetting();
            } else if (scene == 28) {
                if ("3.2".equals(romVersion)) {
                    intent.setClassName("com.android.systemui", "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
                } else {
                    intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                }
            } else if (scene == 82) {
                // On 3.x and 4.0 without Lite, scene 82 answers true without resolving anything.
                // In that case openCleanLockActivity2 shows only a tip and starts no page.
                if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || funtouchLite) {
                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
                } else {
                    return true;
                }
            } else {
                // This default branch only handles scenes that initPermissionTables registered
                // with a value other than -1, and whose stored state is not 6. containsKey runs
                // first because get would return null for an absent scene, and comparing that null
                // with -1 would throw on unboxing.
                if (SceneIdUtils.sceneSupport.containsKey(scene) && SceneIdUtils.sceneSupport.get(scene) != -1
                        && SceneIdUtils.getAuthState(scene) != 6) {
                    // 3.1 without Lite, 3.2 and 4.0 go straight to the permission-manager detail
                    // page. Every other branch first accepts the security app's detail page if it
                    // exists.
                    if ((!funtouchLite && "3.1".equals(romVersion)) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    } else if (hasSoftPermissionDetail()) {
                        return true;
                    } else {
                        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    }
                }
            }

            // A null component means no branch chose a page. A null from resolveActivity means the
            // chosen component is not installed. Either case gives false.
            if (intent.getComponent() == null || pm.resolveActivity(intent, 0) == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Errors are logged only in debug mode, but false is returned either way.
            if (GuideConfig.debug) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }
            return false;
        }
    }

    @Override
    public boolean hasGuideSetting(int scene) {
        // True for any scene with a type, whether it comes from the fixed list in
        // initPermissionTables or from an entry override.
        return SceneIdUtils.sceneTypes.containsKey(scene);
    }

    @Override
    public int getPermissionType(int scene) {
        if (SceneIdUtils.sceneTypes.containsKey(scene)) {
            // sceneTypes holds boxed values, and the containsKey check keeps get from returning
            // null here. Scenes without a type get 3.
            return SceneIdUtils.sceneTypes.get(scene);
        } else {
            return 3;
        }
    }


    //返回3表示查询不到
    @Override
    public int getPermissionState(int scene) {
        int defaultReturn;
        // The stored state is the fallback. Every live lookup below that yields 3 (unknown)
        // returns this value instead of its own.
        defaultReturn = SceneIdUtils.getAuthState(scene);

        // On 4.0, any scene with a non-empty entry in sceneActions is answered by the base
        // class, and all vendor lookups below are skipped.
        if ("4.0".equals(romVersion)) {
            int sdkInt = Build.VERSION.SDK_INT;
            // sceneActions comes from the base class. A non-empty action for the scene means the
            // base class can query it, and on 4.0 that path takes priority over every
            // vendor-specific check below.
            if (!TextUtils.isEmpty((String) sceneActions.get(scene))) {
                int result = super.queryPermissionState(scene);
                AuthPrefs.recordAuthChange(scene, result);
                return result;
            }
        }

        //读写存储空间的两个场景共用一个结果
        if (scene == 44 || scene == 43) {
            // Only the scene passed in is queried, but the result is stored under both 43 and 44,
            // so the two storage scenes always hold the same recorded state.
            int result = super.queryPermissionState(scene);
            AuthPrefs.recordAuthChange(43, result);
            AuthPrefs.recordAuthChange(44, result);
            return result;
        }

        // The later branches that fall through to the end overwrite result, or leave it at the
        // stored state when no mapping applies.
        int result = defaultReturn;
        //自启动
        if (scene == 11) {
            // Two providers are tried in order. In the first, a row for this package gives 1 and
            // no row gives 2. A null cursor or an exception gives 3, which sends the lookup to the
            // second provider.
            int result1;
            try {
                Cursor cursor = GuideConfig.context.getContentResolver().query(
                        Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist"),
                        null, "pkgname=?", new String[]{GuideConfig.context.getPackageName()}, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        result1 = 1;
                    } else {
                        result1 = 2;
                    }
                    cursor.close();
                } else {
                    result1 = 3;
                }
            } catch (Exception e) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
                result1 = 3;
            }
            if (result1 == 3) {
                try {
                    Cursor cursor = GuideConfig.context.getContentResolver().query(
                            Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps"),
                            new String[]{"currentstate"}, "pkgname=?", new String[]{GuideConfig.context.getPackageName()}, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        // Only the first matching row is read. A currentstate of 1 maps to 2, and
                        // any other value maps to 1.
                        cursor.moveToFirst();
                        if (cursor.getInt(0) == 1) {
                            result1 = 2;
                        } else {
                            result1 = 1;
                        }
                    } else {
                        result1 = 3;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
                    result1 = 3;
                }
            }
            // An unknown result (3) does not overwrite the stored state: the default is returned
            // and nothing is recorded.
            if (result1 != 3) {
                AuthPrefs.recordAuthChange(scene, result1);
                return result1;
            }
            return defaultReturn;
        }
        if (scene == 5) {
            // The app-ops check returns 3 when it cannot decide. In that case the stored state is
            // returned unrecorded, as for scene 11.
            int result1 = AppOpsHelper.checkOp(GuideConfig.context, 24);
            if (result1 != 3) {
                AuthPrefs.recordAuthChange(scene, result1);
                return result1;
            }
            return defaultReturn;
        }

        if (scene == 28) {
            // When the base query returns 3, nothing is returned here. Control reaches the end of
            // the method with result still equal to the stored state, and that value is recorded
            // and returned.
            int result1 = super.queryPermissionState(scene);
            if (result1 != 3) {
                AuthPrefs.recordAuthChange(scene, result1);
                return result1;
            }
        } else if (scene == 12 || scene == 25 || scene == 7) {
            // These scenes have no live query. Their stored state is returned as is and is not
            // re-recorded.
            return defaultReturn;
        } else if (scene == 26) {
            String packageName = GuideConfig.context.getPackageName();
            int result1 = 3;
            try {
                // The launch intent is only used as a non-null gate inside
                // queryShortcutPermissions. The app label becomes the title filter for the
                // launcher query.
                Intent shortcutIntent = GuideConfig.context.getPackageManager().getLaunchIntentForPackage(packageName);
                PackageManager pm = GuideConfig.context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(GuideConfig.packageName, 0);
                String target = ai.loadLabel(pm).toString();
                List<Integer> shortCutStates = queryShortcutPermissions(GuideConfig.context, target, shortcutIntent);
                if (shortCutStates.size() <= 0) {
                    // If no shortcut row carries the app's label, the query is repeated once with
                    // a fixed fallback title before giving up.
                    shortCutStates = queryShortcutPermissions(GuideConfig.context, " 360卫士", shortcutIntent);
                }
                if (shortCutStates.size() > 0) {
                    //以第一个可识别的状态为准
                    for (Integer shortCutState : shortCutStates) {
                        // Only the low four bits of each row's value are used. 0 maps to 1, 1 maps
                        // to 2 and 2 maps to 8. For example, 0x12 has low bits 2 and gives 8. A
                        // value such as 0x13 (low bits 3) is skipped and the next row is tried. If
                        // no row matches, the result stays 3 and the stored state is returned.
                        int shortcutPermission = shortCutState & 0x0f;
                        if (shortcutPermission == 0) {
                            result1 = 1;
                            break;
                        }
                        if (shortcutPermission == 1) {
                            result1 = 2;
                            break;
                        }
                        if (shortcutPermission == 2) {
                            result1 = 8;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                result1 = 3;
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }
            if (result1 != 3) {
                AuthPrefs.recordAuthChange(scene, result1);
                return result1;
            }
            return defaultReturn;
        } else if (scene == 8 || scene == 10 || scene == 82) {
            // No live lookup is made for these scenes. The stored state is returned without being
            // recorded.
            return defaultReturn;
        } else if (scene == 24 || scene == 27 || scene == 66 || scene == 71) {
            // Unlike scenes 11, 5 and 26, this result is recorded at the end even when the base
            // class returns 3.
            result = super.queryPermissionState(scene);
        } else if (SceneIdUtils.sceneSupport.containsKey(scene) && SceneIdUtils.sceneSupport.get(scene) != -1) {
            //每个功能权限查询
            boolean isTrusted = false;
            // getDeclaredMethod only finds methods declared on the runtime class itself, not
            // inherited ones. If the service or method is absent, or the service object is null,
            // the exception is logged and isTrusted stays false.
            try {
                Object vpm = GuideConfig.context.getSystemService("vivo_permission_service");
                Method method = vpm.getClass().getDeclaredMethod("getTrustedAppList");
                List trustedAppList = (List) method.invoke(vpm);
                for (int i = 0; i < trustedAppList.size(); i++) {
                    Object trusedApp = trustedAppList.get(i);
                    Method pkgNameMethod = trusedApp.getClass().getDeclaredMethod("getPackageName");
                    String packageName = (String) pkgNameMethod.invoke(trustedAppList.get(i));
                    if (packageName.equals(GuideConfig.context.getPackageName())) {
                        isTrusted = true;
                        break;
                    }
                }
            } catch (Exception e) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            }
            // Being on the trusted list answers every feature scene as 1, without reading the
            // per-permission value.
            if (isTrusted) {
                AuthPrefs.recordAuthChange(scene, 1);
                return 1;
            }

            // If the reflective read fails, defaultPermission stays 0. Both tables below map 0 to
            // 1.
            int defaultPermission = 0;
            if (SceneIdUtils.sceneSupport.containsKey(scene)) {
                int systemPermission = SceneIdUtils.sceneSupport.get(scene);
                if (systemPermission != -1) {
                    try {
                        Object vpm = GuideConfig.context.getSystemService("vivo_permission_service");
                        // The permission is read for GuideConfig.packageName, using the scene's
                        // sceneSupport value as the index passed to getPermissionResult.
                        Method singlePermissionMethod = vpm.getClass().getDeclaredMethod("getAppPermission", new Class[]{String.class});
                        Object permissionGroup = singlePermissionMethod.invoke(vpm, new Object[]{GuideConfig.packageName});
                        Method getPermissionMethod = permissionGroup.getClass().getDeclaredMethod("getPermissionResult", new Class[]{int.class});
                        // The value from getPermissionResult is unboxed into an int. Its meaning
                        // depends on the branch and is translated by the two tables below.
                        defaultPermission = (Integer) getPermissionMethod.invoke(permissionGroup, new Object[]{systemPermission});
                    } catch (Exception e) {
                        SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
                    }
                } else if (scene == 5) {
                    defaultPermission = AppOpsHelper.checkOp(GuideConfig.context, 24);
                }
            }

            // Outside the six known branches, 0 maps to 1, -1 to 2, 4 to 5 and 1 to 8. On the
            // known branches, 0 and 1 map to 1, 2 to 2 and 3 to 8. For example, a raw value of 3
            // on 3.2 gives 8. Any unlisted value leaves result at the stored state.
            if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !"3.0".equals(romVersion) && !"3.1".equals(romVersion) && !"3.2".equals(romVersion) && !"4.0".equals(romVersion)) {
                if (defaultPermission == 0) {
                    result = 1;
                } else if (defaultPermission == -1) {
                    result = 2;
                } else if (defaultPermission == 4) {
                    result = 5;
                } else if (defaultPermission == 1) {
                    result = 8;
                }
            } else if (defaultPermission == 1 || defaultPermission == 0) {
                result = 1;
            } else if (defaultPermission == 2) {
                result = 2;
            } else if (defaultPermission == 3) {
                result = 8;
            }
        }
        // Every path that reaches this line records its result, including the case where result is
        // still the unchanged stored state.
        AuthPrefs.recordAuthChange(scene, result);
        return result;
    }

    /**
     * Collects the shortcutPermission value of each launcher favorites row whose title matches.
     * With an empty title, every row is read. The intent is only checked for null, and a null
     * intent or context gives an empty list. The method never returns null, so callers can test
     * size() directly.
     */
    public final List<Integer> queryShortcutPermissions(Context context, String title, Intent intent) {
        List<Integer> permissions = new ArrayList<>();
        Cursor c = null;
        if (intent != null && context != null) {
            try {
                String titleWhere =
                        TextUtils.isEmpty(title) ? null : "title=?";
                String[] titleWhereArg =
                        TextUtils.isEmpty(title) ? null : new String[]{title};
                // The launcher authority is looked up on each call through LauncherHelper, not
                // cached.
                Uri uri = Uri.parse("content://" + LauncherHelper.getAuthority(context) + "/favorites?notify=true");
                c = context.getContentResolver().query(uri, new String[]{"shortcutPermission"}, titleWhere, titleWhereArg, null);
                if (null != c) {
                    // The column index is resolved once before the loop. Each row then adds one
                    // entry, so duplicate shortcuts produce duplicate values.
                    final int permissionIndex = c.getColumnIndex("shortcutPermission");
                    while (c.moveToNext()) {
                        permissions.add(c.getInt(permissionIndex));
                    }
                }
            } catch (Throwable e) {
                SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
            } finally {
                // The finally block closes the cursor on both the normal and the error path, and a
                // failure while closing is logged separately.
                if (c != null) {
                    try {
                        c.close();
                    } catch (Throwable e1) {
                        SceneIdUtils.logError(GuideConfig.logTag, e1.getMessage(), e1);
                    }
                }
            }
        }
        return permissions;
    }


    @Override
    public boolean startAuthGuide(int scene) {
        SceneIdUtils.logDebug(GuideConfig.logTag, "VIVORom.startAuthGuide()");
        boolean retStatus = false;
        try {
            switch (scene) {
                //应用信息
                case 7:
                    // On 3.1 without Lite no app-info page exists, consistent with canOpenSettingsPage
                    // and initPermissionTables.
                    if (!funtouchLite && "3.1".equals(romVersion)) {
                        // 3.1 without Lite returns false and shows no tip.
                        retStatus = false;
                        break;
                    } else if ("3.0".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                        openPurviewTabActivity2(scene, "authguide_float_tip_app_info_v32");
                    } else {
                        openSecureMainActivity2(scene, "authguide_float_tip_app_info");
                    }
                    retStatus = true;
                    break;
                //悬浮窗
                case 5:
                    if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || funtouchLite) {
                        // The 2.x and Lite branches open the security app's main page. 3.0 probes
                        // for the security app's detail page through openNormalAuthSetting3. Later
                        // branches open the permission-manager detail page directly.
                        openSecureMainActivity2(scene, "authguide_float_tip_vivo_float_windows_v2");
                    } else if ("3.0".equals(romVersion)) {
                        openNormalAuthSetting3(scene, "authguide_float_tip_vivo_float_windows_v3v4");
                    } else if ("3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                        openNormalAuthSettingV3V42(scene, "authguide_float_tip_vivo_float_windows_v3v4");
                    } else {
                        retStatus = false;
                        break;
                    }
                    retStatus = true;
                    break;
                //读写存储空间
                case 43:
                case 44:
                    // Both storage scenes open the system app-details page with the same tip.
                    openAppDetails(scene, "authguide_float_tip_vivo_read_and_write_sdcard_auth");
                    retStatus = true;
                    break;
                //通知
                case 27:
                    retStatus = super.startGuideWithTip(scene, "authguide_float_tip_vivo_notification");
                    break;
                //后台高耗电
                case 12:
                    SceneIdUtils.logDebug(GuideConfig.logTag, "openBackgroundHighConsumption()");
                    Intent bg_intent = new Intent();
                    bg_intent.setClassName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                    // Activity.
                    bg_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GuideConfig.context.startActivity(bg_intent);
                    // Where a page is started in this class, the first argument to show is 2. The
                    // only call with 4 is in openCleanLockActivity2, on the path that starts no
                    // page.
                    GuideConfig.floatTip.show(2, scene, "authguide_float_tip_vivo_background");
                    retStatus = true;
                    break;
                //自启动
                case 11:
                    // An unlisted branch that is not Lite opens nothing and leaves retStatus false
                    // for scene 11.
                    if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || funtouchLite) {
                        openSecureMainActivity2(scene, "authguide_float_tip_vivo_autostart_v2");
                        retStatus = true;
                    } else if ("3.0".equals(romVersion)) {
                        openNormalAuthSetting3(scene, "authguide_float_tip_vivo_autostart_v3v4");
                        retStatus = true;
                    } else if ("3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                        openPurviewTabActivity2(scene, "authguide_float_tip_vivo_autostart_v3v4");
                        retStatus = true;
                    }
                    break;
                //桌面快捷方式
                case 26:
                    if ("3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                        // 3.2 and 4.0 use the permission-manager detail page. 3.1 without Lite and
                        // all other cases use the launcher's shortcut page, each with its own tip.
                        openNormalAuthSettingV3V42(scene, "authguide_float_tip_short_cut_v32v4");
                    } else if (!funtouchLite && "3.1".equals(romVersion)) {
                        openShortCutActivity2(scene, "authguide_float_tip_short_cut_v31");
                    } else {
                        openShortCutActivity2(scene, "authguide_float_tip_short_cut");
                    }
                    retStatus = true;
                    break;
                //清理锁定
                case 82:
                    // The result is true even on branches where openCleanLockActivity2 only shows
                    // a tip.
                    openCleanLockActivity2(scene);
                    retStatus = true;
                    break;
                //允许通知
                case 28:
                    // retStatus is set to true after this chain, whichever branch ran.
                    if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || funtouchLite) {
                        openAppDetails(scene, "authguide_float_tip_vivo_allow_notification_V2");
                    } else if ("3.0".equals(romVersion) || "3.1".equals(romVersion)) {
                        openAppDetails(scene, "authguide_float_tip_vivo_allow_notification_V3");
                    } else if ("3.2".equals(romVersion)) {
                        Intent intent = new Intent();
                        intent.setClassName("com.android.systemui", "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GuideConfig.context.startActivity(intent);
                        GuideConfig.floatTip.show(2, scene, "authguide_float_tip_vivo_allow_notification_V32");
                    } else if ("4.0".equals(romVersion)) {
                        openAppDetails(scene, "authguide_float_tip_vivo_allow_notification_V3");
                    }
                    retStatus = true;
                    break;
                //使用情况访问
                case 24:
                    retStatus = super.startGuideWithTip(scene, "authguide_float_tip_vivo_usage");
                    break;
                //关联启动
                case 83:
                    if ("2.5".equals(romVersion)) {
                        // As with scene 28, retStatus becomes true after the chain whichever
                        // branch ran.
                        openSecureMainActivity2(scene, "authguide_float_tip_vivo_secondary_launchv25");
                    } else if (funtouchLite || "3.0".equals(romVersion)
                            || "3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                        SceneIdUtils.logDebug(GuideConfig.logTag, "openSecondaryLauchV32V4()");
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivityRom30");
                        GuideConfig.context.startActivity(intent);
                        GuideConfig.floatTip.show(2, scene, "authguide_float_tip_vivo_secondary_launch");
                    }
                    retStatus = true;
                    break;
                default:
                    // Mode 6 marks scenes that initPermissionTables flagged as unsupported (state
                    // -1). No page is opened and false is returned.
                    if (SceneIdUtils.getAuthState(scene) == 6) {
                        return retStatus;
                    } else {
                        // 2.x, Lite and 3.0 all go through openNormalAuthSetting3 and differ only
                        // in the tip. 3.1 and later open the permission-manager page directly.
                        if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || funtouchLite) {
                            openNormalAuthSetting3(scene, "authguide_float_tip_vivo_normal_auth_v2");
                        } else if ("3.0".equals(romVersion)) {
                            openNormalAuthSetting3(scene, "authguide_float_tip_vivo_normal_auth_v3");
                        } else if ("3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                            openNormalAuthSettingV3V42(scene, "authguide_float_tip_vivo_normal_auth_v3v4");
                        }
                        retStatus = true;
                    }
                    break;
            }
        } catch (Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
        }
        return retStatus;
    }


    /**
     * Opens the security app's detail page if it resolves, otherwise the permission-manager one.
     * Either way it passes the target package and the app label as extras, starts the page, then
     * shows the tip.
     */
    public final void openNormalAuthSetting3(int scene, String tips) {
        SceneIdUtils.logDebug(GuideConfig.logTag, "openNormalAuthSetting()");
        Intent intent = new Intent();

        if (hasSoftPermissionDetail()) {
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
        } else {
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
        }
        intent.putExtra("packagename", GuideConfig.packageName);
        intent.putExtra("title", GuideConfig.appLabel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, scene, tips);
    }

    /**
     * Always opens the permission-manager detail page with the same package and label extras,
     * without first probing for the security app's page.
     */
    public final void openNormalAuthSettingV3V42(int scene, String tips) {
        SceneIdUtils.logDebug(GuideConfig.logTag, "openNormalAuthSettingV3V4()");
        Intent intent = new Intent();
        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
        intent.putExtra("packagename", GuideConfig.packageName);
        intent.putExtra("title", GuideConfig.appLabel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, scene, tips);
    }

    /**
     * Opens the permission tab page without any package extra, then shows the tip.
     */
    public final void openPurviewTabActivity2(int scene, String tips) {
        SceneIdUtils.logDebug(GuideConfig.logTag, "openPurviewTabActivity()");
        Intent intent = new Intent();
        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, scene, tips);
    }

    //安全中心主界面
    public final void openSecureMainActivity2(int scene, String tips) {
        SceneIdUtils.logDebug(GuideConfig.logTag, "openSecureMainActivity()");
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, scene, tips);
    }

    //应用详情页
    public final void openAppDetails(int scene, String tips) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package", GuideConfig.packageName);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, scene, tips);
    }

    //桌面快捷方式权限页
    public final void openShortCutActivity2(int scene, final String tips) {
        SceneIdUtils.logDebug(GuideConfig.logTag, "openShortCutActivity()");
        Intent intent = new Intent();
        intent.setClassName("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GuideConfig.context.startActivity(intent);
        GuideConfig.floatTip.show(2, scene, tips);
    }

    /**
     * On 2.x and Lite, opens the whitelist page and shows the tip with mode 2. Every other branch
     * starts no activity and only shows a different tip with mode 4.
     */
    public final void openCleanLockActivity2(int scene) {
        SceneIdUtils.logDebug(GuideConfig.logTag, "openCleanLockActivity()");
        if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || funtouchLite) {
            Intent intent = new Intent();
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GuideConfig.context.startActivity(intent);
            GuideConfig.floatTip.show(2, scene, "authguide_float_tip_clean_clock");
        } else {
            GuideConfig.floatTip.show(4, scene, "letv_vivo_oppo_miui_clean_lock_v1");
        }
    }

    /**
     * Checks only whether the security app's detail activity resolves, without launching it. The
     * check runs on every call, so it reflects the packages installed at that moment.
     */
    public final boolean hasSoftPermissionDetail() {
        PackageManager pm = GuideConfig.context.getPackageManager();
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
        if (pm.resolveActivity(intent, 0) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds both maps from scratch on every call. It must run after detectVersions, because
     * romVersion, funtouchLite and romCode decide the special scenes and which entries apply. A
     * sceneSupport value is the index passed to getPermissionResult, and -1 means the scene is
     * unsupported.
     */
    @Override
    public void initPermissionTables(List<AuthGuideEntry> entryList) {
        // Both maps are replaced with new instances rather than cleared, so entries and overrides
        // from an earlier call do not carry over.
        SceneIdUtils.sceneSupport = new HashMap<>();
        SceneIdUtils.sceneTypes = new HashMap<>();

        // Scenes 7 and 83 are left out of this fixed list and added below according to the branch.
        // Scenes 8, 10 and 25 are fixed as unsupported.
        SceneIdUtils.sceneSupport.put(1, 0);
        SceneIdUtils.sceneSupport.put(2, 4);
        SceneIdUtils.sceneSupport.put(3, 8);
        SceneIdUtils.sceneSupport.put(4, 10);
        SceneIdUtils.sceneSupport.put(5, 1);
        SceneIdUtils.sceneSupport.put(6, 13);
        SceneIdUtils.sceneSupport.put(8, -1);
        SceneIdUtils.sceneSupport.put(9, 14);
        SceneIdUtils.sceneSupport.put(10, -1);
        SceneIdUtils.sceneSupport.put(11, 1);
        SceneIdUtils.sceneSupport.put(12, 1);
        SceneIdUtils.sceneSupport.put(13, 2);
        SceneIdUtils.sceneSupport.put(14, 1);
        SceneIdUtils.sceneSupport.put(15, 3);
        SceneIdUtils.sceneSupport.put(16, 4);
        SceneIdUtils.sceneSupport.put(17, 9);
        SceneIdUtils.sceneSupport.put(18, 5);
        SceneIdUtils.sceneSupport.put(19, 12);
        SceneIdUtils.sceneSupport.put(20, 16);
        SceneIdUtils.sceneSupport.put(21, 18);
        SceneIdUtils.sceneSupport.put(22, 19);
        SceneIdUtils.sceneSupport.put(23, 5);
        SceneIdUtils.sceneSupport.put(24, 100);
        SceneIdUtils.sceneSupport.put(25, -1);
        SceneIdUtils.sceneSupport.put(26, 1);
        SceneIdUtils.sceneSupport.put(27, 1);
        SceneIdUtils.sceneSupport.put(28, 1);
        SceneIdUtils.sceneSupport.put(43, 1);
        SceneIdUtils.sceneSupport.put(44, 1);
        SceneIdUtils.sceneSupport.put(82, 1);


        //有特殊处理的场景
        if ("2.5".equals(romVersion) || isFuntouchLite() || "3.0".equals(romVersion) || "3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
            // Scene 83 is supported on 2.5, on Lite, and on 3.0 through 4.0. It gets -1 and no
            // type on 2.6 without Lite and on any unknown branch.
            SceneIdUtils.sceneSupport.put(83, 1);
            SceneIdUtils.sceneTypes.put(83, 5);
        } else {
            SceneIdUtils.sceneSupport.put(83, -1);
        }

        // Scene 7 is unsupported only on 3.1 without Lite. This matches the early return for scene
        // 7 in canOpenSettingsPage and startAuthGuide.
        if (isFuntouchLite() || !"3.1".equals(romVersion)) {
            SceneIdUtils.sceneSupport.put(7, 1);
            SceneIdUtils.sceneTypes.put(7, 4);
        } else {
            SceneIdUtils.sceneSupport.put(7, -1);
        }
        // These default types can be replaced by the entry overrides below. Overrides never touch
        // sceneSupport.
        SceneIdUtils.sceneTypes.put(4, 5);
        SceneIdUtils.sceneTypes.put(1, 5);
        SceneIdUtils.sceneTypes.put(28, 5);
        SceneIdUtils.sceneTypes.put(5, 5);
        SceneIdUtils.sceneTypes.put(26, 5);
        SceneIdUtils.sceneTypes.put(82, 5);

        //用当前rom code对应的配置覆盖结果
        if (entryList != null) {
            // An entry applies only when its romId equals romCode. If detection never matched a
            // branch, romCode is still 0 and only entries with romId 0 apply. Entries are applied
            // in list order, so a later entry wins when two set the same scene.
            for (AuthGuideEntry entry : entryList) {
                if (entry.romId != romCode) {
                    continue;
                }
                for (Map.Entry<Integer, Integer> e : entry.permissionTypes.entrySet()) {
                    int scene = e.getKey();
                    int result = e.getValue();
                    SceneIdUtils.sceneTypes.put(scene, result);
                }
            }
        }

        //去掉不支持的
        for (Map.Entry<Integer, Integer> e : SceneIdUtils.sceneSupport.entrySet()) {
            // Unsupported scenes are forced to state 6. Supported scenes still in state 0 become
            // 3, and any other stored state is left alone. Scenes that appear only in sceneTypes
            // get no state change here.
            int scene = e.getKey();
            int state = e.getValue();
            if (state == -1) {
                SceneIdUtils.setAuthState(scene, 6);
            } else {
                if (SceneIdUtils.getAuthState(scene) == 0) {
                    SceneIdUtils.setAuthState(scene, 3);
                }
            }
        }
    }


    public static boolean isFuntouchLite() {
        // Static accessor for the flag set by detectVersions. It is false until a matching display
        // id has been seen.
        return funtouchLite;
    }
}
