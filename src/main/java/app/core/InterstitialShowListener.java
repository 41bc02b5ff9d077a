package app.core;

import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.l.ZtIntersAdShowListenerAdapter;

/**
 * Reports the outcome of showing the interstitial ad of one slot.
 */
public class InterstitialShowListener extends ZtIntersAdShowListenerAdapter {
    public final SplashAdManager manager;
    public final int sceneType;
    public final int slotType;

    public InterstitialShowListener(SplashAdManager manager, int sceneType, int slotType) {
        this.manager = manager;
        this.sceneType = sceneType;
        this.slotType = slotType;
    }

    @Override
    public void onIntersAdShowError(ZtError error) {
        AdUtils.reportEvent("sk_main_splash_insert_show_err", SceneIdUtils.getSceneId(sceneType, slotType), error);
    }
}
