/*
 * Maps the ROM's major.minor version to the settings screen each numbered scene should open, says
 * whether a scene can be guided, and reads back permission states. detectVersions parses the
 * version string into the static romVersion, romSubVersion, guideCode and legacyFlyme.
 * initPermissionTables then builds the shared SceneIdUtils.sceneSupport and sceneTypes maps and
 * per-scene auth states from those values and from any AuthGuideEntry items that match.
 * canOpenSettingsPage checks that the chosen activity resolves, and startAuthGuide launches it
 * through the open* helpers and shows a floating tip. getPermissionState re-queries some scenes
 * and records the results through AuthPrefs.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Guide for Flyme ROMs. The version fields, guideCode and legacyFlyme are static and shared by
 * every instance. detectVersions must run before initPermissionTables, canOpenSettingsPage and
 * startAuthGuide, which all branch on them and otherwise see -1.
 */
public class FlymeAuthGuide extends RomBase {
	public static final String TAG = GuideConfig.logTag;
	/**
	 * Set from DeviceUtils by detectVersions and null until then; getRomName and
	 * getSettingsVersion return them unchanged.
	 */
	public String romName;
	public String versionName;
	/**
	 * Set true only by detectVersions, for a 6.x version whose minor digit is above 6 (6.7, 6.8,
	 * 6.9). When true, scenes 24 and 26 are mapped to -1 and refused by canOpenSettingsPage and
	 * startAuthGuide.
	 */
	public static Boolean legacyFlyme = Boolean.FALSE;

	/**
	 * Cleared by detectVersions when no guideCode matches the version, and returned by it.
	 */
	public boolean supported = true;

	public static Boolean getLegacyFlyme() {
		return legacyFlyme;
	}

	/**
	 * Stay -1 until detectVersions parses a dotted version string; at -1 every version test below
	 * fails, so scenes take their default or refusing branches.
	 */
	public static int romVersion = -1;
	public static int romSubVersion = -1;
	/**
	 * One code per supported version pair, set by detectVersions. initPermissionTables applies
	 * only the AuthGuideEntry items whose romId equals it, and getVersionCode returns it.
	 */
	public static int guideCode = 0;

	/**
	 * Reads a per-package mode from Settings.Secure under the key pkg + "_op_" + ops, with 2 as
	 * the default, and folds it to three values: stored 3 gives 1, stored 4 gives 0, and anything
	 * else gives 2. Example: pkg "a.b" with ops 59 reads key "a.b_op_59". Returns 0 when the ROM
	 * flag is absent or false. Returns -1 when the package has no requested permissions, when the
	 * permission test finds no match, or when a lookup throws.
	 */
	public int getAppOpMode(Context context, String pkg, int ops) {
		int currentmode = -1;
		try {
			PackageInfo pi;
			PackageManager packageManager = context.getPackageManager();
			// 只为应用申请的权限才返回，也就是AndroidManifest.xml里声明过的权限
			int packagePermFlag = PackageManager.GET_PERMISSIONS;
			pi = packageManager.getPackageInfo(pkg, packagePermFlag);
			if (pi != null && pi.requestedPermissions != null) {
				boolean isSupportModify = false;
				try {
					// Reflection reads the static boolean SUPPORT_SHORTCUT_PERMISSION. Any
					// failure, including the class not existing, is logged and leaves
					// isSupportModify false, so the method returns 0.
					Class<?> claz = Class.forName("meizu.security.FlymePermissionManager");
					Field shortCutField = claz.getDeclaredField("SUPPORT_SHORTCUT_PERMISSION");
					shortCutField.setAccessible(true);
					Object obj = shortCutField.get(claz);
					if (obj != null && obj instanceof Boolean) {
						isSupportModify = (Boolean) obj;
					}
				} catch (Throwable e) {
					SceneIdUtils.logError(TAG, e.getMessage(), e);
				}
				if (!isSupportModify) {
					return 0;
				}
				boolean hasPERMISSION = false;
				String permission = "com.android.launcher.permission.INSTALL_SHORTCUT";
				String[] permissions = pi.requestedPermissions;
				// The loop tests whether the fixed permission string contains each requested entry
				// and stops at the first match.
				if (!TextUtils.isEmpty(permission) && permissions != null && permissions.length > 0) {
					for (String str : permissions) {
						if (!TextUtils.isEmpty(str) && permission.contains(str)) {
							hasPERMISSION = true;
							break;
						}
					}
				}
				if (!hasPERMISSION) {
					return -1;
				}
				context.getSystemService(Context.APP_OPS_SERVICE);
				String OPTION = pkg + "_op_" + ops;
				currentmode = Settings.Secure.getInt(context.getContentResolver(), OPTION, 2);
				switch (currentmode) {
				case 3:
					currentmode = 1;
					break;
				case 4:
					currentmode = 0;
					break;
				default:
					currentmode = 2;
					break;
				}
			}
		} catch (Exception e) {
			SceneIdUtils.logError(TAG, e.getMessage(), e);
		}
		return currentmode;
	}

