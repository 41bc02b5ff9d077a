/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. Each call is answered "no ad", through the
 * caller's listener and as the result.
 */
package com.qihoo.news.zt.core;

import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.i.Dispatchable;
import com.qihoo.news.zt.base.l.ZtIntersAdLoadListener;
import com.qihoo.news.zt.base.l.ZtIntersAdShowListenerAdapter;

public class CoreSrv {

    public static ZtError callZtBinder(Dispatchable dispatch, Object listener) {
        if (listener instanceof ZtIntersAdLoadListener) {
            ((ZtIntersAdLoadListener) listener).onIntersAdLoadError(ZtError.E_NO_AD);
        } else if (listener instanceof ZtIntersAdShowListenerAdapter) {
            ((ZtIntersAdShowListenerAdapter) listener).onIntersAdShowError(ZtError.E_NO_AD);
        }
        return ZtError.E_NO_AD;
    }
}
