/*
 * Coordinates three ad kinds, each named by a scene and slot pair: (1,1) splash, (2,1) fullscreen
 * video and (6,1) interstitial. AdConfig decides whether a pair may preload or show, and
 * SplashVideoTracker holds request times, cached views and loaded marks. Each load is deferred
 * until the SDK's ready listener fires. start may queue an interstitial load and then schedules
 * periodicTask, which re-posts itself every intervalMs on the daemon handler. showSplash hands a
 * cached view to a callback kept in listener; notifyDismissed and notifyResult forward later
 * events to it, and a 6-second timeout on mainHandler triggers the dismissal.
 */
package app.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo.news.zt.base.m.ZtAdDataModel;
import com.qihoo.news.zt.sdk.ZtAdSDK;
import com.qihoo.news.zt.sdk.ZtAdSplashView;
import com.qihoo.news.zt.sdk.ZtFullScreenVideo;
import com.qihoo.news.zt.sdk.ZtInterstitialAd;
import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.ui.splash.PluginAppLaunchBaseActivity.SplashAdCallback;

import java.util.Date;
import java.util.HashMap;

public class SplashAdManager
    implements PluginMarker {

    /**
     * These four splash flags are cleared together at the start of loadSplash.
     */
    public volatile boolean splashReady;
    public volatile boolean splashClicked;
    /**
     * Replaced on each load that passes the checks, inside the SDK ready callback.
     */
    public ZtFullScreenVideo fullScreenVideo;
    public volatile boolean videoLoading;
    /**
     * Period of periodicTask: 60,000 ms, so one check a minute.
     */
    public int intervalMs = 60000;
    public final Runnable periodicTask;
    /**
     * Main-looper handler used only for the splash timeout; showSplash and cancelTimeout clear
     * everything queued on it.
     */
    public final Handler mainHandler;
    public volatile boolean splashClosed;
    /**
     * Set by showSplash and read by notifyDismissed and notifyResult; those calls do nothing while
     * it is null.
     */
    public SplashAdCallback listener;
    public volatile boolean splashSkipped;

    public SplashAdManager() {
        this.periodicTask = new Runnable() {
            @Override
            public void run() {
                boolean withinHours = SplashAdManager.this.isWithinShowHours();
                boolean pluginReady = BundleUtil.isReady(PluginApplication.getAppContext());
                long fsvLast = SplashVideoTracker.getLastTime(6, 1);
                // The interstitial is re-requested only after 2,700,000 ms (45 minutes); Math.abs
                // also counts a clock moved backwards as elapsed time.
                boolean fsvExpired = Math.abs(System.currentTimeMillis() - fsvLast) > 2700000L;
                boolean fsvSceneOn = AdConfig.isPreloadAllowed(6, 1);

                if ((withinHours) && (pluginReady) && (fsvExpired) && (fsvSceneOn)) {
                    // Marked before the async load, so ticks in the next 45 minutes skip even if
                    // this load fails.
                    SplashVideoTracker.markRequested(6, 1);
                    SplashAdManager.this.loadInterstitialAfterInit(6, 1, "task");
                }

                // Called before daemonHandler is read directly on the next line.
                DaemonHandler.ensureDaemonHandler();
                // Removing any pending copy before re-posting keeps one queued instance, even if
                // start posted the task more than once.
                DaemonHandler.daemonHandler.removeCallbacks(this);
                DaemonHandler.postToDaemonDelayed(this, intervalMs);
            }
        };
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows a cached splash to the callback, which then gets the splash's events. A null callback
     * does nothing.
     */
    public void showSplash(SplashAdCallback callback) {
        if (callback == null) return;

        // Stays null unless a fresh cached entry is found.
        Object cachedView = null;
        try {
            SplashVideoTracker.refresh();
            String key = SplashVideoTracker.getCacheKey(1, 1);
            SplashVideoTracker.CacheEntry entry = SplashVideoTracker.cache.get(key);
            if (entry != null) {
                long cachedTime = entry.time;
                // A cached splash stays usable for 1,500,000 ms (25 minutes). For example, a view
                // cached 30 minutes ago is ignored and nothing is shown.
                boolean cacheValid = Math.abs(System.currentTimeMillis() - cachedTime) <= 1500000L;
                if (cacheValid) {
                    cachedView = entry.view;
                }
            }
        } catch (Exception e) {
        }

        // With no usable view the request time is still updated and the callback gets no events.
        if (cachedView == null) {
            SplashVideoTracker.markRequested(1, 1);
            return;
        }
        View splashView = (View) cachedView;

        SplashVideoTracker.markRequested(1, 1);
        listener = callback;

        // Locks on the class, so show attempts from any instance run one at a time.
        synchronized (SplashAdManager.class) {
            SplashAdCallback showCallback =
                (SplashAdCallback) callback;
            try {
                showCallback.showView(splashView);
                AdConfig.recordShowTime(1, 1);
                SplashVideoTracker.markRequested(1, 1);

                Bundle bundle = new Bundle();
                bundle.putString("value", "splashShow");
                showCallback.onEvent(1, bundle);

                if (mainHandler != null) {
                    // Clears every pending main-handler task, including an earlier timeout, so
                    // only the new 6,000 ms timeout can fire.
                    mainHandler.removeCallbacksAndMessages(null);
                    Runnable timeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            // The timeout sends the dismissal event (-1 with no bundle) to
                            // listener.
                            SplashAdManager.this.notifyDismissed();
                        }
                    };
                    mainHandler.postDelayed(timeoutTask, 6000L);
                }
            } catch (Exception e) {

            }
        }
    }

    public void start() {
        // Gates only the immediate load; unlike periodicTask, it does not check the 45-minute
        // spacing.
        boolean splashEnabled  = AdConfig.isPreloadAllowed(6, 1);
        boolean withinHours    = isWithinShowHours();
        boolean bundleReady    = BundleUtil.isReady(PluginApplication.getAppContext());

        if ((splashEnabled) && (withinHours) && (bundleReady)) {
            InitReadyListener initListener =
                new InitReadyListener(this, 6, 1, "init");
            ZtAdSDK.getInstance().addReadyListener(initListener);
        }

        // Posted whatever the gates decided, so the first periodic check runs one interval after
        // start.
        DaemonHandler.postToDaemonDelayed(this.periodicTask, intervalMs);
    }

    public boolean isFullScreenVideoReady() {
        // Ready needs both show permission and a cached ad for (2,1).
        boolean sceneEnabled = AdConfig.isShowAllowed(2, 1);
        boolean hasCache     = SplashVideoTracker.hasCache(2, 1);
        return sceneEnabled && hasCache;
    }

    public boolean isInterstitialLoaded() {
        // Checks the interstitial pair (6,1).
        return this.isInterstitialLoaded(6, 1);
    }

    public boolean isSplashReady() {
        boolean splashSceneEnabled = AdConfig.isShowAllowed(1, 1);
        boolean hasCachedView      = SplashVideoTracker.hasCache(1, 1);
        return splashSceneEnabled && hasCachedView;
    }

    public void cancelTimeout() {
        try {
            if (this.mainHandler != null) {
                // Cancels a pending splash timeout, so no dismissal event is sent.
                this.mainHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads fullscreen video ad for scene (2, 1) if the scene is enabled
     * and the last request was more than 5 minutes ago. Returns false
     * only if the scene is disabled.
     */
    public boolean loadFullScreenVideo() {
        boolean sceneEnabled = AdConfig.isPreloadAllowed(2, 1);
        if (!sceneEnabled) return false;

        long lastLoadTime = SplashVideoTracker.getLastTime(2, 1);
        boolean loadedRecently =
            Math.abs(System.currentTimeMillis() - lastLoadTime) < 300000L;
        // A request made within 300,000 ms (5 minutes) counts as in progress, so the method
        // returns true without loading again.
        if (loadedRecently) return true;

        // Stamped before the SDK is ready, so repeat calls within 5 minutes are suppressed even if
        // this load never finishes.
        SplashVideoTracker.markRequested(2, 1);

        ZtAdSDK.getInstance().addReadyListener(() -> {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("scene_id", SceneIdUtils.getSceneId(2, 1));
            ReportClient.countReport("sk_splash_video_request", params);

            fullScreenVideo = ZtFullScreenVideo.with(2, 1);
            fullScreenVideo.load(
                new SplashVideoLoadListener(this, 2, 1));
        });

        return true;
    }

    /**
     * Loads main app splash ad (scene type 1, slot 1). Returns true if
     * the scene is enabled; the ad itself loads asynchronously after
     * the SDK is ready.
     */
    public boolean loadSplash() {
        boolean sceneEnabled = AdConfig.isPreloadAllowed(1, 1);
        if (!sceneEnabled) return false;

        // Flags are reset even when the 5-second check below returns early.
        this.splashReady  = false;
        this.splashClicked = false;
        this.splashClosed  = false;
        this.splashSkipped = false;

        long lastLoadTime = SplashVideoTracker.getLastTime(1, 1);
        boolean loadedRecently =
            Math.abs(System.currentTimeMillis() - lastLoadTime) < 5000L;
        // Calls within 5,000 ms of the last request return true without starting a load.
        if (loadedRecently) return true;

        // A one-element array, so the SplashAdListener and the lambda can share a mutable flag.
        final boolean[] callbackDelivered = {false};

        SplashVideoTracker.markRequested(1, 1);

        final Bundle eventBundle = new Bundle();

        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("scene_id", SceneIdUtils.getSceneId(1, 1));
            ReportClient.countReport("sk_splash_request", params);
        }

        ZtAdSDK.getInstance().addReadyListener(() -> {
            ZtAdSplashView splashView =
                ZtAdSplashView.with(
                    ContextHolder.get().context, 1, 1);
            splashView.load(new SplashAdListener(
                this, 1, 1, eventBundle, callbackDelivered, splashView));
        });

        return true;
    }

    public void showInterstitial() {
        SplashVideoTracker.hasCache(6, 1);

        // Showing needs both AdConfig's show permission and the SDK's loaded state for (6,1).
        if (AdConfig.isShowAllowed(6, 1) && isInterstitialLoaded(6, 1)) {
            AdUtils.reportEvent("sk_main_splash_insert_show",
                               SceneIdUtils.getSceneId(6, 1), (ZtAdDataModel) null);

            SplashVideoTracker.markRequested(6, 1);
            // The request and show times are recorded before show is called, so a failed show
            // still counts.
            AdConfig.recordShowTime(6, 1);

            ZtInterstitialAd interstitialAd =
                ZtInterstitialAd.with(6, 1);
            interstitialAd.show(new InterstitialShowListener(this, 6, 1));
        }
    }

    public final void notifyDismissed() {
        SplashAdCallback cb = this.listener;
        if (cb != null) {
            // Event code -1 with a null bundle means dismissal, while notifyResult sends -1 with
            // data.
            cb.onEvent(-1, null);
        }
    }

    public final void notifyResult(Bundle eventData) {
        SplashAdCallback cb = this.listener;
        if (cb != null) {
            cb.onEvent(-1, eventData);
        }
    }

    public final void loadInterstitialAfterInit(int sceneType, int slotType, String source) {
        InitReadyListener initListener =
            new InitReadyListener(this, sceneType, slotType, source);
        ZtAdSDK.getInstance().addReadyListener(initListener);
    }

    public final boolean isInterstitialLoaded(int mType, int mSlot) {
        ZtInterstitialAd interstitialAd = ZtInterstitialAd.with(mType, mSlot);
        return interstitialAd.isLoad();
    }

    public final boolean isWithinShowHours() {
        int hour = new Date().getHours();
        // Uses local time and allows hours 6 through 22. For example, 05:59 (hour 5) and 23:10
        // (hour 23) are both outside the window.
        return hour < 23 && hour > 5;
    }
}
