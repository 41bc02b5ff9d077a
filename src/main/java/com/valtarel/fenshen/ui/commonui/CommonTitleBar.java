/*
 * Title bar inflated from a layout holding a back icon, a title and right-hand text. The
 * constructor reads the title from the XML attributes and sets a white vertical layout. When the
 * context is an Activity, it also makes the back icon finish that Activity. Callers can later
 * replace that handler with setOnBackClickListener and change the title text or color.
 */
package com.valtarel.fenshen.ui.commonui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.fenshen.R;

import app.core.ResourceTextUtil;

public class CommonTitleBar extends LinearLayout {

    public TextView titleView;
    public ImageView backView;

    public TextView rightTextView;
    public String title;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The title comes from the XML attributes; an empty or missing value leaves the layout's
        // own title text in place.
        title = ResourceTextUtil.resolveTextAttribute(context, attrs);
        final Context ctx = getContext();
        inflate(ctx, R.layout.commonui_toolbar, this);
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        backView = (ImageView) findViewById(R.id.title_bar_back);
        rightTextView = (TextView) findViewById(R.id.title_bar_right_text);
        // The default back action is installed only when the context is itself an Activity; a
        // wrapping context such as a ContextThemeWrapper gets none.
        if (ctx instanceof Activity) {
            setOnBackClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) ctx).finish();
                }
            });
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getBackView() {
        return backView;
    }

    public void setBackImgResource(int resource) {
        backView.setImageResource(resource);
    }

    /**
     * Replaces the default finish handler, since a view keeps a single click listener.
     */
    public void setOnBackClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void hideImmersiveView() {
        // Hides a descendant tagged common_immersive_tag with GONE so it takes no space; it does
        // nothing if no such view exists.
        View view = findViewWithTag("common_immersive_tag");
        if (view != null) {
            view.setVisibility(GONE);
        }
    }
}
