/*
 * Manages rewarded video ads with its own static loading list and loaded map, both shared by every
 * instance. Keys are built from scene, subScene and the extra bundle, so the same placement with
 * different extras is cached separately. load checks the caches, marks the key as loading with a
 * 4000 ms fallback and dispatches through CoreSrv with a ZtRewardVideoLoadImp that records
 * success. show refuses while the key is loading; otherwise it consumes the loaded entry and
 * dispatches. removeCache and release destroy cached ads, and destroy sends a release bundle to
 * ZtAdSDK.
 */
package com.qihoo.news.zt.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.news.zt.base.CacheUtils;
import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.ZtLog;
import com.qihoo.news.zt.base.l.ZtRewardVideoLoadListener;
import com.qihoo.news.zt.base.l.ZtRewardVideoShowAdapter;
import com.qihoo.news.zt.base.p.DispatchLoadRewardVideo;
import com.qihoo.news.zt.base.p.DispatchShowRewardV2Video;
import com.qihoo.news.zt.core.CoreSrv;

import app.core.Text;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * リワード動画広告
 */
public class ZtRewardVideo {
    public int scene;
    public int subScene;
    public Bundle extra;
    /**
     * Keys with a load in flight. They are cleared by the load callbacks, the 4000 ms timer,
     * removeCache or release.
     */
    public static final List<String> sCacheMap = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Loaded ads under the same three-part key. An entry lasts until show, removeCache or release
     * removes it.
     */
    public static final ConcurrentHashMap<String, ZtRewardVideo> sSuccessCacheMap = new ConcurrentHashMap<>();

    /**
     * 広告を有効にする
     *
     * @param scene         广告标识
     * @param subScene      子广告位标识
     * @param extra         追加パラメータ
     * @param themeType     テーマタイプ
     * @param ztThemeExport テーマ
     * @return ZtRewardVideo
     */
    public static ZtRewardVideo with(int scene, int subScene, Bundle extra, ZtThemeExport.ThemeType themeType, ZtThemeExport ztThemeExport) {
        // Only this form merges a theme bundle, through the five-argument constructor; the three-
        // and two-argument forms keep extra as passed, possibly null.
        return new ZtRewardVideo(scene, subScene, extra, themeType, ztThemeExport);
    }

    public static ZtRewardVideo with(int scene, int subScene, Bundle extra) {
        return new ZtRewardVideo(scene, subScene, extra);
    }

    /**
     * オブジェクトに対して広告を構築する
     *
     * @param subScene 子广告位标识
     * @param scene    广告标识
     */
    public ZtRewardVideo(int scene, int subScene) {
        Collections.synchronizedList(sCacheMap);
        this.scene = scene;
        this.subScene = subScene;
    }

    public ZtRewardVideo(int scene, int subScene, Bundle extra) {
        this(scene, subScene);
        this.extra = extra;
    }

    public static ZtRewardVideo with(int scene, int subScene) {
        return new ZtRewardVideo(scene, subScene);
    }

    /**
     * this(scene, subScene) runs first. The theme bundle is then merged into a passed extra,
     * changing the caller's Bundle, or becomes extra when none was passed.
     */
    public ZtRewardVideo(int scene, int subScene, Bundle extra, ZtThemeExport.ThemeType themeType, ZtThemeExport ztThemeExport) {
        this(scene, subScene);
        if (null == extra) {
            extra = ZtThemeExport.createThemeBundle(themeType, ztThemeExport);
        } else {
            extra.putAll(ZtThemeExport.createThemeBundle(themeType, ztThemeExport));
        }
        this.extra = extra;
    }

