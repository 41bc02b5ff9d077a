/*
 * Maps the current Binder caller's pid and the given uid to a user id through
 * PluginManagerService.
 */
package lanrovex;

import android.os.Binder;

import com.dralerio.droidplugin.pm.PluginManagerService;

public class CallerUserHelper {
    public static int getCallingUserId(int uid) {
        int pid = Binder.getCallingPid();
        return PluginManagerService.getInstance().getUserIdForPid(pid, uid);
    }
}
