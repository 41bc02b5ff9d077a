/*
 * Manages interstitial ads by scene and sub-scene. It keeps two static caches that every instance
 * shares: a list of keys whose load is in flight and a map from the keys of loaded ads to the
 * instance that loaded them. A load checks both caches, marks the key as loading and dispatches a
 * request through CoreSrv with a ZtInterstitialLoadImp callback, which moves the key into the
 * loaded map on success. A show refuses while the key is still marked loading; otherwise it drops
 * the key from the loaded map and dispatches. removeCache and release clear entries and call
 * destroy.
 */
package com.qihoo.news.zt.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.news.zt.base.CacheUtils;
import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.ZtLog;
import com.qihoo.news.zt.base.l.ZtIntersAdLoadListener;
import com.qihoo.news.zt.base.l.ZtIntersAdLoadListenerAdapter;
import com.qihoo.news.zt.base.l.ZtIntersAdShowListenerAdapter;
import com.qihoo.news.zt.base.p.DispatchLoadInterstitialAd;
import com.qihoo.news.zt.base.p.DispatchShowInterstitialAd;
import com.qihoo.news.zt.core.CoreSrv;

import app.core.Text;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * インタースティシャル広告
 */
public class ZtInterstitialAd {
    public int scene;
    public int subScene;
    public Bundle extra;
    /**
     * Keys whose load is in flight. An entry leaves on the load callback, on a load error, when
     * the 4000 ms timer fires, or through removeCache or release, whichever comes first.
     */
    public static final List<String> sCacheMap = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Loaded ads, keyed like sCacheMap. A key stays here until show, removeCache or release takes
     * it out.
     */
    public static final ConcurrentHashMap<String, ZtInterstitialAd> sSuccessCacheMap = new ConcurrentHashMap<>();

