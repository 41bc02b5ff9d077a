package lanrovex;

import android.app.Application;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.PluginCore;

/**
 * The first steps of a plug-in process: attach names the process to the engine's client before
 * its user is looked up, install makes the process's Application the one the engine serves.
 */
public class ProcessInitializer {

    public static void attach(Application application, String processName) {
        DockerClient.setProcessName(processName);
    }

    public static void install(Application application) {
        PluginCore.setPluginApplication(application);
    }
}
