package app.core;

/**
 * The icon of the upgrade's notifications.
 */
public class UpgradeIconConfig {
    private static final UpgradeIconConfig instance = new UpgradeIconConfig();
    public int iconRes;

    public static UpgradeIconConfig getInstance() {
        return instance;
    }
}