    /**
     * 広告のプリロードを試みる
     */
    private synchronized ZtError loadInterstitialAd(int scene, int subScene, Bundle bundle, ZtIntersAdLoadListenerAdapter listener) {
        ZtLog.log(Text.decode(""), scene, subScene, bundle);
        // Only debug builds fail fast when the SDK is not initialized; other builds go on and
        // dispatch anyway.
        if (ZtAdSDK.DEBUG && !ZtAdSDK.getInstance().isInit()) {
            throw new RuntimeException(ZtError.E_NOT_INIT.getErrorMsg());
        }
        final String cacheKey = CacheUtils.getCacheKey(scene, subScene);
        // A key that is still loading returns the loading error before the cache limit or the
        // already-loaded check is looked at.
        if (sCacheMap.contains(cacheKey)) {
            ZtLog.logE(ZtError.E_INTERS_AD_LOADING.getErrorMsg());
            return ZtError.E_INTERS_AD_LOADING;
        } else {
            // The limit is strictly greater-than, so at 20 loaded ads a load still proceeds and
            // the cache can reach 21. The next attempt gets the cache error, even for a key
            // already present.
            if (sSuccessCacheMap.size() > 20) {
                ZtLog.logE(ZtError.E_INTERS_AD_CACHE_ERR.getErrorMsg());
                return ZtError.E_INTERS_AD_CACHE_ERR;
            }
            if (sSuccessCacheMap.containsKey(cacheKey)) {
                ZtLog.logE(ZtError.E_INTERS_AD_HAVE.getErrorMsg());
                return ZtError.E_INTERS_AD_HAVE;
            }
            // Marking the key before the dispatch makes a repeat load within the window return the
            // loading error instead of sending a duplicate request.
            sCacheMap.add(cacheKey);
            // 読み込み中の印は4秒後に自動で外す
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sCacheMap.remove(cacheKey);
                }
            }, 4000);
        }
        DispatchLoadInterstitialAd dispatchLoadInterstitialAd = new DispatchLoadInterstitialAd(scene, subScene, bundle);
        // load() discards this result, so callers learn the outcome only through the listener.
        return CoreSrv.callZtBinder(dispatchLoadInterstitialAd, new ZtInterstitialLoadImp(cacheKey, this, listener));
    }

    /**
     * Updates the shared caches before the caller's listener, which may be null, is told.
     */
    public static class ZtInterstitialLoadImp implements ZtIntersAdLoadListener {
        public ZtInterstitialAd ztInterstitialAd;
        public ZtIntersAdLoadListener listener;
        public String cacheKey;

        public ZtInterstitialLoadImp(String cacheKey, ZtInterstitialAd ztInterstitialAd) {
            this.cacheKey = cacheKey;
            this.ztInterstitialAd = ztInterstitialAd;
        }

        public ZtInterstitialLoadImp(String cacheKey, ZtInterstitialAd
                ztInterstitialAd, ZtIntersAdLoadListener listener) {
            this.cacheKey = cacheKey;
            this.ztInterstitialAd = ztInterstitialAd;
            this.listener = listener;
        }

        @Override
        public void onIntersAdLoad() {
            // Clearing the loading mark first lets show proceed, and isLoad return true, as soon
            // as the caller's callback runs.
            sCacheMap.remove(cacheKey);
            sSuccessCacheMap.put(cacheKey, ztInterstitialAd);
            ZtLog.log(Text.decode("") + sCacheMap.size());
            if (null != listener) {
                listener.onIntersAdLoad();
            }
        }

        @Override
        public void onIntersAdLoadError(ZtError ZtError) {
            // On error only the loading mark is removed, so isLoad stays false and the key is free
            // for a new load.
            sCacheMap.remove(cacheKey);
            if (null != listener) {
                listener.onIntersAdLoadError(ZtError);
            }
        }
    }

    /**
     * Destroys every cached ad before both caches are emptied.
     */
    public static void release() {
        for (Map.Entry<String, ZtInterstitialAd> ztRewardVideo : sSuccessCacheMap.entrySet()) {
            if (null != ztRewardVideo.getValue()) {
                ztRewardVideo.getValue().destroy();
            }
        }
        sSuccessCacheMap.clear();
        sCacheMap.clear();
    }

    /**
     * Returns the removed ad, already destroyed, or null if the key was not loaded. The loading
     * mark is cleared either way.
     */
    public static ZtInterstitialAd removeCache(int scene, int subScene) {
        String cacheKey = CacheUtils.getCacheKey(scene, subScene);
        sCacheMap.remove(cacheKey);
        ZtInterstitialAd ztRewardVideo = sSuccessCacheMap.remove(cacheKey);
        if (null != ztRewardVideo) {
            ztRewardVideo.destroy();
        }
        ZtLog.log(Text.decode("") + sCacheMap.size());
        ZtLog.log(Text.decode("") + sSuccessCacheMap.size());
        return ztRewardVideo;
    }

    private synchronized ZtError showInterstitialAd(int scene, int subScene, Bundle bundle, ZtIntersAdShowListenerAdapter listener) {
        final String cacheKey = CacheUtils.getCacheKey(scene, subScene);
        if (ZtAdSDK.DEBUG && !ZtAdSDK.getInstance().isInit()) {
            throw new RuntimeException(ZtError.E_NOT_INIT.getErrorMsg());
        }
        // While the key is loading, the caller is told through onIntersLoading and nothing is
        // dispatched.
        if (sCacheMap.contains(cacheKey)) {
            if (null != listener) {
                listener.onIntersLoading();
            }
            return ZtError.E_INTERS_AD_LOADING;
        } else {
            // The loaded entry is consumed without destroy, so isLoad turns false and a later load
            // for the key is accepted.
            sSuccessCacheMap.remove(CacheUtils.getCacheKey(scene, subScene));
        }
        DispatchShowInterstitialAd dispatchShowInterstitialAd = new DispatchShowInterstitialAd(scene, subScene, bundle);
        return CoreSrv.callZtBinder(dispatchShowInterstitialAd, listener);
    }

    /**
     * インタースティシャル広告を有効にする（フル画面広告）
     *
     * @param scene     広告記述子
     * @param subScene  サブ広告ポジション記述
     * @param extra     追加パラメータ
     * @param themeType テーマタイプ
     * @return ZtInterstitialAd
     */
    public static ZtInterstitialAd with(int scene, int subScene, Bundle extra, ZtThemeExport.ThemeType themeType, ZtThemeExport ztThemeExport) {
        // A passed extra is changed in place by merging the theme bundle into it; with a null
        // extra, the theme bundle itself becomes extra.
        if (null == extra) {
            extra = ZtThemeExport.createThemeBundle(themeType, ztThemeExport);
        } else {
            extra.putAll(ZtThemeExport.createThemeBundle(themeType, ztThemeExport));
        }
        return new ZtInterstitialAd(scene, subScene, extra);
    }

    public static ZtInterstitialAd with(int scene, int subScene, Bundle extra) {
        // Passes a null theme type and theme, so this form and with(scene, subScene) still go
        // through createThemeBundle.
        return with(scene, subScene, extra, null, null);
    }

    public ZtInterstitialAd(int scene, int subScene) {
        this.scene = scene;
        this.subScene = subScene;
    }

    /**
     * オブジェクトに対して広告を構築する
     */
    public ZtInterstitialAd(int scene, int subScene, Bundle extra) {
        this.scene = scene;
        this.subScene = subScene;
        this.extra = extra;
    }

    public static ZtInterstitialAd with(int scene, int subScene) {
        return with(scene, subScene, null);
    }

    public static boolean isLoad(int scene, int subScene) {
        String cacheKey = CacheUtils.getCacheKey(scene, subScene);
        return sSuccessCacheMap.containsKey(cacheKey);
    }

    public boolean isLoad() {
        String cacheKey = CacheUtils.getCacheKey(scene, subScene);
        return sSuccessCacheMap.containsKey(cacheKey);
    }

    /**
     * 広告の読み込みを開始
     *
     * @return zt ad
     */
    public ZtInterstitialAd load() {
        // Returns this for chaining and drops the ZtError, so a refused load shows up only in the
        // log.
        loadInterstitialAd(scene, subScene, extra, null);
        return this;
    }

    public ZtInterstitialAd load(ZtIntersAdLoadListenerAdapter listener) {
        loadInterstitialAd(scene, subScene, extra, listener);
        return this;
    }

    /**
     * 広告を表示する
     *
     * @return zt ad
     */
    public ZtInterstitialAd show() {
        showInterstitialAd(scene, subScene, extra, null);
        return this;
    }

    public ZtInterstitialAd show(ZtIntersAdShowListenerAdapter listener) {
        showInterstitialAd(scene, subScene, extra, listener);
        return this;
    }

    public void destroy() {
        // Builds the release request from scene and subScene plus a string entry and hands it to
        // ZtAdSDK.release; the static caches are left untouched.
        Bundle bundle = new Bundle();
        bundle.putInt(Text.decode(""), scene);
        bundle.putInt(Text.decode(""), subScene);
        bundle.putString(Text.decode(""), Text.decode(""));
        ZtAdSDK.getInstance().release(bundle);
    }

}
