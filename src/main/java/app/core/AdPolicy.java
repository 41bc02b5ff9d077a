package app.core;

/**
 * When an interstitial ad may follow a finished task (feature 2 of AdSdkManager): while its scene
 * (6, 1) may show an ad, start() shows the loaded one.
 */
public class AdPolicy {

    public boolean isEnabled() {
        return AdConfig.isShowAllowed(6, 1);
    }

    public void start() {
        AdSdkManager.getInstance().sdkHelper.showInterstitial();
    }
}