	/**
	 * Opens the system app-details screen for GuideConfig.packageName, then shows the floating
	 * tip. NEW_TASK is set because Android requires it when an activity is started from a
	 * non-activity Context. If the activity is missing, the exception propagates to
	 * startAuthGuide's catch.
	 */
	public final void openAppDetails(int opType, String message) {
		SceneIdUtils.log(TAG, "openAllowNotification()");
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
		intent.putExtra("package", GuideConfig.packageName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GuideConfig.context.startActivity(intent);
		GuideConfig.floatTip.show(2, opType, message);
	}

	/**
	 * Builds an explicit intent for the screen the scene would use on this version and returns
	 * true only if the package manager resolves it. Scenes 24 and 27 defer to the base class
	 * checks, and 82 is always true. Any other scene must be in sceneSupport with a value other
	 * than -1 and must not have auth state 6. Exceptions return false and are logged only when
	 * GuideConfig.debug is set.
	 */
	@Override
	public boolean canOpenSettingsPage(int sceneId) {
		try {
			PackageManager packageManager = GuideConfig.context.getPackageManager();
			Intent intent = new Intent();
			// Scene 11 gets a component only on version 5; otherwise the component stays null and
			// the final check returns false.
			if (sceneId == 11) {
				if (romVersion == 5)
					intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
			} else if (sceneId == 12) {
				// Version 5 tries the first power screen and falls back to the second, in the same
				// order openPowerManager uses.
				if (romVersion == 5) {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity");
					if (packageManager.resolveActivity(intent, 0) != null) {
						return true;
					}
					intent.setClassName("com.meizu.safe", "com.meizu.safe.powerui.AppPowerManagerActivity");
				} else if (romVersion == 6 && romSubVersion <= 1) {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
				} else if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
				} else if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
				}
			} else if (sceneId == 5) {
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.permission.PermissionMainActivity");
				} else if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
					intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
				} else
					intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
			}
			else if (sceneId == 24) {
				return legacyFlyme ? false : super.canOpenDataUsageSetting();
			} else if (sceneId == 27) {
				return super.canOpenNotificationSetting();
			} else if (sceneId == 82) {
				return true;
			} else if (sceneId == 26) {
				if (legacyFlyme) {
					return false;
				}
				// Only 6.2 and 6.3 use the permission main screen here; 6.7 and 6.8 never reach
				// this test because legacyFlyme is true for them.
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3)) {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.permission.PermissionMainActivity");
				} else if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
					intent.setClassName("com.android.settings",
							"com.android.settings.applications.InstalledAppDetails");
				} else {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
				}
			} else if ((sceneId == 43) || (sceneId == 44)) {
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.permission.PermissionMainActivity");
				} else {
					if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
						intent.setClassName("com.android.settings",
								"com.android.settings.applications.InstalledAppDetails");
					} else
						return false;
				}
			} else if (SceneIdUtils.sceneSupport.containsKey(sceneId)
					&& SceneIdUtils.sceneSupport.get(sceneId).intValue() != -1) {
				// Reached for scenes mapped in sceneSupport to a value other than -1 and not
				// handled above; an auth state of 6 still refuses them.
				if (SceneIdUtils.getAuthState(sceneId) == 6) {
					return false;
				}
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					intent.setClassName("com.meizu.safe", "com.meizu.safe.permission.PermissionMainActivity");
				} else {
					if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
						intent.setClassName("com.android.settings",
								"com.android.settings.applications.InstalledAppDetails");
					} else
						intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
				}
			} else {
				return false;
			}
			// The component is null when no branch above set a class, so no resolve is attempted
			// and false is returned.
			if (intent.getComponent() != null && packageManager.resolveActivity(intent, 0) != null) {
				return true;
			}
		} catch (Exception e) {
			if (GuideConfig.debug) {
				SceneIdUtils.logError(TAG, e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * Launches the permission main screen through IntentFactory with NEW_TASK, then shows the
	 * floating tip; startAuthGuide uses it only on 6.2, 6.3, 6.7 and 6.8.
	 */
	public final void openPermissionMain(int opType, String message) {
		Intent intent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "com.meizu.safe",
				"com.meizu.safe.permission.PermissionMainActivity");
		GuideConfig.context.startActivity(intent);
		GuideConfig.floatTip.show(2, opType, message);
	}

	/**
	 * Example: "6.3.0" splits into ["6","3","0"], giving romVersion 6, romSubVersion 3 and
	 * guideCode 506; "7.8.1" gives 7, 8 and 508. Only the first character of the second part is
	 * parsed, so "6.10" gives minor 1. A string with no dot leaves both values at -1, which leaves
	 * guideCode unchanged and sets supported to false. A non-numeric major, or a non-numeric first
	 * minor character, throws NumberFormatException.
	 */
	@Override
	public boolean detectVersions() {
		Pair<String, String> nameVer = DeviceUtils.getRomNameAndVersion();
		romName = nameVer.first;
		versionName = nameVer.second;

		if (versionName.contains(".")) {
			String[] versions = versionName.split("\\.");

			if (versions.length >= 2) {
				romVersion = Integer.valueOf(versions[0]);
				romSubVersion = Integer.valueOf(versions[1].substring(0, 1));
				// Versions 6.7, 6.8 and 6.9 mark the ROM as legacy; 6.9 then matches no guideCode
				// below.
				if (romVersion < 7 && romVersion > 5 && romSubVersion > 6) {
					legacyFlyme = Boolean.TRUE;
				}
			}
		}
		if (GuideConfig.debug) {
			SceneIdUtils.log(TAG, StringHelper.newBuilder("versionCode ").append(romVersion).toString());
			SceneIdUtils.log(TAG, StringHelper.newBuilder("subver ").append(romSubVersion).toString());
		}
		// For 6.x, minors 0 to 2 share 504 and only 3, 7 and 8 have their own codes. Versions 6.4
		// to 6.6, 6.9, and majors other than 5, 6 and 7 are unsupported, and guideCode then keeps
		// its previous value.
		if (romVersion == 5) {
			guideCode = 500;
		} else if (romVersion == 6 && romSubVersion <= 2) {
			guideCode = 504;
		} else if (romVersion == 6 && romSubVersion == 7) {
			guideCode = 503;
		} else if (romVersion == 6 && romSubVersion == 8) { // 6.8.x
			guideCode = 505;
		} else if (romVersion == 6 && romSubVersion == 3) { // 6.3.x
			guideCode = 506;
		} else if (romVersion == 7 && romSubVersion == 0) {
			guideCode = 507;
		} else if (romVersion == 7 && romSubVersion == 8) {
			guideCode = 508;
		} else {
			supported = false;
		}

		return supported;
	}

	/**
	 * Every op type is allowed on 6.2, 6.3, 6.7, 6.8, 7.0 and 7.8; on any other version only 71
	 * is.
	 */
	@Override
	public boolean isAllowedOnRom(int opType) {
		if ((romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8))
				|| (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)))
			return true;
		return opType == 71;
	}

	@Override
	public String getSettingsVersion() {
		return versionName;
	}

	@Override
	public int getPermissionType(int sceneId) {
		// Scenes not in sceneTypes report 3.
		if (SceneIdUtils.sceneTypes.containsKey(sceneId))
			return SceneIdUtils.sceneTypes.get(sceneId).intValue();
		return 3;
	}

	@Override
	public String getRomName() {
		return romName;
	}

	/**
	 * Answers from sceneTypes, so it reflects the tables from the last initPermissionTables call,
	 * item overrides included.
	 */
	@Override
	public boolean hasGuideSetting(int sceneId) {
		return SceneIdUtils.sceneTypes.containsKey(sceneId);
	}

	@Override
	public Boolean needsAuthGuide() {
		return false;
	}

	/**
	 * Replaces both shared maps with new ones, so entries from an earlier call do not survive. In
	 * sceneSupport, -1 marks a scene as unsupported; sceneTypes holds a default type per scene.
	 * Scenes 11, 12, 24 and 26 depend on the version fields and legacyFlyme.
	 */
	@Override
	public void initPermissionTables(List<AuthGuideEntry> items) {
		SceneIdUtils.sceneSupport = new HashMap<Integer, Integer>();
		SceneIdUtils.sceneTypes = new HashMap<Integer, Integer>();

		SceneIdUtils.sceneSupport.put(1, 20);
		SceneIdUtils.sceneSupport.put(2, 14);
		SceneIdUtils.sceneSupport.put(3, 4);
		SceneIdUtils.sceneSupport.put(4, 6);
		SceneIdUtils.sceneSupport.put(5, 24);
		SceneIdUtils.sceneSupport.put(6, 1);
		SceneIdUtils.sceneSupport.put(7, -1);
		SceneIdUtils.sceneSupport.put(8, -1);
		SceneIdUtils.sceneSupport.put(9, 26);
		SceneIdUtils.sceneSupport.put(10, -1);

		// Scene 11 gets an entry only for majors 5, 6 and 7; on any other major it has none, so
		// the final loop sets no state for it.
		if (romVersion == 5) {
			SceneIdUtils.sceneSupport.put(11, 1);
		} else if (romVersion == 6 || romVersion == 7) {
			SceneIdUtils.sceneSupport.put(11, -1);
		}
		SceneIdUtils.sceneSupport.put(12, 1);
		SceneIdUtils.sceneSupport.put(13, 13);
		SceneIdUtils.sceneSupport.put(14, 20);
		SceneIdUtils.sceneSupport.put(15, 6);
		SceneIdUtils.sceneSupport.put(16, 18);
		SceneIdUtils.sceneSupport.put(17, 5);
		SceneIdUtils.sceneSupport.put(18, 15);
		SceneIdUtils.sceneSupport.put(19, 1);
		SceneIdUtils.sceneSupport.put(20, 27);
		SceneIdUtils.sceneSupport.put(21, 10);
		SceneIdUtils.sceneSupport.put(22, 39);
		SceneIdUtils.sceneSupport.put(23, 18);

		if (getLegacyFlyme())
			SceneIdUtils.sceneSupport.put(24, -1);
		else {
			SceneIdUtils.sceneSupport.put(24, 1);
		}
		SceneIdUtils.sceneSupport.put(25, -1);

		if (getLegacyFlyme())
			SceneIdUtils.sceneSupport.put(26, -1);
		else
			SceneIdUtils.sceneSupport.put(26, 1);

		SceneIdUtils.sceneSupport.put(27, 1);
		SceneIdUtils.sceneSupport.put(28, 1);
		SceneIdUtils.sceneSupport.put(43, 1);
		SceneIdUtils.sceneSupport.put(44, 1);
		SceneIdUtils.sceneSupport.put(66, 1);
		SceneIdUtils.sceneSupport.put(82, 1);
		SceneIdUtils.sceneSupport.put(83, -1);

		SceneIdUtils.sceneTypes.put(1, 8);
		SceneIdUtils.sceneTypes.put(2, 8);
		SceneIdUtils.sceneTypes.put(3, 8);
		SceneIdUtils.sceneTypes.put(4, 8);
		SceneIdUtils.sceneTypes.put(5, 5);
		SceneIdUtils.sceneTypes.put(6, 4);
		SceneIdUtils.sceneTypes.put(9, 8);

		// Example: 5.0 or 5.1 gives scenes 11 and 12 type 4, and 5.2 gives both type 5. Other
		// majors get no type for 11 and type 5 for 12.
		if (romVersion == 5) {
			if (romSubVersion != 0 && romSubVersion != 1)
				SceneIdUtils.sceneTypes.put(11, 5);
			else
				SceneIdUtils.sceneTypes.put(11, 4);
		}

		if (romVersion == 5) {
			if (romSubVersion == 0 || romSubVersion == 1)
				SceneIdUtils.sceneTypes.put(12, 4);
			else
				SceneIdUtils.sceneTypes.put(12, 5);
		} else {
			SceneIdUtils.sceneTypes.put(12, 5);
		}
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
		SceneIdUtils.sceneTypes.put(28, 4);
		SceneIdUtils.sceneTypes.put(82, 5);

		// Items whose romId equals guideCode overwrite default types key by key; when several
		// items match, the later item in the list wins for a shared key.
		if (items != null) {
			for (AuthGuideEntry item : items) {
				if (item.romId == guideCode) {
					for (Map.Entry<Integer, Integer> entry : item.permissionTypes.entrySet()) {
						int key = entry.getKey();
						int value = entry.getValue();
						SceneIdUtils.sceneTypes.put(key, value);
					}
				}
			}
		}

		// Runs last, so a -1 mapping forces type 6 even over an override from items. A mapped
		// scene with no type yet (getAuthState giving 0) gets 3. Scenes that appear only in
		// sceneTypes are left as they are.
		for (Map.Entry<Integer, Integer> entry : SceneIdUtils.sceneSupport.entrySet()) {
			int sceneId = entry.getKey();
			int sid = entry.getValue();
			if (sid == -1) {
				SceneIdUtils.setAuthState(sceneId, 6);
			} else {
				if (SceneIdUtils.getAuthState(sceneId) == 0) {
					SceneIdUtils.setAuthState(sceneId, 3);
				}
			}
		}
	}

	/**
	 * Tries the first power screen and then the second, and returns without launching or showing a
	 * tip if neither resolves. The tip message key is fixed here instead of being passed in.
	 */
	public final void openPowerManager(int opType) {
		PackageManager packageManager = GuideConfig.context.getPackageManager();
		Intent intent = new Intent();
		intent.setClassName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity");
		if (packageManager.resolveActivity(intent, 0) == null) {
			intent.setClassName("com.meizu.safe", "com.meizu.safe.powerui.AppPowerManagerActivity");
			if (packageManager.resolveActivity(intent, 0) == null) {
				return;
			}
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GuideConfig.context.startActivity(intent);
		GuideConfig.floatTip.show(2, opType, "authguide_float_tip_meizu_power_management");
	}

	/**
	 * Passes GuideConfig.packageName as the packageName extra, which openPermissionMain and
	 * openSmartBgPage do not.
	 */
	public final void openSecurityCenter(int opType, String message) {
		Intent intent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "com.meizu.safe",
				"com.meizu.safe.security.AppSecActivity");
		intent.putExtra("packageName", GuideConfig.packageName);
		GuideConfig.context.startActivity(intent);
		GuideConfig.floatTip.show(2, opType, message);
	}

	public final void openSmartBgPage(int opType, String message) {
		Intent intent = IntentFactory.createIntent(Intent.FLAG_ACTIVITY_NEW_TASK, "com.meizu.safe",
				"com.meizu.safe.permission.SmartBGActivity");
		GuideConfig.context.startActivity(intent);
		GuideConfig.floatTip.show(2, opType, message);
	}

	/**
	 * Picks a screen per op type and version, mostly along the same branches as
	 * canOpenSettingsPage, launches it and shows a floating tip. Explicit cases return true once
	 * the launch call returns and false where the scene is refused. Only 24 and 27 take their
	 * result from the base class's startGuideWithTip. A thrown exception, such as starting an
	 * activity that is not installed, is logged and false is returned.
	 */
	@Override
	public boolean startAuthGuide(int opType) {
		SceneIdUtils.log(TAG, "FlymeRom.startAuthGuide()");
		boolean ret = false;
		try {
			switch (opType) {
			// Scene 82 opens no screen and only shows a tip, matching canOpenSettingsPage's
			// unconditional true.
			case 82:
				GuideConfig.floatTip.show(4, opType, "flyme_clean_lock_v1");
				return true;
			case 24:
				if (legacyFlyme)
					return false;
				else {
					ret = super.startGuideWithTip(opType, "authguide_float_tip_meizu_usage");
				}
				break;
			case 11:
				if (romVersion != 5)
					return false;
				openSecurityCenter(opType, "authguide_float_tip_meizu_autostart2");
				return true;
			case 12:
				// 6.0 and 6.1 use the security screen, while 6.2 through 7.8 share the smart
				// background screen and its tip key; other versions are refused.
				if (romVersion == 5) {
					openPowerManager(opType);
				} else if (romVersion == 6 && romSubVersion <= 1) {
					openSecurityCenter(opType, "authguide_float_tip_meizu_power_management_V6");
				} else if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					openSmartBgPage(opType, "authguide_float_tip_meizu_power_management_V67V7");
				} else if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
					openSmartBgPage(opType, "authguide_float_tip_meizu_power_management_V67V7");
				} else {
					return false;
				}
				return true;
			case 5:
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					openPermissionMain(opType, "authguide_float_tip_meizu_float_window_v67");
				} else if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
					openAppDetails(opType, "authguide_float_tip_meizu_float_window_v70");
				} else {
					openSecurityCenter(opType, "authguide_float_tip_meizu_float_window");
				}
				return true;
			case 43:
			case 44:
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					openPermissionMain(opType, "authguide_float_tip_meizu_external_storage_auth_v67");
				} else if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
					openAppDetails(opType, "authguide_float_tip_meizu_external_storage_auth_v70");
				} else {
					return false;
				}
				return true;
			case 27:
				ret = super.startGuideWithTip(opType, "authguide_float_tip_meizu_notification");
				break;
			case 28:
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					openPermissionMain(opType, "authguide_float_tip_meizu_allow_notification_auth_v67");
				} else {
					if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
						openAppDetails(opType, "authguide_float_tip_meizu_allow_notification_auth_v70");
					} else
						openSecurityCenter(opType, "authguide_float_tip_meizu_allow_notification");

				}

				return true;
			case 26:
				if (legacyFlyme) {
					return false;
				}
				// Same version split as canOpenSettingsPage for scene 26. 6.7 and 6.8 are legacy
				// and were refused above.
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3)) {
					openPermissionMain(opType, "authguide_float_tip_meizu_short_cut_auth_v63");
				} else if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
					openAppDetails(opType, "authguide_float_tip_meizu_short_cut_auth_v70");
				} else {
					openSecurityCenter(opType, "authguide_float_tip_meizu_short_cut_auth");
				}

				return true;
			default:
				// Scenes not listed above that initPermissionTables marked as type 6 are refused.
				if (SceneIdUtils.getAuthState(opType) == 6) {
					return false;
				}
				if (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8)) {
					openPermissionMain(opType, "authguide_float_tip_meizu_normal_auth_v67");
				} else {
					if (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8)) {
						openAppDetails(opType, "authguide_float_tip_meizu_normal_auth_v70");
					} else
						openSecurityCenter(opType, "authguide_float_tip_meizu_normal_auth");
				}
				return true;
			}
		} catch (Exception e) {
			SceneIdUtils.logError(TAG, e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Starts from the stored auth state and replaces it with a live reading in some cases,
	 * recording each live result through AuthPrefs. On 6.2, 6.3, 6.7, 6.8, 7.0 and 7.8, a scene
	 * with a non-empty action in RomBase.sceneActions is always re-queried. Otherwise the branches
	 * below handle particular op types, and for scenes 5, 26 and 28 a reading of 3 falls back to
	 * the stored state.
	 */
	@Override
	public int getPermissionState(int opType) {
		int state = SceneIdUtils.getAuthState(opType);
		boolean isSwitchStateMode = (romVersion == 6 && (romSubVersion == 2 || romSubVersion == 3 || romSubVersion == 7 || romSubVersion == 8))
				|| (romVersion == 7 && (romSubVersion == 0 || romSubVersion == 8));
		boolean isOverrideState = isSwitchStateMode
				&& !TextUtils.isEmpty((String) RomBase.sceneActions.get(opType));
		if (isSwitchStateMode && isOverrideState) {
			state = super.queryPermissionState(opType);
			AuthPrefs.recordAuthChange(opType, state);
		} else {
			// 43 and 44 are queried once and the result is recorded under both ids, which keeps
			// them equal.
			if (opType == 44 || opType == 43) {
				state = super.queryPermissionState(opType);
				AuthPrefs.recordAuthChange(43, state);
				AuthPrefs.recordAuthChange(44, state);
			} else if ((!legacyFlyme && opType == 24) || opType == 27 || opType == 66 || opType == 71) {
				// Scene 24 is re-queried only when the ROM is not legacy; 27, 66 and 71 always are
				// on this path.
				state = super.queryPermissionState(opType);
				AuthPrefs.recordAuthChange(opType, state);
			} else if (opType == 5) {
				// Scene 5 reads app op 24 directly instead of using the base query; a mode of 3 is
				// not recorded, and the stored state is returned.
				int opMode = AppOpsHelper.checkOp(GuideConfig.context, 24);
				if (opMode != 3) {
					AuthPrefs.recordAuthChange(opType, opMode);
					return opMode;
				}
			} else if (!legacyFlyme && opType == 26) {
				String pkg = GuideConfig.context.getPackageName();
				int shortcutState;
				try {
					// Op 59 is read through getAppOpMode and converted: 0 gives 1, 1 gives 2, 2
					// gives 8, and anything else, including -1, gives 3. Example: a stored setting
					// of 3 yields mode 1 and state 2.
					int mode = getAppOpMode(GuideConfig.context.getApplicationContext(), pkg, 59);
					if (mode == 0) {
						shortcutState = 1;
					} else if (1 == mode) {
						shortcutState = 2;
					} else if (2 == mode) {
						shortcutState = 8;
					} else
						shortcutState = 3;
				} catch (Exception e) {
					shortcutState = 3;
					SceneIdUtils.logError(TAG, e.getMessage(), e);
				}
				if (shortcutState != 3) {
					AuthPrefs.recordAuthChange(opType, shortcutState);
					return shortcutState;
				}
			} else if (opType == 28) {
				int romState = super.queryPermissionState(opType);
				if (romState != 3) {
					AuthPrefs.recordAuthChange(opType, romState);
					return romState;
				}
			}

		}
		return state;
	}

	/**
	 * Reports 0 until detectVersions matches a supported version.
	 */
	@Override
	public int getVersionCode() {
		return guideCode;
	}

	/**
	 * Does nothing; the static version fields and the shared SceneIdUtils maps keep their values
	 * afterwards.
	 */
	@Override
	public void release() {

	}
}
