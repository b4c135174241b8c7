/*
 * A FrameLayout with no added behaviour, whose single two-argument constructor is the one used
 * when inflating it from an XML layout.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 进度条 容器 {@link FrameLayout}
 */

public class ProgressContainerFrameLayout extends FrameLayout {
    public ProgressContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
