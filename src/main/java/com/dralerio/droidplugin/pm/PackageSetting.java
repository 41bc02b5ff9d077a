package com.dralerio.droidplugin.pm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user's installed clone as the server keeps it: how it was installed, the APK it runs from,
 * its virtual uid and the version of the device's app it was made from.
 */
public class PackageSetting {
    /** A clone of an app installed on the device, run from that app's APK. */
    public static final int INSTALL_TYPE_DEVICE_APP = 1;

    public final String packageName;
    public final int userId;
    public int installType;
    public String apkPath;
    public int vuid;
    public long versionCode;
    public long installTime;

    public PackageSetting(String packageName, int userId) {
        this.packageName = packageName;
        this.userId = userId;
    }

    public String toJson() throws JSONException {
        return new JSONObject()
                .put("installType", installType)
                .put("apkPath", apkPath)
                .put("vuid", vuid)
                .put("versionCode", versionCode)
                .put("installTime", installTime)
                .toString();
    }

    public static PackageSetting fromJson(String packageName, int userId, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        PackageSetting setting = new PackageSetting(packageName, userId);
        setting.installType = object.getInt("installType");
        setting.apkPath = object.getString("apkPath");
        setting.vuid = object.getInt("vuid");
        setting.versionCode = object.getLong("versionCode");
        setting.installTime = object.getLong("installTime");
        return setting;
    }
}
