/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. A load answers "no ad".
 */
package com.qihoo.news.zt.sdk;

import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.l.ZtFullScreenLoadListener;

public class ZtFullScreenVideo {

    public static ZtFullScreenVideo with(int scene, int subScene) {
        return new ZtFullScreenVideo();
    }

    public void load(ZtFullScreenLoadListener listener) {
        listener.onFullScreenError(ZtError.E_NO_AD);
    }
}
