/*
 * Lazily created singleton that starts an ad SDK and reports whether ad features can be shown.
 * init2 must run first: it stores the context in ContextHolder, builds an init Bundle from
 * channel, cia, oaid and mid values, and passes it with a theme to ZtAdSDK. refreshAd reloads
 * splash and full-screen ads, throttled by lastRequestTime. isFeatureEnabled maps a feature type
 * to a readiness check, and a failed type-1 check triggers refreshAd.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.news.zt.base.ZtBundleKey;
import com.qihoo.news.zt.sdk.ZtAdSDK;
import com.qihoo.news.zt.sdk.ZtThemeExport;

public class AdSdkManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object; the
     * second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static volatile AdSdkManager instance;
    public SplashAdManager sdkHelper = new SplashAdManager();
    public AdPolicy policy = new AdPolicy();
    /**
     * Zero means no request yet, so the first refreshAd is never throttled.
     */
    public long lastRequestTime = 0L;

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    public void init2(Context context) {
        // The context goes into the holder before the channel and mid lookups below, which read
        // holder.context.
        ContextHolder holder = ContextHolder.get();
        holder.context = context;
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean(ZtBundleKey.INIT_DEBUG, false);
        bundle2.putString(ZtBundleKey.INIT_VERSION, "1.0.6.1002");
        bundle2.putString(ZtBundleKey.INIT_SSP_PRODUCT, "YOUR_SSP_PRODUCT");
        String channel = "";
        // Any exception keeps the initial value, so init still goes ahead without a channel.
        try { channel = String.valueOf(ChannelReader.getChannelId(holder.context)); } catch (Exception e) {}
        bundle2.putString(ZtBundleKey.INIT_CHANNEL, channel);
        bundle2.putBoolean(ZtBundleKey.INIT_FILTER_AD, false);
        bundle2.putString(ZtBundleKey.INIT_AD_CHANNEL, "");
        String cia = AdChannelHelper.getChannelTag();
        String oaid = TaskScheduler.getOaid();
        String mid = SceneIdUtils.getMid(holder.context);
        bundle2.putString(ZtBundleKey.INIT_CIA, cia);
        bundle2.putString(ZtBundleKey.INIT_OAID, oaid);
        bundle2.putString(ZtBundleKey.INIT_MID, mid);
        ZtThemeExport zt = new ZtThemeExport();
        zt.setFinishPageTitleBg("#396cff");
        ZtAdSDK.getInstance().init(bundle2, new InitCallback(holder), ZtThemeExport.ThemeType.THEME_DEFAULT, zt);
    }

    public void refreshAd() {
        long current = System.currentTimeMillis();
        // Requests within 1500 ms of the last one are dropped; for example, last at 10000 and now
        // 11200 gives 1200, which returns. Math.abs also throttles when the clock has moved
        // backwards.
        if (lastRequestTime != 0 && Math.abs(current - lastRequestTime) <= 1500) {
            return;
        }
        // Recorded before loading, so a failed load still blocks retries for the next 1500 ms.
        lastRequestTime = current;
        // When the full-screen video load returns true, the splash load is posted 1000 ms later on
        // the main thread; otherwise it runs at once.
        if (sdkHelper.loadFullScreenVideo()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> sdkHelper.loadSplash(), 1000);
        } else {
            sdkHelper.loadSplash();
        }
    }
    /**
     * Sends a Bundle holding only the cia key to ContextHolder.startSdk, separate from the full
     * init bundle.
     */
    public void setCia(String cia) {
        Bundle bundle = new Bundle();
        bundle.putString(ZtBundleKey.INIT_CIA, cia);
        ContextHolder.get().startSdk(bundle);
    }

    /**
     * Type 1 is true if either full-screen video or splash is ready, type 2 follows the policy,
     * type 3 checks the interstitial, and any other type returns false.
     */
    public boolean isFeatureEnabled(int featureType) {
        boolean result = false;
        if (featureType == 1) {
            boolean fullScreenReady = sdkHelper.isFullScreenVideoReady();
            boolean splashReady = sdkHelper.isSplashReady();
            if (fullScreenReady || splashReady) {
                result = true;
            }
            if (!result) {
                // A miss requests new ads, but refreshAd may drop it under the 1500 ms throttle.
                refreshAd();
            }
            return result;
        } else if (featureType == 2) {
            if (policy.isEnabled()) {
                result = true;
            }
            return result;
        } else if (featureType == 3) {
            result = sdkHelper.isInterstitialLoaded();
            return result;
        }
        return result;
    }
}
