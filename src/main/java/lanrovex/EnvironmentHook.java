/*
 * Records at construction the package name, a host id obtained from the application context, and
 * the path of the "data" folder under the system data directory. Its two overridden hooks do
 * nothing, and one of them returns null.
 */
package lanrovex;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class EnvironmentHook extends com.dralerio.droidplugin.hook.b {
    public final String hostId;
    public final String packageName;
    public final String dataDir = new File(Environment.getDataDirectory(), "data/").getPath();


    public EnvironmentHook(Context application) {
        super(application);
        this.hostId = com.dralerio.droidplugin.core.e.b(application);
        this.packageName = application.getPackageName();
    }

    @Override
    public com.dralerio.droidplugin.hook.a b() {
        return null;
    }

    @Override
    public void a(ClassLoader classloader) {
    }
}
