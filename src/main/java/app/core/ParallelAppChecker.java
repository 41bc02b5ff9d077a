package app.core;

import android.content.Context;

/**
 * Whether an app can have a shortcut of its copy: the engine holds a copy of it.
 */
public class ParallelAppChecker {
    public static boolean isSupported(Context context, String packageName) {
        return !DockerPluginManager.getInstance().getUserIds(context, packageName).isEmpty();
    }
}
