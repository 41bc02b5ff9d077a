package app.core;

import android.content.Context;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the plug-ins the app ships (assets/plugins/*) into the plug-in host, in the background.
 */
public class PluginPreInstaller {
    private static PluginPreInstaller instance;
    public final Context context;
    /** True while initInBackground's installs run (in any instance). */
    public static volatile boolean installing = false;

    public PluginPreInstaller(Context context) {
        this.context = context;
    }

    public static synchronized PluginPreInstaller getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new PluginPreInstaller(context);
        }
        return instance;
    }

    public boolean hasInstallingPlugins() {
        return installing;
    }

    public void initInBackground() {
        installing = true;
        DaemonHandler.postToDaemon(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] names = context.getAssets().list("plugins");
                    if (names == null) {
                        return;
                    }
                    File dir = new File(context.getFilesDir(), "plugins");
                    dir.mkdirs();
                    for (String name : names) {
                        File target = new File(dir, name);
                        try (InputStream in = context.getAssets().open("plugins/" + name);
                             OutputStream out = new FileOutputStream(target)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                        }
                        RePlugin.install(target.getAbsolutePath());
                    }
                } catch (Exception e) {
                    Log.w("PluginPreInstaller", "pre-install failed", e);
                } finally {
                    installing = false;
                }
            }
        });
    }
}
