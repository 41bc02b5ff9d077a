package lanrovex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dralerio.droidplugin.PluginApplication;

public class AppFilter {

    /**
     * Whether the intent is one of the engine's own broadcasts (an action that it builds for a
     * clone's component or a special receiver), which a clone's receiver does not get as it is.
     */
    public static boolean isOtherAction(Intent intent) {
        String action = intent.getAction();
        String host = PluginApplication.getAppContext().getPackageName();
        return action != null && (action.startsWith(host + "_docker_") || action.startsWith(host + "_special_"));
    }

    /**
     * Whether the app installed on the device is signed with the host's own certificate.
     */
    public static boolean isSignatureAMatch(String packageName) {
        Context context = PluginApplication.getAppContext();
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
