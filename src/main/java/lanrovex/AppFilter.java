package lanrovex;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dralerio.droidplugin.PluginApplication;

public class AppFilter {

    /**
     * Whether the app installed on the device is signed with the host's own certificate.
     */
    public static boolean isSignatureAMatch(String packageName) {
        Context context = PluginApplication.getAppContext();
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
