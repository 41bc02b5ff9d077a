/*
 * Builds the dispatch for showing an interstitial ad: scene, sub-scene and optional extras are
 * packed into a Bundle, and PARSER restores an instance from a received Bundle. getDispatchMethod
 * forwards to PARSER so both ends agree on the method constant.
 */
package com.qihoo.news.zt.base.p;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;
import com.qihoo.news.zt.base.i.Callbackable;
import com.qihoo.news.zt.base.i.Dispatchable;
import com.qihoo.news.zt.base.i.Parser;

import app.core.StringDecrypter;

/**
 * 显示插屏广告的事件调度类。
 */
public class DispatchShowInterstitialAd implements Dispatchable {

    public Bundle bundle;

    /** 广告请求来源 */
    public int scene;
    /** 广告请求来源二级 */
    public int subScene;

    public DispatchShowInterstitialAd(int s_, int ss_) {
        bundle = new Bundle();
        // Stored under the keys the private constructor reads, since only the bundle crosses to
        // the receiver.
        bundle.putInt(StringDecrypter.decode(""), s_);
        bundle.putInt(StringDecrypter.decode(""), ss_);
        scene = s_;
        subScene = ss_;
    }

    public DispatchShowInterstitialAd(int s_, int ss_, Bundle extra) {
        this(s_, ss_);

        // Extras merge last, so a same-key entry overrides scene or sub-scene in the bundle while
        // the fields stay unchanged.
        if (null != bundle && null != extra)
            bundle.putAll(extra);
    }

    private DispatchShowInterstitialAd(Bundle b) {
        // With null input the instance has no bundle and scene, subScene stay 0; absent keys
        // otherwise read as -1.
        if (null == b)
            return;
        bundle = b;
        scene = b.getInt(StringDecrypter.decode(""), -1);
        subScene = b.getInt(StringDecrypter.decode(""), -1);
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public DispatchMethod getDispatchMethod() {
        return PARSER.getDispatchMethod();
    }

    public static final Parser PARSER = new Parser() {

        @Override
        public DispatchMethod getDispatchMethod() {
            return DispatchMethod.ZT_SHOW_INTERS_AD;
        }

        @Override
        public Dispatchable parseDispatch(Bundle data) {
            return new DispatchShowInterstitialAd(data);
        }

        @Override
        public Callbackable parseCallback(Bundle data) {
            // There is no callback for this dispatch; null is returned.
            return null;
        }

    };
}
