/*
 * Draws a horizontal progress bar from two inflated image views, a background track and a fill
 * whose width is set to a share of the track's width. setProgress stores the value, switches the
 * fill's visibility and resizes it. setMax should come first, because values above the current max
 * are ignored.
 */
package com.valtarel.fenshen.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtarel.fenshen.R;

public class CommonProgressBar extends LinearLayout {

    public int max = 100;
    public int progress = 0;

    public ImageView barBackground = null;
    public ImageView barFill = null;
    public final Context context;

    public CommonProgressBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        inflate(context, R.layout.common_progress_bar, this);
        barFill = (ImageView) findViewById(R.id.pbBarFill);
        barBackground = (ImageView) findViewById(R.id.pbBarBg);
        // The fill starts GONE, so nothing is drawn until a nonzero progress makes it VISIBLE.
        barFill.setVisibility(GONE);
    }

    public void setBarBgColor(int color) {
        barBackground.setBackgroundColor(color);
    }

    public void setBarColor(int color) {
        barFill.setBackgroundColor(color);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        // A value above max is dropped, leaving both the stored progress and the fill unchanged.
        if (progress > max) {
            return;
        }

        // Zero hides the fill with INVISIBLE rather than GONE, so the fill keeps its place in the
        // layout.
        if (progress == 0) {
            this.progress = 0;
            barFill.setVisibility(INVISIBLE);
        } else {
            barFill.setVisibility(VISIBLE);
            this.progress = progress;
        }

        ViewGroup.LayoutParams params = barFill.getLayoutParams();
        if (null != params) {
            params.width = getCountLength();
            barFill.setLayoutParams(params);
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Height is given in dp and scaled by display density: 4 at density 2.0 gives 8 px. That value
     * is applied to both fill and track so they stay equal.
     */
    public void setProgressBarHeight(int height) {
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams paramsFill = barFill.getLayoutParams();
        paramsFill.height = (int) (height * density);
        barFill.setLayoutParams(paramsFill);
        ViewGroup.LayoutParams paramBg = barBackground.getLayoutParams();
        paramBg.height = paramsFill.height;
        barBackground.setLayoutParams(paramBg);
    }

    private int getCountLength() {
        // A max of zero would divide by zero, so the fill then spans the whole track. Otherwise it
        // is width * progress / max in integer math, multiplied first: a 300 px track at 25 of 100
        // gives 75 px. The track width is 0 before layout, so a call before measuring yields a
        // zero-width fill.
        if (max == 0) {
            return barBackground.getWidth();
        }

        return barBackground.getWidth() * progress / max;
    }
}
