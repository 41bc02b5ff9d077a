/*
 * Decides what follows a splash animation when it ends, using the launch values fixed at
 * construction. When the animation starts, it passes a null bitmap for the animation's image_0
 * asset. When it ends, either of two cases marks the activity finished, runs finishSplash, and
 * calls launchApp only if a launch is pending: MemberManager allows payment, or payment is not
 * allowed and config switch 1 is off. In the remaining case, startLaunchFlow takes over.
 */
package app.core;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.util.Log;

import com.airbnb.lottie.LottieAnimationView;
import com.valtarel.fenshen.ui.splash.PluginAppLaunchBaseActivity;

public class SplashAnimListener implements Animator.AnimatorListener {
    public final PluginAppLaunchBaseActivity activity;
    public final LottieAnimationView animView;
    public final String componentName;
    public final int launchFlags;
    public final String launchTarget;
    public final String packageName;

    public SplashAnimListener(PluginAppLaunchBaseActivity activity,
                              LottieAnimationView animView, String packageName, String componentName,
                              String launchTarget, int launchFlags) {
        this.activity = activity;
        this.animView = animView;
        this.packageName = packageName;
        this.componentName = componentName;
        this.launchTarget = launchTarget;
        this.launchFlags = launchFlags;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        this.animView.updateBitmap("image_0", (Bitmap) null);
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        boolean payAllowed;
        MemberManager mManager = (MemberManager) MemberManager.getInstance();
        payAllowed = mManager.isPayAllowed();
        Log.i(PluginAppLaunchBaseActivity.TAG, "onAnimationEnd1 " + payAllowed + ", " + this.activity.launchPending);
        // finishSplash receives the launch target, while launchApp receives the component name;
        // both share the package and flags.
        if (payAllowed) {
            this.activity.splashFinished = true;
            this.activity.finishSplash(this.packageName, this.launchTarget, this.launchFlags);
            if (this.activity.launchPending) {
                this.activity.launchApp(this.packageName, this.componentName, this.launchFlags);
            }
            return;
        }
        // Reached only when payment is not allowed; switch 1 then chooses between the launch flow
        // and the same finish steps as above.
        boolean enabled = AdSdkManager.getInstance().isFeatureEnabled(1);
        Log.i(PluginAppLaunchBaseActivity.TAG, "onAnimationEnd1 x " + enabled);
        if (enabled) {
            // This branch does not set splashFinished.
            this.activity.startLaunchFlow(this.packageName, this.componentName, this.launchTarget,
                    this.launchFlags);
        } else {
            this.activity.splashFinished = true;
            this.activity.finishSplash(this.packageName, this.launchTarget, this.launchFlags);
            if (this.activity.launchPending) {
                this.activity.launchApp(this.packageName, this.componentName, this.launchFlags);
            }
        }
    }
}
