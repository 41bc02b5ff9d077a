/*
 * Runnable that calls showAtLocation on the delegate's p with o at offset 0,0, then calls f(). If
 * l() returns true, it starts an alpha animation on o from 0 to 1 and keeps it in the delegate's
 * r; otherwise o becomes opaque and visible at once.
 */
package app.core;

import android.view.View;

import androidx.appcompat.app.AppCompatDelegateImpl;

// Shows the delegate's popup at the top and fades its view in when animation is enabled
public class PopupShowRunnable implements Runnable {
    public final AppCompatDelegateImpl delegate;

    public PopupShowRunnable(AppCompatDelegateImpl appCompatDelegateImpl) {
        this.delegate = appCompatDelegateImpl;
    }

    @Override
    public void run() {
        AppCompatDelegateImpl appCompatDelegateImpl = this.delegate;
        // 55 = Gravity.TOP | Gravity.FILL_HORIZONTAL
        appCompatDelegateImpl.p.showAtLocation(appCompatDelegateImpl.o, 55, 0, 0);
        this.delegate.f();
        if (this.delegate.l()) {
            // Alpha is zeroed before the animation starts, so o begins fully transparent.
            this.delegate.o.setAlpha(0.0f);
            AppCompatDelegateImpl appCompatDelegateImpl2 = this.delegate;
            ViewPropertyAnimation animation = ViewBoundsUtils.animate(appCompatDelegateImpl2.o);
            animation.alpha(1.0f);
            appCompatDelegateImpl2.r = animation;
            this.delegate.r.setListener(new ViewAnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    // When the animation ends, alpha is restored to 1, the listener detaches
                    // itself and r is cleared, so the delegate no longer holds the finished
                    // animation.
                    PopupShowRunnable.this.delegate.o.setAlpha(1.0f);
                    PopupShowRunnable.this.delegate.r.setListener((ViewAnimationListener) null);
                    PopupShowRunnable.this.delegate.r = null;
                }

                @Override
                public void onAnimationStart(View view) {
                    PopupShowRunnable.this.delegate.o.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        this.delegate.o.setAlpha(1.0f);
        this.delegate.o.setVisibility(View.VISIBLE);
    }
}
