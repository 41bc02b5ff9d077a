/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. A load answers "no ad".
 */
package com.qihoo.news.zt.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.qihoo.news.zt.base.ZtError;

public class ZtAdSplashView extends FrameLayout {

    public ZtAdSplashView(Context context) {
        super(context);
    }

    public static ZtAdSplashView with(Context context, int scene, int subScene) {
        return new ZtAdSplashView(context);
    }

    public void load(ZtAdSplashListener listener) {
        listener.onSplashError(ZtError.E_NO_AD);
    }

    public void destroy() {
        removeAllViews();
    }
}
