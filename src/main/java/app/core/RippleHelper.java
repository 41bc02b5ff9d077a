/*
 * Draws press feedback on a host view: a translucent overlay plus a circle that grows from the
 * touch point while its center drifts to the view's horizontal middle, then fades out on release.
 * onTouchEvent must receive the host's touch events, and draw must be called with its canvas; each
 * draw call advances one frame and invalidates until the fade ends. A click is deferred until the
 * fade finishes, and only when updateClickGate has set clickPending; it then goes to an enclosing
 * AdapterView listener and to the view's own performClick.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

public class RippleHelper {
    public final View hostView;
    public boolean enabled = true;

    public boolean animating;
    public float centerX, touchY, targetX, radius, maxRadius;
    public float velocityX, radiusVelocity;
    public int frameCount, pressDelay, fadeDuration;
    public float targetAlpha, alpha, alphaStep;
    public final Paint paint;
    public boolean clickPending;

    /**
     * Shared by all instances, so only one click is accepted per 200 ms window across every
     * ripple.
     */
    public static long lastClickTime;
    /**
     * Read on the first press by any instance and reused from then on.
     */
    public static int displayWidth;

    public int viewWidth, viewHeight;
    public float cornerRadius;
    public RectF bounds;

    public RippleHelper(View hostView) {
        this.hostView = hostView;
        hostView.setClickable(true);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void onTouchEvent(MotionEvent event) {
        if (!enabled) return;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press is ignored while an earlier click is still waiting for its fade to finish.
            if (clickPending) return;
            if (!hostView.isEnabled()) return;

            // The ripple starts only for touches that miss every visible clickable child.
            if (hostView instanceof ViewGroup
                    && hitTestChildren((ViewGroup) hostView, event.getX(), event.getY())) {
                return;
            }

            animating = true;
            touchY = event.getY();

            if (displayWidth == 0) {
                displayWidth = ((WindowManager) hostView.getContext()
                        .getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getWidth();
            }

            viewWidth = hostView.getWidth();
            viewHeight = hostView.getHeight();

            if (bounds == null) {
                bounds = new RectF();
            }
            bounds.set(0, 0, viewWidth, viewHeight);

            // The frame budget scales with the view's share of the display width: a 540 px view on
            // a 1080 px display gives 0.5 * 1200 = 600.
            frameCount = (int) ((float) viewWidth / displayWidth * 1200f);
            pressDelay = 200;
            fadeDuration = 200;

            centerX = event.getX();
            targetX = viewWidth >> 1;
            // The center drift per frame covers the whole distance in frameCount / 20 frames:
            // touch x 100, target 270 and 600 frames give 170 * 20 / 600 ≈ 5.67 px.
            velocityX = (targetX - centerX) * 20f / frameCount;
            radius = 0;

            // The radius reaches the farther of the top and bottom edges from the horizontal
            // center: w 540, h 100 and touch y 80 (lower half) give sqrt(270² + 80²) ≈ 281.6,
            // growing by 281.6 * 20 / 600 ≈ 9.39 px per frame.
            if (touchY >= viewHeight >> 1) {
                maxRadius = (float) Math.sqrt(Math.pow(viewWidth >> 1, 2) + Math.pow(touchY, 2));
            } else {
                maxRadius = (float) Math.sqrt(Math.pow(viewWidth >> 1, 2) + Math.pow(viewHeight - touchY, 2));
            }
            radiusVelocity = (maxRadius - radius) * 20f / frameCount;

            alpha = 0;
            targetAlpha = 0.06f;
            // Fades in by about 0.006 per frame, so the 0.06 cap is reached in roughly ten frames.
            alphaStep = 1.1999999f / fadeDuration;

            hostView.invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            // Dragging outside the view's bounds ends the press as if the finger had lifted.
            if (x < 0 || x > viewWidth || y < 0 || y > viewHeight) {
                release();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            release();
        }
    }

    /**
     * Sets clickPending, which draw needs before it performs a click; calls within 200 ms of the
     * last accepted one, from any instance, are dropped.
     */
    public void updateClickGate() {
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) > 200) {
            lastClickTime = currentTime;
            clickPending = true;
        }
    }

    public final void release() {
        if (!animating) return;
        // Runs only once per press: the first call makes alphaStep negative, so later ACTION_MOVE
        // or ACTION_UP calls change nothing.
        if (alphaStep > 0) {
            alpha = 0.06f;
            alphaStep = -alphaStep;
            targetAlpha = 0;
            // Speeds grow by frameCount / pressDelay, e.g. 600 / 200 = 3, so the remaining spread
            // finishes quickly during the fade.
            velocityX = velocityX * frameCount / pressDelay;
            radiusVelocity = radiusVelocity * frameCount / pressDelay;
        }
    }

    /**
     * Checks whether (x, y), given in parent coordinates, lies strictly inside a visible clickable
     * leaf view; nested groups are entered with the point shifted into their own coordinates, and
     * points on an edge count as outside.
     */
    public final boolean hitTestChildren(ViewGroup parent, float x, float y) {
        int childCount = parent.getChildCount();
        if (childCount <= 0) return false;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof ViewGroup) {
                if (x < child.getRight() && x > child.getLeft()
                        && y < child.getBottom() && y > child.getTop()) {
                    if (hitTestChildren((ViewGroup) child, x - child.getLeft(), y - child.getTop()))
                        return true;
                }
            } else if (child.isClickable()) {
                if (x < child.getRight() && x > child.getLeft()
                        && y < child.getBottom() && y > child.getTop())
                    return true;
            }
        }
        return false;
    }

    public void draw(Canvas canvas) {
        if (!animating || !enabled) return;

        canvas.save();
        int scrollX = hostView.getScrollX();
        int scrollY = hostView.getScrollY();
        // Offsets by the scroll position so the effect stays over the visible area of a scrolled
        // view.
        if (scrollX != 0 || scrollY != 0) {
            canvas.translate(scrollX, scrollY);
        }

        // Color 0 plus the alpha from the current fade level gives translucent black; alpha 0.06
        // gives 255 * 0.06 ≈ 15.
        paint.setColor(0);
        paint.setAlpha((int) (255 * alpha));

        if (cornerRadius == 0)
            canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        else
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        alpha += alphaStep;
        // On the release fade, reaching zero ends the animation and, if a click was gated in,
        // posts it to run after this frame; the flag is cleared at once so a new press can start.
        if (alphaStep < 0) {
            if (alpha < targetAlpha) {
                alpha = targetAlpha;
                animating = false;
                if (clickPending) {
                    hostView.post(new Runnable() {
                        @Override
                        public void run() {
                            performAdapterClick();
                            hostView.performClick();
                        }
                    });
                    clickPending = false;
                }
            }
        } else {
            if (alpha > targetAlpha) {
                alpha = targetAlpha;
            }
        }

        // While the finger is down, the circle keeps a fixed alpha of 15 instead of the rising
        // overlay level.
        if (targetAlpha == 0.06f) paint.setAlpha(15);

        // On a rounded view, once the circle nears full size the rounded rect replaces it so the
        // fill stays inside the corners.
        if (cornerRadius == 0 || radius < maxRadius - cornerRadius)
            canvas.drawCircle(centerX, touchY, radius, paint);
        else
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        centerX += velocityX;
        if (velocityX < 0) {
            if (centerX < targetX) centerX = targetX;
        } else {
            if (centerX > targetX) centerX = targetX;
        }

        radius += radiusVelocity;
        if (radius > maxRadius) radius = maxRadius;

        canvas.restore();
        // Requesting another frame keeps the animation going; once animating is false, the next
        // draw returns early and the loop stops.
        hostView.invalidate();
    }

    // Forwards the click to an enclosing AdapterView's item listener, searching up to three parents.
    public final void performAdapterClick() {
        try {
            View v = (View) hostView.getParent();
            // Casting each parent to View throws once the chain reaches a parent that is not a
            // View; the catch then ends the search with no click forwarded.
            for (int i = 3; i > 0 && v != null; i--, v = (View) v.getParent()) {
                if (v instanceof AdapterView) {
                    AdapterView adapterView = (AdapterView) v;
                    // The position comes from the AdapterView itself and the item id from that
                    // position, matching the listener's arguments.
                    int p = adapterView.getPositionForView(hostView);
                    AdapterView.OnItemClickListener listener = adapterView.getOnItemClickListener();
                    if (listener != null)
                        listener.onItemClick(adapterView, hostView, p, adapterView.getItemIdAtPosition(p));
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
