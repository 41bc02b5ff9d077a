package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.qihoo.news.zt.base.ZtError;
import com.valtarel.fenshen.ui.splash.PluginAppLaunchBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ad SDK started as the main process starts it after consent, asked for its ads: none is filled. */
@RunWith(RobolectricTestRunner.class)
public class AdNoFillTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }


    @Test
    public void adsAreRequestedAndTheNoFillPathRuns() {
        Application app = RuntimeEnvironment.getApplication();
        AdSdkManager.instance = null;
        SplashVideoTracker.requestTimes.clear();

        // Consent starts the ad SDK and its first requests (AppInitHelper's main-process work).
        StartupSupport.agree();
        // The splash waits a second behind the full-screen video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String noAd = "error_code=" + ZtError.E_NO_AD.getErrorCode();
        assertTrue(StartupSupport.has(app, "sk_splash_video_request {scene_id=2_1}"));
        assertTrue(StartupSupport.read(app).contains("sk_splash_video_load_err {" + noAd));
        assertTrue(StartupSupport.has(app, "sk_splash_request {scene_id=1_1}"));
        assertTrue(StartupSupport.read(app).contains("sk_splash_load_err {" + noAd));
        assertFalse(AdSdkManager.getInstance().isFeatureEnabled(1));
        assertFalse(AdSdkManager.getInstance().isFeatureEnabled(3));
    }

    @Test
    public void aSplashThatEndsAfterAnEarlierSkipStillEndsTheLaunchScreensWait() {
        AdConfig.adConfig = null;
        SplashAdManager manager = new SplashAdManager();
        List<String> events = new ArrayList<>();
        manager.listener = new PluginAppLaunchBaseActivity.SplashAdCallback() {
            @Override
            public void showView(View view) {
            }

            @Override
            public void onEvent(int code, Bundle data) {
                events.add(code + " " + data.getString("value"));
            }
        };

        new SplashAdListener(manager, 1, 1, new Bundle(), new boolean[1], null).onSplashSkip();
        assertTrue(manager.loadSplash());
        new SplashAdListener(manager, 1, 1, new Bundle(), new boolean[1], null).onSplashEnd(0);

        assertEquals("-1 onSplashEnd", events.get(events.size() - 1));
    }
}
