/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. The call that asks the core for an interstitial ad.
 */
package com.qihoo.news.zt.base.p;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;
import com.qihoo.news.zt.base.i.Dispatchable;

public class DispatchLoadInterstitialAd implements Dispatchable {
    private final Bundle bundle = new Bundle();

    public DispatchLoadInterstitialAd(int scene, int subScene, Bundle extra) {
        bundle.putInt("scene", scene);
        bundle.putInt("sub_scene", subScene);
        if (extra != null) {
            bundle.putAll(extra);
        }
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public DispatchMethod getDispatchMethod() {
        return DispatchMethod.ZT_LOAD_INTERS_AD;
    }
}
