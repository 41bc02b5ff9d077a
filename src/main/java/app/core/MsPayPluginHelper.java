package app.core;

import android.util.Log;

import com.qihoo360.pref.PrefHelper;
import com.qihoo360.replugin.RePlugin;

/**
 * The "mspay" pay plug-in: loads it before a call, and stores the membership it reports
 * (mem_status, mem_end_time, mem_device_limit).
 */
public class MsPayPluginHelper {
    public static final String PLUGIN = "mspay";

    public static void ensurePluginLoaded() {
        if (RePlugin.getPluginVersion(PLUGIN) < 0) {
            Log.w("MsPayPluginHelper", "pay plug-in not installed");
        }
    }

    public static void updateMemberStatus(int status, String endTime, int deviceLimit) {
        PrefHelper.setInt("mem_status", status);
        PrefHelper.setString("mem_end_time", endTime);
        PrefHelper.setInt("mem_device_limit", deviceLimit);
    }
}
