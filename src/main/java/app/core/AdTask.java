package app.core;

/**
 * A background task of the ad channel work: run() reports the channel under the preference key that
 * records the installed version ("ms_inst_ver"), which start-up reads to tell a first install.
 */
public abstract class AdTask implements Runnable {
    public static final String KEY_INSTALL_VERSION = "ms_inst_ver";

    public abstract void reportAdChannel(String key);

    @Override
    public void run() {
        reportAdChannel(KEY_INSTALL_VERSION);
    }
}
