package app.core;

import com.qihoo360.replugin.PluginCallbacks;
import com.qihoo360.replugin.PluginConfig;

/**
 * What SdkManager hands the plug-in host and the ad-channel work: the host's configuration and
 * callbacks, the signed-in account's ids (none is signed in here, so both are empty), and the
 * reload of the feature configuration once the user has agreed and whenever the upgrade brings new
 * files.
 */
public class ConfigProvider {

    public PluginConfig createPluginConfig() {
        return new PluginConfig();
    }

    public PluginCallbacks createCallbacks() {
        return new PluginCallbacks(SdkManager.application);
    }

    public String getQid() {
        return "";
    }

    public String getTid() {
        return "";
    }

    public void init() {
        ShareConfig.getInstance().reload();
    }

    public void onFilesUpgraded() {
        ShareConfig.getInstance().reload();
    }
}
