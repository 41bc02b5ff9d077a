/*
 * Supplies the background and elevation behaviour of a FloatingActionButton. It relies on the
 * view's own elevation and translationZ and on a platform RippleDrawable, so the compat shadow
 * hooks are empty and compat padding is off. initializeBackgroundDrawable builds the shape
 * drawable, an optional border layer and a ripple wrapper, and stores them in inherited fields
 * that setRippleColor later reuses. setElevations installs per-state animators on the view.
 * Padding depends on shouldShowShadow and shouldExpandBounds.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegateImpl;

import com.google.android.material.R$color;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionButtonLollipop extends FabImpl {
    public FloatingActionButtonLollipop(FloatingActionButton button, ShadowConfig shadowConfig) {
        super(button, shadowConfig);
    }

    @Override
    public void onCompatShadowRelease() {
    }

    @Override
    public void onCompatShadowUpdate() {
    }

    @Override
    public void initializeBackgroundDrawable(ColorStateList backgroundTint, PorterDuff.Mode tintMode, ColorStateList rippleColor, int borderWidth) {
        // The shape drawable is created first because the tint and the ripple content are both
        // built on it.
        this.shapeDrawable = this.createBorderDrawable();
        this.shapeDrawable.setTintList(backgroundTint);
        if (tintMode != null) {
            this.shapeDrawable.setTintMode(tintMode);
        }

        this.shapeDrawable.a(this.view.getContext());
        Drawable content;
        // With a positive border width, the border becomes layer 0, so LayerDrawable draws it
        // beneath the shape.
        if (borderWidth > 0) {
            Context context = this.view.getContext();
            ShapeState state = this.shapeState;
            AppCompatDelegateImpl.e.a(state);
            StrokeDrawable stroke = new StrokeDrawable(state);
            int topOuterColor = ColorResources.getColor(context, R$color.design_fab_stroke_top_outer_color);
            int topInnerColor = ColorResources.getColor(context, R$color.design_fab_stroke_top_inner_color);
            int endInnerColor = ColorResources.getColor(context, R$color.design_fab_stroke_end_inner_color);
            int endOuterColor = ColorResources.getColor(context, R$color.design_fab_stroke_end_outer_color);
            stroke.topOuterStrokeColor = topOuterColor;
            stroke.topInnerStrokeColor = topInnerColor;
            stroke.endInnerStrokeColor = endInnerColor;
            stroke.endOuterStrokeColor = endOuterColor;
            float width = borderWidth;
            // Only a changed width updates the paint and invalidates the drawable; the paint width
            // is 1.3333 times the border width, so a width of 3 gives about 4.0.
            if (stroke.strokeWidth != width) {
                stroke.strokeWidth = width;
                stroke.paint.setStrokeWidth(width * 1.3333F);
                stroke.dirty = true;
                stroke.invalidateSelf();
            }
            // The border is tinted with the same tint list as the background.
            stroke.setStrokeTint(backgroundTint);
            this.strokeDrawable = stroke;

            StrokeDrawable border = this.strokeDrawable;
            AppCompatDelegateImpl.e.a((Object) border);
            MaterialShapeDrawable shape = this.shapeDrawable;
            AppCompatDelegateImpl.e.a((Object) shape);
            Drawable[] layers = new Drawable[]{border, shape};
            content = new LayerDrawable(layers);
        } else {
            // Without a border the stroke drawable is cleared, so the field matches the current
            // configuration.
            this.strokeDrawable = null;
            content = this.shapeDrawable;
        }

        // The ripple has no mask layer, so it is masked against the content it wraps.
        ColorStateList rippleList = RippleColors.toRippleColor(rippleColor);
        this.rippleDrawable = new RippleDrawable(rippleList, content, null);
        this.backgroundDrawable = this.rippleDrawable;
    }

    @Override
    public boolean isCompatPaddingEnabled() {
        return false;
    }

    @Override
    public void onAnimationsChanged() {
        this.updatePadding();
    }

    @Override
    public boolean shouldShowShadow() {
        FloatingActionButton.b delegate = (FloatingActionButton.b) this.displayListener;
        return delegate.this$0.l || !this.shouldExpandBounds();
    }

    public MaterialShapeDrawable createBorderDrawable() {
        ShapeState state = this.shapeState;
        AppCompatDelegateImpl.e.a(state);
        return new FloatingActionButtonLollipop.StatefulBorderDrawable(state);
    }

    @Override
    public void setRippleColor(ColorStateList rippleColor) {
        // Only a RippleDrawable can take the new color directly; any other background defers to
        // the superclass.
        Drawable ripple = this.rippleDrawable;
        if (ripple instanceof RippleDrawable) {
            ((RippleDrawable) ripple).setColor(RippleColors.toRippleColor(rippleColor));
        } else {
            super.setRippleColor(rippleColor);
        }
    }

    @Override
    public void setElevations(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        int sdkInt = Build.VERSION.SDK_INT;
        StateListAnimator stateListAnimator = new StateListAnimator();
        // Pressed, focused and hovered states set elevation instantly and move translationZ to the
        // matching lift over 100 ms.
        stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, this.createElevationAnimator(elevation, pressedTranslationZ));
        stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
        stateListAnimator.addState(HOVERED_ENABLED_STATE_SET, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(this.view, "elevation", new float[]{elevation}).setDuration(0L));
        // On API 24 and below an extra 100 ms step animates translationZ to its current value
        // before the drop to zero.
        if (Build.VERSION.SDK_INT <= 24) {
            FloatingActionButton view = this.view;
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[]{view.getTranslationZ()}).setDuration(100L));
        }

        animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{0.0F}).setDuration(100L));
        set.playSequentially(animators.toArray(new Animator[0]));
        set.setInterpolator(ANIMATION_INTERPOLATOR);
        // The same set serves the enabled and animation states; StateListAnimator uses the first
        // matching entry, so the more specific states added above win.
        stateListAnimator.addState(ENABLED_STATE_SET, set);
        stateListAnimator.addState(ANIMATION_STATE_SET, set);
        // Matches any state not caught above and gives zero elevation and translationZ.
        stateListAnimator.addState(EMPTY_STATE_SET, this.createElevationAnimator(0.0F, 0.0F));
        this.view.setStateListAnimator(stateListAnimator);
        // Padding is recomputed only when a shadow is shown.
        if (this.shouldShowShadow()) {
            this.updatePadding();
        }
    }

    /**
     * Elevation jumps at once (0 ms) while translationZ animates over 100 ms, and both start
     * together.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this.view, "elevation", new float[]{elevation}).setDuration(0L))
                .with(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{translationZ}).setDuration(100L));
        set.setInterpolator(ANIMATION_INTERPOLATOR);
        return set;
    }

    @Override
    public float getElevation() {
        return this.view.getElevation();
    }

    @Override
    public void onStateChanged(int[] state) {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    @Override
    public void getPadding(Rect rect) {
        FloatingActionButton.b delegate = (FloatingActionButton.b) this.displayListener;
        if (delegate.this$0.l) {
            super.getPadding(rect);
        } else if (!this.shouldExpandBounds()) {
            // Centers the button inside the minimum touch target; a 48 target and 41 button give
            // (48-41)/2 = 3 on each side after integer division.
            int inset = (this.minTouchTargetSize - this.view.getSizeDimension()) / 2;
            rect.set(inset, inset, inset, inset);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    /**
     * Reports itself as stateful so that drawable state changes are delivered to it.
     */
    public static class StatefulBorderDrawable extends MaterialShapeDrawable {
        public StatefulBorderDrawable(ShapeState state) {
            super(state);
        }

        @Override
        public boolean isStateful() {
            return true;
        }
    }
}
