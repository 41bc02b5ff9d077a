package com.valtarel.fenshen.ui.splash;

import android.os.Bundle;
import android.view.View;

import com.valtarel.fenshen.ui.BaseActivity;

/**
 * Base of the screens that launch a cloned app. So far only the callback that the splash ad
 * (SplashAdManager, SplashAdListener) reports to is joined.
 */
public abstract class PluginAppLaunchBaseActivity extends BaseActivity {

    /** The launch screen's side of the splash ad: the ad view to show, and the ad's events. */
    public interface SplashAdCallback {
        void showView(View view);

        void onEvent(int code, Bundle data);
    }
}
