/*
 * View whose measured height equals the system status bar height, so it can stand in for that
 * strip in a layout. The height is looked up once and cached in a static field that every instance
 * shares, so later measures skip the lookup.
 */
package com.valtarel.fenshen.ui.commonui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import app.core.ResourceTextUtil;

public class CommonImmersiveView extends View {

    /**
     * -1 means not yet computed; once set, the value is kept for the rest of the process.
     */
    public static int statusBarHeight = -1;
    public final Context context;

    public CommonImmersiveView(Context context) {
        super(context);
        this.context = context;
    }

    public CommonImmersiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private int getStatusBarHeight() {
        if (statusBarHeight != -1) {
            return statusBarHeight;
        }
        Rect rectangle = new Rect();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        }
        Context ctx = getContext();
        try {
            // Reads the platform's status_bar_height dimension. If the lookup throws or gives zero
            // or less, it falls back to 25 dp converted to pixels.
            int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
        } catch (Throwable t) {
            statusBarHeight = ResourceTextUtil.dpToPx(ctx, 25.0F);
        }

        if (statusBarHeight <= 0) {
            statusBarHeight = ResourceTextUtil.dpToPx(ctx, 25.0F);
        }
        return statusBarHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed to the status bar height whatever height spec the parent passes.
        setMeasuredDimension(widthMeasureSpec, getStatusBarHeight());
    }
}
