package lanrovex;

import android.content.ComponentName;
import android.content.Intent;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.PluginCore;

public class IntentChecker {

    /**
     * Whether a clone may start the intent as it is: anything but a request to another app that
     * the user has a copy of (a share, a login, a payment), which the host's hand-off takes.
     */
    public static boolean isAllowed(Intent intent) {
        ComponentName component = intent.getComponent();
        String target = component != null ? component.getPackageName() : intent.getPackage();
        return target == null || target.equals(DockerClient.getPackageName()) || !PluginCore.isPluginPackage(target);
    }
}
