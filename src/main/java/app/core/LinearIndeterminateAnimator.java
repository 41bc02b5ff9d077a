/*
 * Drives an indeterminate linear progress bar with one ObjectAnimator. The animator moves
 * animationFraction from 0 to 1 over 333 ms, repeating forever. On each frame the property setter
 * recomputes boundaries in the shared segments array as 0, a, a, b, b, 1. It shifts the colors
 * array when a restart is pending and then invalidates the drawable. start must run before any
 * frame, because it creates the animator and calls reset, which fills colors and sets
 * restartPending.
 */
package app.core;

import android.animation.ObjectAnimator;
import android.util.Property;

import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

import java.util.Arrays;

public final class LinearIndeterminateAnimator extends IndicatorAnimatorDelegate<ObjectAnimator> {
    public static final Property<LinearIndeterminateAnimator, Float> ANIMATION_FRACTION_PROPERTY = new Property<LinearIndeterminateAnimator, Float>(Float.class, "animationFraction") {
        @Override
        public Float get(LinearIndeterminateAnimator linearIndeterminateAnimator) {
            return Float.valueOf(linearIndeterminateAnimator.animationFraction);
        }

        @Override
        public void set(LinearIndeterminateAnimator object, Float value) {
            object.animationFraction = value.floatValue();
            LinearIndeterminateAnimator animator = object;
            // Converts the fraction into elapsed milliseconds within one 333 ms cycle, e.g. 0.5
            // gives 166.
            int currentSegementIndex = (int) (animator.animationFraction * 333.0f);
            animator.segments[0] = 0.0f;
            int i = 1;
            int segmentCount = 667;
            float interpolatedTime = animator.getFractionInRange(currentSegementIndex, 0, segmentCount);
            float interpolation = animator.interpolator.getInterpolation(interpolatedTime);
            float[] fArr = animator.segments;
            fArr[2] = interpolation;
            fArr[1] = interpolation;
            // 0.49925038 equals 333/667, so the second boundary trails the first by half of the
            // 667 span passed above.
            interpolation = animator.interpolator.getInterpolation(interpolatedTime + 0.49925038f);
            fArr = animator.segments;
            fArr[4] = interpolation;
            fArr[3] = interpolation;
            fArr[5] = 1.0f;
            // The color shift waits until the second boundary is below 1. The colors then move
            // down one slot and slot 0 takes the spec color at colorIndex, with the drawable's
            // alpha applied.
            if (animator.restartPending && animator.segments[3] < 1.0f) {
                int[] iArr = animator.colors;
                iArr[2] = iArr[i];
                iArr[i] = iArr[0];
                iArr[0] = AdFunctionManager.applyAlpha(animator.spec.indicatorColors[animator.colorIndex], animator.drawable.totalAlpha);
                animator.restartPending = false;
            }
            animator.drawable.invalidateSelf();
        }
    };
    public ObjectAnimator animator;
    public float animationFraction;
    public EasingInterpolator interpolator;
    public int colorIndex = 1;
    public boolean restartPending;
    public final IndicatorSpec spec;

    public LinearIndeterminateAnimator(LinearProgressIndicatorSpec linearSpec) {
        super(3);
        this.spec = linearSpec;
        this.interpolator = new EasingInterpolator();
    }

    @Override
    public void cancel() {
        ObjectAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void registerCallback(AnimatableCompat.AnimationCallback adCallback) {
    }

    @Override
    public void unregisterCallback() {
    }

    @Override
    public void restart() {
        reset();
    }

    /**
     * Puts every color back to the spec's first indicator color and resets colorIndex to 1, so the
     * next color shift in the setter starts from index 1.
     */
    public void reset() {
        this.restartPending = true;
        this.colorIndex = 1;
        Arrays.fill(this.colors, AdFunctionManager.applyAlpha(this.spec.indicatorColors[0], this.drawable.totalAlpha));
    }

    @Override
    public void start() {
        // The animator is built only once; later starts reuse it and just reset the colors.
        if (this.animator == null) {
            this.animator = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION_PROPERTY, new float[]{0.0f, 1.0f});
            this.animator.setDuration(333L);
            // A null interpolator gives linear timing, so the fraction grows evenly with time and
            // easing comes only from EasingInterpolator in the setter.
            this.animator.setInterpolator(null);
            // -1 is ValueAnimator.INFINITE.
            this.animator.setRepeatCount(-1);
            this.animator.addListener(new RepeatListener(this));
        }
        reset();
        this.animator.start();
    }
}
