/*
 * Horizontal stepper whose children come from an inflated layout and are sorted by tag. Children
 * tagged "add" and "sub" become buttons that step the amount by one on each click, or repeatedly
 * while long-pressed; the "value" child shows the amount. The amount stays between minAmount and
 * 10, and each step enables or disables the buttons.
 */
package com.valtarel.fenshen.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.fenshen.R;

public class AddAndSubView extends LinearLayout implements View.OnLongClickListener, View.OnClickListener {

    public TextView valueText;
    public int amount;
    public int minAmount;

    public View addButton;
    public View subButton;

    public AddAndSubView(Context context) {
        this(context, null);
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddAndSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddAndSubView,
                defStyleAttr, 2131755738);
        a.getInt(1, 10);
        //init values
        minAmount = a.getInt(2, 1);
        int accessory = a.getResourceId(0, 0);
        if (accessory != 0) {
            inflate(context, accessory, this);
        }
        a.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children with any other tag are still added but get no listeners.
        Object tag = child.getTag();
        super.addView(child, index, params);
        if("add".equals(tag)){
            addButton = child;
        }else if("sub".equals(tag)){
            subButton = child;
        }else if("value".equals(tag)){
            valueText = (TextView) child;
            setAmount(minAmount);
            return;
        }else{
            return;
        }

        child.setOnClickListener(this);
        child.setOnLongClickListener(this);

    }

    /**
     * Accepts only minAmount to 10 inclusive and returns false otherwise; it writes to valueText,
     * so the value child must be added first.
     */
    public boolean setAmount(int amount) {
        if(amount>=minAmount && amount<=10){
            this.amount = amount;
            valueText.setText(String.valueOf(amount));
            return true;
        }
        return false;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public void onClick(View v) {
        changeAmount(v==addButton);
    }

    /**
     * Both buttons must have been added, or this throws.
     */
    public void setButtonsEnabled(boolean enableAdd, boolean enableSub) {
        addButton.setEnabled(enableAdd);
        subButton.setEnabled(enableSub);
    }

    public boolean changeAmount(boolean add) {
        int newAmount = amount;
        if (add) newAmount++;
        else newAmount--;
        // Button states follow the attempted value even when setAmount rejects it. From 10, add
        // tries 11, which disables add while the amount stays 10. Sub is disabled at
        // minAmount.
        setButtonsEnabled(newAmount < 10, newAmount > minAmount);
        return setAmount(newAmount);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true stops the normal click from firing after the long press; the runnable
        // runs on the button's message queue.
        v.post(new AutoRepeatRunnable(this, v, v==addButton));
        return true;
    }

    public static class AutoRepeatRunnable implements Runnable {
        public Boolean isAdd;
        public View view;
        public AddAndSubView owner;

        public AutoRepeatRunnable(AddAndSubView owner, View v, boolean add) {
            this.owner = owner;
            view = v;
            isAdd = add;
        }

        @Override
        public void run() {
            // Repeats every 100 ms while the button stays pressed and stops at the first refused
            // step. With minAmount 1 and amount 3, holding sub gives 2, then 1, then 0 is refused.
            if (view.isPressed() && owner.changeAmount(isAdd))
                owner.postDelayed(this, 100);
        }
    }

}
