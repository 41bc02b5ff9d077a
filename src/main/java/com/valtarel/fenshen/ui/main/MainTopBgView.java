/*
 * Fixed-height header background whose height is the status bar height plus a 49dp title bar and a
 * 25dp shadow band. The width is taken from the parent's spec, and the status bar height is looked
 * up once and cached for every instance.
 */
package com.valtarel.fenshen.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.core.ResourceTextUtil;

public class MainTopBgView extends View {

    /**
     * Static, so the first measured instance computes the value and later ones reuse it; -1 means
     * not yet computed.
     */
    public static int statusBarHeightCache = -1;
    public final Context context;

    public MainTopBgView(Context context) {
        super(context);
        this.context = context;
    }

    public MainTopBgView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    private int getShadowBarHeight() {
        return ResourceTextUtil.dpToPx(this.context, 25.0f);
    }

    /**
     * Reads the system status_bar_height dimension and uses 25dp instead when the lookup throws or
     * gives zero or less.
     */
    private int getStatusBarHeight() {
        if (statusBarHeightCache != -1) {
            return statusBarHeightCache;
        }
        Rect rect = new Rect();
        Context context = this.context;
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        Context context2 = getContext();
        try {
            statusBarHeightCache = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        } catch (Throwable unused) {
            statusBarHeightCache = ResourceTextUtil.dpToPx(context2, 25.0f);
        }
        // If the identifier lookup returns 0, getDimensionPixelSize throws and the catch has
        // already stored 25dp; this check covers a lookup that succeeds with a non-positive size.
        if (statusBarHeightCache <= 0) {
            statusBarHeightCache = ResourceTextUtil.dpToPx(context2, 25.0f);
        }
        return statusBarHeightCache;
    }

    private int getTitleBarHeight() {
        return ResourceTextUtil.dpToPx(this.context, 49.0f);
    }

    @Override
    public void onMeasure(int i, int i2) {
        // Height ignores the parent's height spec and is always status bar plus 49dp plus 25dp,
        // with each dp size converted by dpToPx.
        setMeasuredDimension(i, getStatusBarHeight() + getTitleBarHeight() + getShadowBarHeight());
    }
}
