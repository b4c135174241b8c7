/*
 * Provides a login text field with a clear icon on its right that appears while there is text and
 * empties the field when tapped. Each update keeps whatever left drawable the field already has
 * and changes only the right slot.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.hikvision.keyboards.R;

public class CustomLoginEditTextWithDel extends EditText {

	/** 按钮的图片 */
	private Drawable clearIcon;
	private Context context;

	public CustomLoginEditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// 获取删除按钮的图片
		clearIcon = context.getResources().getDrawable(R.drawable.login_del_btn);
		
		// 设置文本变化监听器
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});

		// 更新图标
		updateClearIcon();
	}

	/**
	 * 根据文本是否为空决定是否显示删除按钮
	 */
	private void updateClearIcon() {
		// Only the text length is checked here; the enabled state is applied in setEnabled.
		if (length() == 0) {
			// Index 0 of getCompoundDrawables is the left drawable, passed back so it stays in
			// place.
			setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], null, null, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], null, clearIcon, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clearIcon != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				boolean clearIconTouched = (x > getWidth()
						- getTotalPaddingRight() && x < (getWidth() - getPaddingRight()));
				int iconSize = clearIcon.getBounds().height();
				int y = (int) event.getY();
				int iconTop = (getHeight() - iconSize) / 2;
				boolean iconTouched = (y > iconTop && y < iconTop + iconSize);

				if (clearIconTouched && iconTouched) {
					setText("");
				}
			}
		}

		// The event always reaches EditText afterwards.
		return super.onTouchEvent(event);
	}

	/**
	 * Set edit text enable state in order to update the delete image resource
	 * state.
	 * 
	 * @param enabled The enabled state of this view.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Uses the new value, because isEnabled still returns the old state until super.setEnabled
		// runs.
		if (!enabled || length() <= 0) {
			setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], null, null, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], null, clearIcon, null);
		}

		super.setEnabled(enabled);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
