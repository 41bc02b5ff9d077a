/*
 * A Runnable that installs a plugin through RePlugin.install with the stored name. When
 * AdChannelHelper.DEBUG is on and install returns info, it logs the plugin's name and version.
 */
package app.core;

import android.util.Log;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

public class PluginInstallTask implements Runnable {

    public final String pluginName;

    /**
     * The UpgradeManager argument is not stored.
     */
    public PluginInstallTask(UpgradeManager upgradeManager, String pluginName) {
        this.pluginName = pluginName;
    }

    @Override
    public void run() {
        PluginInfo pluginInfo = RePlugin.install(pluginName);
        if (AdChannelHelper.DEBUG && pluginInfo != null) {
            Log.d("V5UpgradeManager", StringHelper.newBuilder("插件安装完成，插件[").append(pluginInfo.getName()).append("] 版本号为：").append(pluginInfo.getVersion()).toString());
        }
    }
}
