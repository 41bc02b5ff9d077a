/*
 * Image view that draws a fixed bitmap resource over its normal image, scaled into a band across
 * the bottom of the view. Each constructor decodes the bitmap once, and the target rectangle is
 * cached until the view's size changes.
 */
package com.valtarel.fenshen.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 在图片底部按比例绘制一个标记图标
 */

public class AppImageView extends AppCompatImageView {

    public Bitmap bitmap;
    public Rect srcRect;
    public Rect dstRect;

    public AppImageView(Context context) {
        super(context);
        loadBitmap();
    }

    public AppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }

    public AppImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmap();
    }

    private Rect getDstRect(){
        // The rectangle is computed from the current size and recomputed when the size changes.
        // For a 96x96 view: left 13, top 78, right 83, bottom 96, a band along the
        // bottom with equal side margins.
        if(dstRect==null || dstRect.left+dstRect.right!=getWidth() || dstRect.bottom!=getHeight()){
            int left = (int) (getWidth()*0.1458f);
            int top = (int) (getHeight()*0.8125f);
            int right = getWidth() - left;
            int bottom = getHeight();
            dstRect = new Rect(left, top, right, bottom);
        }
        return dstRect;
    }

    public final void loadBitmap(){
        bitmap = BitmapFactory.decodeResource(getResources(), 2131558479);
        // The source rectangle is the whole bitmap, so drawBitmap scales all of it into the
        // destination.
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing after super puts the mark on top of the image.
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, srcRect, getDstRect(), null);
    }
}
