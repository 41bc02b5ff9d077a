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

    /**
     * Whether the intent asks the system's settings for what only an app installed on the device
     * can hold (a device admin, a default-app role, the autofill service), which a clone's start
     * cannot get.
     */
    public static boolean isSettingsAction(Intent intent) {
        String action = intent.getAction();
        return android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(action)
                || android.app.role.RoleManager.ACTION_REQUEST_ROLE.equals(action)
                || android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(action)
                || android.provider.Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE.equals(action);
    }
}
