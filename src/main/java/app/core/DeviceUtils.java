/*
 * Detects which vendor Android ROM the device runs and gathers a few device facts. Most ROM checks
 * read system properties through getSystemProperty, which calls the hidden platform
 * SystemProperties class by reflection and yields null on any failure. getRomNameAndVersion runs
 * the is*Rom checks in a fixed order, and the first match picks the name and version format. The
 * other helpers are independent: exported activity lookup, a write and read-back test of external
 * storage, notification listener lookup and whole-file reading.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * This class is mainly for adaptation rom.
 */

public class DeviceUtils {

	public static final String TAG = GuideConfig.logTag;

	/**
	 * Uses the static GuideConfig.context. True only when the component resolves, is exported and
	 * its application declares no permission; an unresolved component gives false.
	 */
	public static boolean isExportedActivity(String packageName, String activityName)
	{
		if(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)){
			return false;
		}
		boolean bExported = false;
		PackageManager pm = GuideConfig.context.getPackageManager();
		Intent startIntent = new Intent();
		startIntent.setClassName(packageName, activityName);
		ResolveInfo resInfo = pm.resolveActivity(startIntent, 0);

		if(resInfo != null)
		{
			boolean exported = resInfo.activityInfo.exported;
			boolean isAppPermission = (resInfo.activityInfo.applicationInfo.permission == null);

			if(exported && isAppPermission)
			{
				bExported = true;
			}
			else
			{
				bExported = false;
			}
		}	
		
