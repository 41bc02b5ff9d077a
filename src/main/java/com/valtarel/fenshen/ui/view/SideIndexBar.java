/*
 * Vertical index bar that splits its height evenly among its items, by default "@" and A to Z, and
 * draws each label centered in its slot. Touching or dragging maps the y position to a slot,
 * highlights it, shows its label in an optional hint view and reports it to the listener. Lifting
 * or cancelling clears the highlight and hides the hint. updateLayout recomputes slot height and
 * top offset, and both onSizeChanged and setItems call it.
 */
package com.valtarel.fenshen.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SideIndexBar extends View {

    public int selectedIndex = -1;  // 触摸或者点击选中的Item索引

    public TextView hintView;

    public int barWidth;   // 导航栏的宽度
    public int barHeight = 0;  // 导航栏的高度
    /**
     * The height change that onSizeChanged accepts as a new bar height; it must be set before the
     * size changes to take effect.
     */
    public int navigationBarHeight;

    public Paint selectedPaint;    // 选中时的画笔
    public Paint normalPaint;  // 默认的画笔

    public float itemHeight;  // 每一个Item的高度

    /**
     * Vertical offset that centers the slots when the bar height is not an exact multiple of the
     * item count.
     */
    public float topOffset;

    public int textSize;  // 画笔的字体大小
    public int normalColor;   // 画笔的默认颜色
    public int selectedColor; // 画笔的选中颜色

    public List<String> items = new ArrayList<>();  // 初始化的数据列表，@表示一个有意义的特殊符号
    public static final String[] INDEX_LETTERS = new String[]{"@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public OnIndexChangedListener listener;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items.addAll(Arrays.asList(INDEX_LETTERS));

        textSize = context.getResources().getDimensionPixelSize(2131165738);
        normalColor = context.getResources().getColor(2131099775);
        selectedColor = context.getResources().getColor(2131099748);

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextSize(textSize);
        normalPaint.setColor(normalColor);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(selectedColor);
    }

    /**
     * 使用自定义的列表来建立导航栏数据列表并重绘
     */
    public void setItems(List<String> items) {
        // The list is used as given, not copied. Before the first size change barHeight is 0, so
        // updateLayout returns without setting slot sizes.
        this.items = items;
        updateLayout();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = normalPaint.getFontMetrics();
        for (int i = 0; i < items.size(); i++) {
            String text = items.get(i);
            // 绘制文字的宽度
            float textWidth = normalPaint.measureText(text);
            // 计算文字x坐标
            float x = (barWidth - textWidth) / 2;
            // 文字的y坐标计算成 文字中心点在每个item的中心
            float y = itemHeight * i + ((fontMetrics.bottom - fontMetrics.top) / 2 + itemHeight / 2 - fontMetrics.bottom);
            canvas.drawText(text, x, y+topOffset, i == selectedIndex ? selectedPaint : normalPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        barWidth = getWidth();

        // Example with navigationBarHeight 120 and an old height of 1000: a new height of 880 is
        // taken as is, while a new height of 600 keeps barHeight at 1000. On the first layout oldh
        // is 0, so barHeight becomes h.
        if(Math.abs(h-oldh)==navigationBarHeight){
            barHeight = h;
        }else{
            // 高度变化不等于导航栏高度时，取较大的高度
            barHeight = Math.max(getHeight(), oldh);
        }
        updateLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick runs on every touch event, including moves.
        performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                int totalIndex = items.size();
                // The touch position is shifted by topOffset, and the index is clamped into the list
                // range.
                int index = (int) ((y - topOffset) / itemHeight);
                if (index < 0) {
                    index = 0;
                } else if (index >= totalIndex) {
                    index = totalIndex - 1;
                }
                // With an empty list the clamped index is out of range, so this check rejects it.
                // With no listener set, nothing is highlighted.
                boolean changed = listener != null && index >= 0 && index < totalIndex && index != selectedIndex;
                if (changed) {
                    selectedIndex = index;
                    if(hintView!=null) {
                        hintView.setVisibility(VISIBLE);
                        hintView.setText(items.get(index));
                    }
                    listener.onIndexChanged(items.get(index), index);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                if(hintView!=null) {
                    hintView.setVisibility(GONE);
                }
                invalidate();
                break;
        }
        // Returning true consumes the down event, so the view keeps receiving the moves and the
        // final up.
        return true;
    }

    public void setNavigationBarHeight(int navigationBarHeight) {
        this.navigationBarHeight = navigationBarHeight;
    }

    public void updateLayout(){
        int count = items.size();
        if(barHeight==0||count==0)
            return;

        // barHeight / count is integer division, so the remainder goes to topOffset: 1000 px over
        // 27 items gives itemHeight 37 and topOffset 0.5.
        itemHeight = barHeight / count;

        topOffset = (barHeight-itemHeight*count)/2f;
    }

    public interface OnIndexChangedListener {
        /**
         * 触摸后选中项变化后的回调
         */
        void onIndexChanged(String s, int index);
    }

    public SideIndexBar setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public SideIndexBar setHintView(TextView hintView) {
        this.hintView = hintView;
        return this;
    }
}