    /**
     * 広告のプリロードを試みる
     *
     * @param subScene 子广告位标识
     * @param scene    标识
     */
    private synchronized ZtError loadRewardVideo(int scene, int subScene, Bundle bundle, ZtRewardVideoLoadListener listener) {
        ZtLog.log(Text.decode(""), scene, subScene, bundle);
        if (ZtAdSDK.DEBUG && !ZtAdSDK.getInstance().isInit()) {
            throw new RuntimeException(ZtError.E_NOT_INIT.getErrorMsg());
        }
        // The bundle is part of the key, so isLoad, show and removeCache must get the same extra
        // for the entry to match.
        final String cacheKey = CacheUtils.getCacheKey(scene, subScene, bundle);
        if (sCacheMap.contains(cacheKey)) {
            ZtLog.logE(ZtError.E_REWARD_VIDEO_LOADING.getErrorMsg());
            return ZtError.E_REWARD_VIDEO_LOADING;
        } else {
            // Loads proceed until 21 ads are cached, and then the next one is refused. This limit
            // is checked before the already-loaded test.
            if (sSuccessCacheMap.size() > 20) {
                ZtLog.logE(ZtError.E_REWARD_VIDEO_CACHE_ERR.getErrorMsg());
                return ZtError.E_REWARD_VIDEO_CACHE_ERR;
            }
            // A key that is already loaded stops here with an error and no new request.
            if (sSuccessCacheMap.containsKey(cacheKey)) {
                ZtLog.logE(ZtError.E_REWARD_VIDEO_HAVE.getErrorMsg());
                return ZtError.E_REWARD_VIDEO_LOADING;
            }
            // Until a callback arrives or 4000 ms pass, a repeat load for this key returns the
            // loading error.
            sCacheMap.add(cacheKey);
            // 読み込み中の印は4秒後に自動で外す
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sCacheMap.remove(cacheKey);
                }
            }, 4000);
        }
        DispatchLoadRewardVideo dispatchLoadRewardV2Video = new DispatchLoadRewardVideo(scene, subScene, bundle);
        // load() ignores this result, so the caller sees only the listener callbacks.
        return CoreSrv.callZtBinder(dispatchLoadRewardV2Video, new ZtRewardVideoLoadImp(cacheKey, this, listener));
    }

    private synchronized ZtError showRewardVideo(int scene, int subScene, Bundle bundle, ZtRewardVideoShowAdapter listener) {
        ZtLog.log(Text.decode(""), scene, subScene, bundle);
        if (ZtAdSDK.DEBUG && !ZtAdSDK.getInstance().isInit()) {
            throw new RuntimeException(ZtError.E_NOT_INIT.getErrorMsg());
        }
        final String cacheKey = CacheUtils.getCacheKey(scene, subScene, bundle);
        // While the key is loading, the caller gets onRewardLoading and no show request is sent.
        if (sCacheMap.contains(cacheKey)) {
            if (null != listener) {
                listener.onRewardLoading();
            }
            return ZtError.E_REWARD_VIDEO_LOADING;
        } else {
            // The loaded entry is removed without destroy, so isLoad turns false and the key may
            // be loaded again.
            sSuccessCacheMap.remove(CacheUtils.getCacheKey(scene, subScene, bundle));
        }
        DispatchShowRewardV2Video dispatchShowRewardV2Video = new DispatchShowRewardV2Video(scene, subScene, bundle);
        return CoreSrv.callZtBinder(dispatchShowRewardV2Video, listener);
    }

    /**
     * Forwards load results to the caller's optional listener after updating the shared caches.
     */
    public static class ZtRewardVideoLoadImp implements ZtRewardVideoLoadListener {
        public ZtRewardVideo ztRewardVideo;
        public ZtRewardVideoLoadListener listener;
        public String cacheKey;

        public ZtRewardVideoLoadImp(String cacheKey, ZtRewardVideo ztRewardVideo) {
            this.cacheKey = cacheKey;
            this.ztRewardVideo = ztRewardVideo;
        }

        public ZtRewardVideoLoadImp(String cacheKey, ZtRewardVideo ztRewardVideo, ZtRewardVideoLoadListener listener) {
            this.cacheKey = cacheKey;
            this.ztRewardVideo = ztRewardVideo;
            this.listener = listener;
        }

        @Override
        public void onRewardVideoError(ZtError ZtError) {
            // On error only the loading mark goes; nothing enters the loaded map.
            sCacheMap.remove(cacheKey);
            ZtLog.log(Text.decode("") + sCacheMap.size());
            if (null != listener) {
                listener.onRewardVideoError(ZtError);
            }
        }

        @Override
        public void onRewardVideoLoad() {
            // Moving the key before forwarding lets isLoad return true inside the caller's
            // onRewardVideoLoad.
            sCacheMap.remove(cacheKey);
            sSuccessCacheMap.put(cacheKey, ztRewardVideo);
            ZtLog.log(Text.decode("") + sCacheMap.size());
            ZtLog.log(Text.decode("") + sSuccessCacheMap.size());
            if (null != listener) {
                listener.onRewardVideoLoad();
            }
        }

    }


    /**
     * 释放已缓存的广告，清除缓存
     */
    public static void release() {
        // Destroys every cached ad, then empties both caches.
        for (Map.Entry<String, ZtRewardVideo> ztRewardVideo : sSuccessCacheMap.entrySet()) {
            if (null != ztRewardVideo.getValue()) {
                ztRewardVideo.getValue().destroy();
            }
        }
        sSuccessCacheMap.clear();
        sCacheMap.clear();
    }

    /**
     * Builds the key from scene and subScene alone, so it matches only entries stored under that
     * key.
     */
    public static boolean isLoad(int scene, int subScene) {
        String cacheKey = CacheUtils.getCacheKey(scene, subScene);
        return sSuccessCacheMap.containsKey(cacheKey);
    }

    /**
     * @param scene    广告标识
     * @param subScene 子广告位标识
     * @param extra    附加参数
     * @return 是否已加载
     */
    public static boolean isLoad(int scene, int subScene, Bundle extra) {
        // Gives the same answer as the instance isLoad() when passed the extra the ad was loaded
        // with.
        String cacheKey = CacheUtils.getCacheKey(scene, subScene, extra);
        return sSuccessCacheMap.containsKey(cacheKey);
    }

    /**
     * Uses this instance's extra, so it matches the key that load() on this instance stored.
     */
    public boolean isLoad() {
        String cacheKey = CacheUtils.getCacheKey(scene, subScene, extra);
        return sSuccessCacheMap.containsKey(cacheKey);
    }

    /**
     * @param scene    广告标识
     * @param subScene 子广告位标识
     * @param bundle   附加参数
     * @return 被移除的广告
     */
    public static ZtRewardVideo removeCache(int scene, int subScene, Bundle bundle) {
        // Returns the removed ad, already destroyed, or null when nothing was cached. The loading
        // mark is cleared either way.
        String cacheKey = CacheUtils.getCacheKey(scene, subScene, bundle);
        sCacheMap.remove(cacheKey);
        ZtRewardVideo ztRewardVideo = sSuccessCacheMap.remove(cacheKey);
        if (null != ztRewardVideo) {
            ztRewardVideo.destroy();
        }
        ZtLog.log(Text.decode("") + sCacheMap.size());
        ZtLog.log(Text.decode("") + sSuccessCacheMap.size());
        return ztRewardVideo;
    }

    /**
     * @param scene    广告标识
     * @param subScene 子广告位标识
     * @return 被移除的广告
     */
    public static ZtRewardVideo removeCache(int scene, int subScene) {
        // Like isLoad(scene, subScene), this reaches only entries stored under the key built from
        // scene and subScene alone.
        String cacheKey = CacheUtils.getCacheKey(scene, subScene);
        sCacheMap.remove(cacheKey);
        ZtRewardVideo ztRewardVideo = sSuccessCacheMap.remove(cacheKey);
        if (null != ztRewardVideo) {
            ztRewardVideo.destroy();
        }
        ZtLog.log(Text.decode("") + sCacheMap.size());
        ZtLog.log(Text.decode("") + sSuccessCacheMap.size());
        return ztRewardVideo;
    }

    /**
     * 广告の読み込みを開始
     *
     * @return zt RewardVideo
     */
    public ZtRewardVideo load() {
        // The ZtError is discarded, and this is returned whether or not the load was refused.
        loadRewardVideo(scene, subScene, extra, null);
        return this;
    }

    public ZtRewardVideo load(ZtRewardVideoLoadListener listener) {
        loadRewardVideo(scene, subScene, extra, listener);
        return this;
    }

    /**
     * 广告展现
     *
     * @return the ZtRewardVideo
     */
    public ZtRewardVideo show() {
        // Without a listener, a show refused while loading gives no callback, and the returned
        // error is dropped here.
        showRewardVideo(scene, subScene, extra, null);
        return this;
    }

    public ZtRewardVideo show(ZtRewardVideoShowAdapter ztRewardVideoShowAdapter) {
        showRewardVideo(scene, subScene, extra, ztRewardVideoShowAdapter);
        return this;
    }

    /**
     * 広告の解放
     */
    public void destroy() {
        // Builds the release request from scene and subScene plus string entries and hands it to
        // ZtAdSDK.release; the static caches are left as they are.
        Bundle bundle = new Bundle();
        bundle.putInt(Text.decode(""), scene);
        bundle.putInt(Text.decode(""), subScene);
        bundle.putString(Text.decode(""), bundle.getString(Text.decode("")));
        bundle.putString(Text.decode(""), Text.decode(""));
        ZtAdSDK.getInstance().release(bundle);
    }
}