		return bExported;
	}
	/**
	 * Branches are tried in order and only the first match runs, so a device matching two checks
	 * reports the earlier one. A device matching none gives ("","").
	 */
	public static Pair<String, String> getRomNameAndVersion() {
		try {
			String version = "";
			String romName = "";
			// The inner catch keeps whatever was assigned before the exception, and the outer
			// catch returns two empty strings when logging or trimming throws, e.g. trimming a
			// null property value.
			try {
				SceneIdUtils.log(TAG, "getRomNameVersionPair()");
				if (isMiuiRom()) {
					romName = "miui_" + getSystemProperty("ro.miui.ui.version.name");
					version = getSystemProperty("ro.miui.ui.version.code");
				} else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
					String emui = getSystemProperty("ro.build.version.emui");
					if (!TextUtils.isEmpty(emui)) {
						// Splits on underscores, e.g. "Name_1.0" gives name "Name" and version
						// "1.0"; without an underscore the version stays empty.
						String[] valueList = emui.split("_");
						romName = valueList[0];
						if (valueList.length > 1) {
							version = emui.split("_")[1];
						}
					}
				} else if (getSystemProperty("ro.vivo.os.name").toLowerCase().contains("funtouch")) {
					romName = getSystemProperty("ro.vivo.os.name");
					version = getSystemProperty("ro.vivo.os.version");
				} else if (isSamsungRom()) {
					romName = "samsung-" + Build.MODEL;
					String hiddenVer = getSystemProperty("ro.build.hidden_ver");
					// Keeps everything from index 5, but only when the value is longer than six
					// characters, e.g. a 10-character value yields its last 5 characters.
					if (hiddenVer.length() > 6) {
						version = hiddenVer.substring(5);
					}
				} else if(isOppoRom()){
					romName = "ColorOS";
					String oppoRom = getSystemProperty("ro.build.version.opporom");
					// Drops the first character, e.g. "V3.0" becomes "3.0"; values of two
					// characters or fewer leave the version empty.
					if(oppoRom.length()>2){
						version  = oppoRom.substring(1);
					}
				} else if(isFlymeRom()){
					romName = "Flyme";
					String fm = getSystemProperty("ro.build.display.id");
					// Takes the second space-separated token of the display id, e.g. "X 8.1.0 Y"
					// gives "8.1.0".
					if(fm.contains(" ")) {
						String[] arr = fm.split(" ");
						if(arr.length>=2){
							version = arr[1];
						}
					}
				} else if(isAmigoRom()) {
					romName = "amigo";
					if(Build.DISPLAY.contains("amigo")){
						// Always drops the first five characters of Build.DISPLAY, wherever the
						// marker word appears in it.
						int start = 5;
						int end = Build.DISPLAY.length();
						version = Build.DISPLAY.substring(start,end);
					} else if(Build.DISPLAY.contains("Amigo")){
						int start = 5;
						int end = Build.DISPLAY.length();
						version = Build.DISPLAY.substring(start,end);
					}
				} else if(isLetvRom()){
					romName = "letv";
					version = getSystemProperty("ro.letv.release.version");
				} else if(isKoobeeRom()){
					romName = "koobee";
					version = getSystemProperty("ro.product.system.version");
				} else if(is360Rom()){
					romName = "qiku";
					String uiVersion = getSystemProperty("ro.build.uiversion");
					// Uses the part after the first colon, e.g. "a:b" gives "b".
					if(!TextUtils.isEmpty(uiVersion) && uiVersion.contains(":")){
						String[] aArray = uiVersion.split(":");
						if(aArray.length>=2){
							version = aArray[1];
						}
					}
				} else if(Build.BRAND.contains("Nokia")) {
					//"HMD Global"Nokia
					romName = "nokia";
					version = getSystemProperty("ro.build.version.incremental");
				}
			} catch (Exception e) {
				SceneIdUtils.logError(TAG, e.getMessage(), e);
			}
			if(GuideConfig.debug) {
				Log.d(TAG, "rom name " + romName + " rom version " + version);
			}
			return new Pair<String, String>(romName.trim(), version.trim());
		} catch (Exception e) {
			SceneIdUtils.logError(TAG, e.getMessage(), e);
			return new Pair<String, String>("", "");
		}
	}

	public static boolean isAmigoRom(){
		return (Build.DISPLAY.contains("Amigo") || Build.DISPLAY.contains("amigo"));
	}


	public static boolean isOppoRom()
	{
		// Needs the brand to match case-insensitively and either a non-empty vendor version
		// property or a marker string in the different-version property.
		String prop = getSystemProperty(PROP_ROM_BRAND);
		if(TextUtils.isEmpty(prop)){
			return false;
		}
		if("oppo".equals(prop.toLowerCase())){
			String prop02 = getSystemProperty(PROP_OPPO_ROM_VERSION);
			if(!TextUtils.isEmpty(prop02)){
				return true;
			}
			prop02 = getSystemProperty(PROP_ROM_DIFF_VERSION);
			if(prop02!=null && prop02.contains("ColorOS")){
				return true;	
			}
		}
		return false;
	}

	public static boolean isFlymeRom() {
		return (Build.DISPLAY.contains("Flyme") || Build.DISPLAY.contains("flyme"));
	}

	/**
	 * Same brand test as isKoobeeRom but requires product type "LE", so for that brand exactly one
	 * of the two is true.
	 */
	public static boolean isKoobeeLeRom() {
		try	{
			String prop = getSystemProperty(DeviceUtils.PROP_ROM_BRAND);
			String model = getSystemProperty(PROP_KOOBEE_RPODUCT_TYPE);
			if (!TextUtils.isEmpty(prop) && prop.equals("koobee")) {
				if (!TextUtils.isEmpty(model) && model.equals("LE")) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}
	
	
	public static boolean isKoobeeRom(){
		try{
			String prop = getSystemProperty(DeviceUtils.PROP_ROM_BRAND);
			String model = getSystemProperty(PROP_KOOBEE_RPODUCT_TYPE);
			if(!TextUtils.isEmpty(prop) && prop.equals("koobee")){
			    // A missing product type counts as the non-LE variant.
			    if(TextUtils.isEmpty(model) || !model.equals("LE")){
					return true;
				}	 
			}
		}catch(Exception e){
			return false;
		}
		return false;
	}
	
	public static boolean isLetvRom() {
		String prop_brand = getSystemProperty(DeviceUtils.PROP_ROM_BRAND);
		String prop_letv = getSystemProperty(PROP_LETV_EUI);

		// By De Morgan this is true when the brand contains either marker or the EUI property is
		// non-empty.
		return !((prop_brand == null || !(prop_brand.contains("LeEco") || prop_brand.contains("Letv"))) && !(prop_letv != null && prop_letv.length() > 0));
	}
	
	
	public static boolean isMiuiRom()
	{
		int miuiMainVersion = 0;
		String version = null;
        try {
            version = getSystemProperty("ro.miui.ui.version.name");
            if(!TextUtils.isEmpty(version))
            	miuiMainVersion = Integer.parseInt(version.substring(1)); //such as V7
        } catch (Exception e) {
            SceneIdUtils.logError(TAG, "", e);
            miuiMainVersion = -1;
        }
        // Only a failed parse rejects the ROM outright; every other path falls through to the
        // fingerprint check.
        if(miuiMainVersion == -1)
        {
        	return false;
        }
        
        return Build.FINGERPRINT.toLowerCase().contains("xiaomi") || Build.FINGERPRINT.toLowerCase().contains("miui");
	}

	public static boolean is360Rom(){
		try	{
			String prop = getSystemProperty(DeviceUtils.PROP_ROM_MANUFACTURE);
			if (!TextUtils.isEmpty(prop) && prop.equals("360")) {
			    return true;
			}
		} catch(Exception e) {
			return false;
		}
		return false;
	}

	public static boolean isSamsungRom()
	{
		if(Build.BRAND.equalsIgnoreCase("samsung")
                || Build.MANUFACTURER.equalsIgnoreCase("samsung")
                || Build.FINGERPRINT.toLowerCase().contains("samsung")) {
		    return true;
        }
		return false;
	}

	public static String getSystemProperty(String property) {
		// android.os.SystemProperties
		String result = null;
		try {
			// The class is hidden from the public SDK, so it is reached by name; its get(String)
			// is static, so the receiver passed to invoke is ignored.
			Class c = Class.forName("android.os.SystemProperties");
			Method getProperty = c.getMethod("get", new Class[]{String.class});
			Object obj = getProperty.invoke(c, new Object[]{property});
			if (obj != null && obj instanceof String) {
				result = (String) obj;
			}
		} catch (Exception e) {
		}
		// Null when the class, the method or the call fails, or when the result is not a String.
		return result;
	}
	
	/**
	 * Creates a file named by the current millisecond time in the external storage root, writes
	 * that name and reads it back; true only when the first line matches.
	 */
	public static boolean isExternalStorageWritable() {

        // Temporary test file in the external storage root
        File storageDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + System.currentTimeMillis());
        if (storageDir.exists()) {
            storageDir.delete();
        }
        OutputStreamWriter output = null;
        BufferedReader input = null;

        try {
            storageDir.createNewFile();
            output = new OutputStreamWriter(new FileOutputStream(storageDir));
            output.write(storageDir.getName());
            output.close();

            input = new BufferedReader(new InputStreamReader(new FileInputStream(storageDir)));

            if (storageDir.getName().equals(input.readLine())) {
                if (storageDir.exists()) storageDir.delete();
                return true;
            } else {
                if (storageDir.exists()) storageDir.delete();
                return false;
            }

        } catch (Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);


        } finally {

            try {
                if (output != null) output.close();
            } catch (Exception ignore) {
            }

            try {
                if (input != null) input.close();
            } catch (Exception ignore) {
            }

            // Runs on every path, so the probe file is removed even after an exception.
            if (storageDir.exists()) storageDir.delete();

        }
        return false;
    }
	
	private static final String PROP_ROM_BRAND = "ro.product.brand";
	private static final String PROP_ROM_DIFF_VERSION = "ro.rom.different.version";
	private static final String PROP_OPPO_ROM_VERSION = "ro.build.version.opporom";
	private static final String PROP_LETV_EUI = "ro.letv.eui";
	private static final String PROP_KOOBEE_RPODUCT_TYPE="ro.qiku.product.type";
	private static final String PROP_ROM_MANUFACTURE = "ro.product.manufacturer";

	/**
	 * The setting is a colon-separated list of flattened component names; true when one of them
	 * belongs to pkgName.
	 */
	public static boolean isNotificationListenerEnabled(Context context, String pkgName) {
		if(TextUtils.isEmpty(pkgName)){
			return false;
		}
        final String flat = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Malformed entries make unflattenFromString return null and are skipped.
                ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null && cn.getPackageName().equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Returns null when the file cannot be opened; the array length comes from the channel size
	 * cast to int, and the contents come from one read call.
	 */
	public static byte[] readFileBytes(File file) {
		FileChannel fc = null;
		FileInputStream fis = null;
		byte[] bytes = null;

		try {
			fis = new FileInputStream(file);
			fc = fis.getChannel();
			bytes = new byte[(int) fc.size()];
			fc.read(ByteBuffer.wrap(bytes));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return bytes;
	}
}
