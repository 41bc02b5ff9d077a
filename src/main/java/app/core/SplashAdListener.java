/*
 * Receives splash ad callbacks for one scene and ad slot and passes them on to SplashAdManager.
 * Click, end and skip set the manager's flags and clear pending work on its main handler, and each
 * event sends a count tagged with the scene_id from SceneIdUtils. Events reach manager.listener
 * with the event name under "value" in the shared extras Bundle, which each callback overwrites.
 * The end event goes through notifyResult instead.
 */
package app.core;

import android.os.Bundle;

import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.sdk.ZtAdSplashListener;
import com.qihoo.news.zt.sdk.ZtAdSplashView;
import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

public class SplashAdListener implements ZtAdSplashListener {

    public final SplashAdManager manager;
    public final int sceneType;
    public final int adIndex;
    public final Bundle extras;
    /**
     * A one-element array, so the sk_splash_load count is sent only once, by whichever of
     * onSplashImageReady and onSplashLoad runs first, and any caller holding the same array sees
     * the flag.
     */
    public final boolean[] loadedFlag;
    public final ZtAdSplashView splashView;

    public SplashAdListener(SplashAdManager manager, int sceneType, int adIndex, Bundle extras, boolean[] loadedFlag, ZtAdSplashView splashView) {
        this.manager = manager;
        this.sceneType = sceneType;
        this.adIndex = adIndex;
        this.extras = extras;
        this.loadedFlag = loadedFlag;
        this.splashView = splashView;
    }

    @Override
    public void onSplashClick() {
        manager.splashClicked = true;

        if (manager.mainHandler != null) {
            // Passing null removes every pending callback and message on that handler.
            manager.mainHandler.removeCallbacksAndMessages(null);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", SceneIdUtils.getSceneId(sceneType, adIndex));
        ReportClient.countReport("sk_splash_click", params);
    }

    @Override
    public void onSplashEnd(int end) {
        manager.splashClosed = true;

        if (manager.mainHandler != null) {
            manager.mainHandler.removeCallbacksAndMessages(null);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", SceneIdUtils.getSceneId(sceneType, adIndex));
        ReportClient.countReport("sk_splash_end", params);

        if (manager.listener != null) {
            try {
                // After a click, a loading video or a skip, the view is destroyed and no result is
                // delivered; otherwise the view is destroyed and then the result is delivered. An
                // exception from destroy is swallowed and skips the early return, so in that case
                // the result is still delivered.
                if (manager.splashClicked || manager.videoLoading || manager.splashSkipped) {
                    if (splashView != null) {
                        splashView.destroy();
                    }
                    return;
                }
                if (splashView != null) {
                    splashView.destroy();
                }
            } catch (Exception ig) {
                // ignore
            }
            extras.putString("value", "onSplashEnd");
            manager.notifyResult(extras);
        }
    }

    @Override
    public void onSplashError(ZtError error) {
        int errCode = 0;
        String errMsg = "";
        // A null error reports code 0 and an empty message, and a null message also becomes empty,
        // so the map holds no null.
        if (error != null) {
            errCode = error.getErrorCode();
            errMsg = error.getErrorMsg();
        }
        if (errMsg == null) {
            errMsg = "";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", SceneIdUtils.getSceneId(sceneType, adIndex));
        params.put("error_code", "" + errCode);
        params.put("error_msg", errMsg);
        ReportClient.countReport("sk_splash_load_err", params);

        if (manager.listener != null) {
            extras.putString("value", "onSplashError");
            // Errors and ready or load events use event code 0, while a skip uses -1.
            manager.listener.onEvent(0, extras);
        }
    }

    @Override
    public void onSplashImageReady(ZtAdSplashView imageView) {
        try {
            SplashVideoTracker.refresh();
            // The cached view is the one given to the constructor, not the imageView argument. It
            // is stamped with the current time under a key built from sceneType and adIndex, and
            // any failure here is ignored, so the load count and the listener still run.
            String key = SplashVideoTracker.getCacheKey(sceneType, adIndex);
            SplashVideoTracker.CacheEntry entry = new SplashVideoTracker.CacheEntry();
            entry.time = System.currentTimeMillis();
            entry.view = splashView;
            SplashVideoTracker.cache.put(key, entry);
        } catch (Exception ignore) {
        }

        if (!loadedFlag[0]) {
            loadedFlag[0] = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("scene_id", SceneIdUtils.getSceneId(sceneType, adIndex));
            ReportClient.countReport("sk_splash_load", params);
        }

        if (manager.listener != null) {
            extras.putString("value", "onSplashImageReady");
            manager.listener.onEvent(0, extras);
        }
    }

    @Override
    public void onSplashLoad(ZtAdSplashView imageView, boolean isVideo) {
        if (!loadedFlag[0]) {
            loadedFlag[0] = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("scene_id", SceneIdUtils.getSceneId(sceneType, adIndex));
            ReportClient.countReport("sk_splash_load", params);
        }

        if (manager.listener != null) {
            extras.putString("value", "onSplashLoad");
            manager.listener.onEvent(0, extras);
        }
    }

    @Override
    public void onSplashSkip() {
        // The flag is set first, so an onSplashEnd arriving afterwards sees it and delivers no
        // result.
        manager.splashSkipped = true;

        try {
            if (manager.mainHandler != null) {
                manager.mainHandler.removeCallbacksAndMessages(null);
            }
            if (splashView != null) {
                splashView.destroy();
            }
        } catch (Exception ignored) {
        }

        if (manager.listener != null) {
            extras.putString("value", "onSplashSkip");
            manager.listener.onEvent(-1, extras);
        }

        // Here the count is sent after the listener is told, unlike in the other callbacks.
        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", SceneIdUtils.getSceneId(sceneType, adIndex));
        ReportClient.countReport("sk_splash_skip", params);
    }
}
