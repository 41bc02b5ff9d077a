package com.valtarel.fenshen.ui.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.AdSdkManager;
import app.core.BundleUtil;
import app.core.DockerPluginManager;
import app.core.HomePressHelper;
import app.core.SplashAnimListener;

/**
 * Base of the screens that launch an added app's copy (extras "pkg", "userId" and, optionally,
 * "cls"): a splash animation plays while the copy is launched through the engine into a stub of
 * a plug-in process. When the subclass delays the launch (shouldDelayLaunch), it waits for the end
 * of the splash (SplashAnimListener), and for the splash ad when one is ready (startLaunchFlow).
 * The subclass tells whether the copy is running already and starts it warm or cold; the launch
 * itself is launchPluginApp. If the user leaves with the home key while the splash plays
 * (HomePressHelper), the copy is not launched.
 */
public abstract class PluginAppLaunchBaseActivity extends BaseActivity {
    public static final String TAG = "PluginAppLaunch";

    /** A launch asked for before the splash ended, made when it ends. */
    public boolean launchPending = false;
    public boolean splashFinished = false;

    /** The launch screen's side of the splash ad: the ad view to show, and the ad's events. */
    public interface SplashAdCallback {
        void showView(View view);

        void onEvent(int code, Bundle data);
    }

    public abstract boolean shouldDelayLaunch();

    public abstract boolean isPluginAppRunning(String pkg, int userId);

    public abstract void startColdLaunch(String pkg, String cls, int userId);

    public abstract void startHotLaunch(String pkg, String cls, int userId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_launch);
        Intent intent = getIntent();
        String pkg = BundleUtil.getStringExtra(intent, "pkg");
        int userId = intent.getIntExtra("userId", 0);
        String cls = BundleUtil.getStringExtra(intent, "cls");
        if (TextUtils.isEmpty(pkg)) {
            finish();
            return;
        }
        if (TextUtils.isEmpty(cls)) {
            ActivityInfo launcher = null;
            try {
                launcher = PluginPackageManager.getInstance().resolveActivityInfo(-1,
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0, userId);
            } catch (Exception e) {
                Log.w(TAG, "no launcher activity of " + pkg + ": " + e);
            }
            cls = launcher != null ? launcher.name : null;
        }
        onLaunchTarget(pkg, cls, userId);
        showApp(pkg);
        // A home (or recents) press while the splash plays means the user left: no copy pops up.
        HomePressHelper.clearHomePressFlag();
        HomePressHelper.registerHomeReceiver(this);

        LottieAnimationView anim = findViewById(R.id.splash_anim);
        LottieComposition composition = LottieCompositionFactory.fromAssetSync(this, "launch_splash.json").getValue();
        if (composition != null) {
            anim.setComposition(composition);
        }
        anim.addAnimatorListener(new SplashAnimListener(this, anim, pkg, cls, cls, userId));
        anim.playAnimation();
        launchApp(pkg, cls, userId);
    }

    /** The copy this screen launches, once known. */
    public void onLaunchTarget(String pkg, String cls, int userId) {
    }

    private void showApp(String pkg) {
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(pkg, 0);
            ((ImageView) findViewById(R.id.launch_icon)).setImageDrawable(app.loadIcon(pm));
            ((TextView) findViewById(R.id.launch_label)).setText(app.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.launch_label)).setText(pkg);
        }
    }

    /** The splash is over: its animation gives way to the launch. */
    public void finishSplash(String pkg, String target, int userId) {
        Log.i(TAG, "finishSplash " + pkg + ", " + target + ", " + userId);
        findViewById(R.id.splash_anim).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        HomePressHelper.unregisterHomeReceiver(this);
        super.onDestroy();
    }

    /** Launches the copy now, or once the splash ends when the launch waits for it. */
    public void launchApp(String pkg, String cls, int userId) {
        if (shouldDelayLaunch() && !splashFinished) {
            launchPending = true;
            return;
        }
        launchPending = false;
        if (HomePressHelper.hasHomePressFlag()) {
            Log.i(TAG, "home pressed during the splash: " + pkg + " is not launched");
            finish();
            return;
        }
        if (isPluginAppRunning(pkg, userId)) {
            startHotLaunch(pkg, cls, userId);
        } else {
            startColdLaunch(pkg, cls, userId);
        }
    }

    /** The splash ad, ready to show: the launch follows when it ends, or at once if none is shown. */
    public void startLaunchFlow(final String pkg, final String cls, final String target, final int userId) {
        final ViewGroup container = findViewById(R.id.ad_container);
        AdSdkManager.getInstance().sdkHelper.showSplash(new SplashAdCallback() {
            @Override
            public void showView(View view) {
                container.addView(view);
            }

            @Override
            public void onEvent(int code, Bundle data) {
                if (code == -1 && !splashFinished) {
                    container.removeAllViews();
                    endSplash(pkg, cls, target, userId);
                }
            }
        });
        if (container.getChildCount() == 0) {
            endSplash(pkg, cls, target, userId);
        }
    }

    private void endSplash(String pkg, String cls, String target, int userId) {
        splashFinished = true;
        finishSplash(pkg, target, userId);
        launchApp(pkg, cls, userId);
    }

    /** The cold-start condition holds: the copy is launched. */
    public void onColdLaunchReady(String pkg, String cls, int userId) {
        launchPluginApp(pkg, cls, userId);
    }

    /** Starts the copy's activity in a stub of a plug-in process; the screen closes when there is none. */
    public void launchPluginApp(String pkg, String cls, int userId) {
        int result = DockerPluginManager.getInstance().startPlugin(pkg, cls, userId);
        Log.i(TAG, "launchPluginApp " + pkg + "/" + cls + " user " + userId + ": " + result);
        if (result < 0) {
            BundleUtil.showToast(getString(R.string.launch_failed));
            finish();
        }
    }
}
