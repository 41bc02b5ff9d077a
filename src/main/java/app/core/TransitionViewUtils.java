/*
 * Gives transition code access to view bounds, clip bounds, overlays, ghost views and a
 * translation alpha that works across SDK levels. The static block picks one implementation by SDK
 * level at class load. The Property objects let animators drive clip bounds and alpha by name, and
 * each one delegates to the helpers here.
 */
package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.annotation.NonNull;

public class TransitionViewUtils {

    /**
     * Assigned once in the static block: ApiQAlphaImpl on SDK 29 and above, LegacyAlphaImpl below.
     */
    public static ViewTransformImpl impl;

    /**
     * Wraps clip bounds so animators can read and write them, passing both directions to
     * ViewBoundsUtils.
     */
    public static final Property<View, Rect> CLIP_BOUNDS = new Property<View, Rect>(Rect.class,
            "clipBounds") {
        @Override
        public Rect get(View view) {
            return ViewBoundsUtils.getClipBounds(view);
        }

        @Override
        public void set(View view, Rect clipBounds) {
            ViewBoundsUtils.setClipBounds(view, clipBounds);
        }
    };

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    /**
     * Each call wraps the view in a new holder; nothing is cached between calls.
     */
    public static ViewOverlayHolder getOverlay(@NonNull View view) {
        return new DefaultViewOverlayHolder(view);
    }

    /**
     * This field is created before the static block assigns impl, which is safe because get and
     * set read impl only when an animator calls them.
     */
    public static final Property<View, Float> TRANSLATION_ALPHA = new Property<View, Float>(Float.class,
            "translationAlpha") {
        @Override
        public Float get(View view) {
            return TransitionViewUtils.getTranslationAlpha(view);
        }

        @Override
        public void set(View view, Float alpha) {
            impl.setTranslationAlpha(view, alpha);
        }
    };

    public static float getTranslationAlpha(@NonNull View view) {
        return impl.getTranslationAlpha(view);
    }

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new ApiQAlphaImpl();
        } else {
            impl = new LegacyAlphaImpl();
        }
    }

    /**
     * Like getOverlay, each call returns a new holder for the view.
     */
    public static GhostViewHolder getGhostView(@NonNull View view) {
        return new DefaultGhostViewHolder(view);
    }

}
