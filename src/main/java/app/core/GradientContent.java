/*
 * Sets a linear or radial gradient shader on the paint that BaseContent draws with, using the
 * width, dash, cap and join settings passed up from the shape. Color stops and start and end
 * points come from keyframe animators, which the constructor subscribes to and adds to the layer
 * so layer progress advances them. draw builds a shader from their current values and stores it in
 * one of two caches keyed by cacheKey, so repeated progress values reuse a shader. resolveColors
 * lets a GRADIENT_COLOR value callback override the stop colors, and addValueCallback installs or
 * removes that override.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public class GradientContent extends BaseContent {
    public final int cacheSteps;
    public final String name;
    public final boolean hidden;
    public final GradientKind gradientType;
    public final LongKeyCache<LinearGradient> linearCache = new LongKeyCache(10);
    public final LongKeyCache<RadialGradient> radialCache = new LongKeyCache(10);
    public final RectF bounds = new RectF();
    public final KeyframeAnimator<GradientStops, GradientStops> colorStops;
    public final KeyframeAnimator<PointF, PointF> startPoint;
    public final KeyframeAnimator<PointF, PointF> endPoint;
    public ValueCallbackAnimation colorAnimation;

    public GradientContent(final AnimatedDrawable lottieDrawable, final AnimationLayer layer, final GradientShape gradientFill) {
        super(lottieDrawable, layer, gradientFill.opacity.createAnimation(),
                gradientFill.width.createAnimation(),
                gradientFill.dashes,
                gradientFill.cap,
                gradientFill.join,
                gradientFill.dashOffset,
                gradientFill.miterLimit);
        this.name = gradientFill.name;
        this.gradientType = gradientFill.gradientType;
        this.hidden = gradientFill.hidden;
        // Scale divided by 32 and truncated: scale 64 gives 2 steps, and any scale below 32 gives
        // 0, so every key is 17 and one shader per type is reused.
        cacheSteps = (int) (lottieDrawable.scale.getValue() / 32.0f);
        colorStops = gradientFill.colorStops.createAnimation();
        colorStops.listeners.add(this);
        layer.addAnimation(colorStops);

        startPoint = gradientFill.startPoint.createAnimation();
        startPoint.listeners.add(this);
        layer.addAnimation(startPoint);
        endPoint = gradientFill.endPoint.createAnimation();
        endPoint.listeners.add(this);
        layer.addAnimation(endPoint);
    }

    @Override
    public void draw(Canvas c, Matrix pm, int al) {
        if (hidden) {
            return;
        }
        computeBounds(bounds, pm, false);
        Shader s;
        if (gradientType == GradientKind.LINEAR) {
            // The key comes from quantized progress, not from the points or colors, so progress
            // values that round to the same steps share a shader.
            int color = cacheKey();
            s = linearCache.get(color);
            if (s == null) {
                PointF s2 = startPoint.getValue();
                PointF e2 = endPoint.getValue();
                GradientStops cs = colorStops.getValue();
                int[] co = resolveColors(cs.colors);
                float[] ps = cs.positions;

                s = new LinearGradient(s2.x, s2.y, e2.x, e2.y, co, ps, Shader.TileMode.CLAMP);
                linearCache.put(color, (LinearGradient) s);
            }
        } else {
            int color = cacheKey();
            s = radialCache.get(color);
            if (s == null) {
                PointF s2 = startPoint.getValue();
                PointF e2 = endPoint.getValue();
                float sx = s2.x;
                float sy = s2.y;

                // The radius is the distance from start to end, so start (0,0) and end (3,4) give
                // a radius of 5.
                float sr = (float) Math.hypot((e2.x - sx), (e2.y - sy));

                GradientStops cs = colorStops.getValue();
                int[] co = resolveColors(cs.colors);
                float[] ps = cs.positions;

                s = new RadialGradient(sx, sy, sr, co, ps, Shader.TileMode.CLAMP);
                radialCache.put(color, (RadialGradient) s);
            }
        }
        // The matrix is applied on every draw, so a cached shader still follows the current parent
        // transform.
        s.setLocalMatrix(pm);
        paint.setShader(s);
        super.draw(c, pm, al);
    }

    /**
     * Rounds each progress to the step grid and multiplies nonzero steps into the hash; zeros are
     * skipped so the product never collapses to 0. With 2 steps and all progress 0.5, each step is
     * 1 and the key is 17*31*31*31 = 506447; with all progress 0 the key is 17.
     */
    public final int cacheKey() {
        int s = Math.round(startPoint.progress * cacheSteps);
        int e = Math.round(endPoint.progress * cacheSteps);
        int c = Math.round(colorStops.progress * cacheSteps);
        int hash = 17;
        if (s != 0) {
            hash = hash * 31 * s;
        }
        if (e != 0) {
            hash = hash * 31 * e;
        }
        if (c != 0) {
            hash = hash * 31 * c;
        }
        return hash;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the colors, and colorAnimation copied colors if not null.
     */
    public final int[] resolveColors(int[] colors) {
        if (colorAnimation != null) {
            Integer[] animationColors = (Integer[]) colorAnimation.getValue();
            // On equal lengths the override values are written into the caller's array in place,
            // which here is the keyframe's stop array; otherwise a new array sized to the override
            // is returned.
            if (colors.length == animationColors.length) {
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = animationColors[i];
                }
            } else {
                colors = new int[animationColors.length];
                for (int i = 0; i < animationColors.length; i++) {
                    colors[i] = animationColors[i];
                }
            }
        }

        return colors;
    }

    @Override
    public <T> void addValueCallback(T property, PropertyValueCallback<T> callback) {
        super.addValueCallback(property, callback);
        if (property == AnimationProperties.GRADIENT_COLOR) {
            if (colorAnimation != null) {
                layer.animations.remove(colorAnimation);
            }
            if (callback == null) {
                colorAnimation = null;
            } else {
                colorAnimation = new ValueCallbackAnimation<>(callback, null);
                colorAnimation.listeners.add(this);
                layer.addAnimation(colorAnimation);
            }
        }
    }
}
