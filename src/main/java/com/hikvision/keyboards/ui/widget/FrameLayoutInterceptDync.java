/*
 * A FrameLayout whose onInterceptTouchEvent takes every touch event for itself while the intercept
 * flag is set, so its children get none of them; when the flag is clear, the default FrameLayout
 * interception decides.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 可拦截子View触摸事件的FrameLayout
 */

public class FrameLayoutInterceptDync extends FrameLayout {

    private boolean intercept;

    public FrameLayoutInterceptDync(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(intercept){
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
