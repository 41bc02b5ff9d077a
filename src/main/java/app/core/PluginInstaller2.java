package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Adds copies of an app of the device: on a worker thread, each copy is installed through the
 * engine for the next user that has none, under the label the add screen gave; the listener hears
 * on the UI thread whether any copy was added. A package is pending while its install runs.
 */
public class PluginInstaller2 {
    private static final String TAG = "PluginInstaller2";
    private static final Set<String> pending = new HashSet<>();

    public interface InstallListener {
        void onInstalled(String packageName, boolean success);
    }

    public static synchronized boolean isPending(String packageName) {
        return pending.contains(packageName);
    }

    public static void installPlugin(Context context, final String packageName, final String alias, final int copies,
                                     final InstallListener listener) {
        final Context appContext = context.getApplicationContext();
        synchronized (PluginInstaller2.class) {
            pending.add(packageName);
        }
        new Thread("PluginInstaller") {
            @Override
            public void run() {
                DockerPluginManager manager = DockerPluginManager.getInstance();
                boolean success = false;
                for (int i = 0; i < copies; i++) {
                    int userId = manager.nextFreeUserId(appContext, packageName);
                    if (userId < 0 || !manager.installPlugin(packageName, userId)) {
                        Log.w(TAG, "copy " + (i + 1) + " of " + packageName + " not added");
                        break;
                    }
                    if (!TextUtils.isEmpty(alias)) {
                        manager.updatePluginLabels(appContext, packageName, userId, alias, null);
                    }
                    success = true;
                }
                synchronized (PluginInstaller2.class) {
                    pending.remove(packageName);
                }
                final boolean result = success;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInstalled(packageName, result);
                        }
                    }
                });
            }
        }.start();
    }
}
