/*
 * Works out how far and how long to move a target view. On each axis whose check on c passes, the
 * view's span including its margins is compared with a box read from c, so that one edge lines up
 * with the box or the view just fits inside it. The two axis offsets are joined into one
 * straight-line distance, and the duration comes from screen density through a per-pixel scale
 * that is computed on first use and then cached.
 */
package app.core;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

public class CenterSmoothScroller extends RecyclerView.w {

    /**
     * Divided by densityDpi this gives milliseconds per pixel, for example 25 / 480 ≈ 0.052 at 480
     * dpi.
     */
    private final float MILLISECONDS_PER_INCH = 25f;

    public PointF targetVector;

    public final LinearInterpolator linearInterpolator;
    public final DecelerateInterpolator decelerateInterpolator;
    public final DisplayMetrics displayMetrics;

    public boolean scaleComputed;
    public float pixelScale;

    public CenterSmoothScroller(Context context) {
        linearInterpolator = new LinearInterpolator();
        decelerateInterpolator = new DecelerateInterpolator();
        scaleComputed = false;
        lastSnapPref = 0;
        lastOffset = 0;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return MILLISECONDS_PER_INCH / (float)displayMetrics.densityDpi;
    }

    /**
     * The result rounds up, so any nonzero distance lasts at least 1 ms. The scale comes from the
     * metrics captured in the constructor and is computed only on the first call.
     */
    public int calculateTimeForDistance(int dx) {
        dx = Math.abs(dx);
        if(!scaleComputed) {
            pixelScale = calculateSpeedPerPixel(displayMetrics);
            scaleComputed = true;
        }
        return (int)Math.ceil((float)dx * pixelScale);
    }

    public int lastSnapPref;
    public int lastOffset;

    @Override
    public void a(View targetView, RecyclerView.x state, a action) {
        int dx = 0;
        int dxDirection = 0;
        if(targetVector != null && targetVector.x != 0.0F) {
            // A positive sign selects 1 (match end edges) and a negative sign selects -1 (match
            // start edges). Zero or no targetVector selects 0 (smallest move), so calculateDtToFit
            // never throws from here.
            dxDirection = targetVector.x > 0.0F ? 1 : -1;
        }
        if(c != null && c.a()) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)targetView.getLayoutParams();
            int left = c.f(targetView) - layoutParams.leftMargin;
            int right = c.i(targetView) + layoutParams.rightMargin;
            int start = c.o();
            int end = c.s() - c.p();
            dx = calculateDtToFit(left, right, start, end, dxDirection);
        }

        int dy = 0;
        int dyDirection = 0;
        if(targetVector != null && targetVector.y != 0.0F) {
            dyDirection = targetVector.y > 0.0F ? 1 : -1;
        }
        if(c != null && c.b()) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)targetView.getLayoutParams();
            int top = c.j(targetView) - layoutParams.topMargin;
            int bottom = c.e(targetView) + layoutParams.bottomMargin;
            int start = c.q();
            int end = c.h() - c.n();
            dy = calculateDtToFit(top, bottom, start, end, dyDirection);
        }

        // Example at 480 dpi with dx 600 and dy 800: the distance is 1000, time is ceil(52.08) =
        // 53, then ceil(53 / 0.3356) = 158 ms.
        int distance = (int)Math.sqrt(dx * dx + dy * dy);
        int time = calculateTimeForDistance(distance);
        time = (int)Math.ceil(time / 0.3356);
        // A view that already fits gives zero time, and then action is not called.
        if(time > 0) {
            action.a(-dx, -dy, time, decelerateInterpolator);
        }
    }

    /**
     * Example for preference 0 with a box of 0..1000: a child at -200..100 returns 200, one at
     * 1100..1300 returns -300, and one at 100..400 returns 0.
     */
    public int calculateDtToFit(int childStart, int childEnd, int boxStart, int boxEnd, int snapPreference) {
        switch(snapPreference) {
            case -1:
                return boxStart - childStart;

            case 0:
                int dtStart = boxStart - childStart;
                if(dtStart > 0) {
                    return dtStart;
                }

                int dtEnd = boxEnd - childEnd;
                if(dtEnd < 0) {
                    return dtEnd;
                }

                return 0;

            case 1:
                return boxEnd - childEnd;
        }
        throw new IllegalArgumentException("snap preference should be one of the constants defined in SmoothScroller, starting with SNAP_");
    }
}
