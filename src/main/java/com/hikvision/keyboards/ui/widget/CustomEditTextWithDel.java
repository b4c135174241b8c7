/*
 * Provides a text field with a clear icon on its right edge and a ruled-line background. A text
 * watcher shows the icon only while the field has text and is enabled, and setEnabled applies the
 * same rule for the new state. A tap released over the icon empties the text. onDraw then draws
 * horizontal lines from the bottom up, one per line height, in the configurable colour and width.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import app.util.EditTextUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;

public class CustomEditTextWithDel extends EditText {

	/** 按钮的图片 */
	private Drawable clearIcon;
	private Context context;
	/**
	 * Stroke width of the ruled lines, 2.0 by default. The setters change colour and width but do
	 * not redraw the view.
	 */
	private float lineWidth;
	private int lineColor;

	public CustomEditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		lineColor = CustomApplication.getInstance().getResources()
				.getColor(R.color.edit_text_bottom);
		lineWidth = 2.0f;
	}

	private void init() {
		// 获取删除按钮的图片
		clearIcon = context.getResources().getDrawable(R.drawable.empty_btn);

		EditTextUtils.applyInputFilter(this);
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
		// A disabled field hides the icon even when it holds text.
		if (length() == 0 || !isEnabled()) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clearIcon != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				// The x range spans the area between the view padding and the total padding, where
				// the right compound drawable sits. When no icon is shown, the two paddings are
				// equal and the range is empty.
				boolean clearIconTouched = (x > getWidth()
						- getTotalPaddingRight() && x < (getWidth() - getPaddingRight()));
				int iconSize = clearIcon.getBounds().height();
				int y = (int) event.getY();
				// The icon is taken to be vertically centred, and its height comes from the bounds
				// set when it was attached.
				int iconTop = (getHeight() - iconSize) / 2;
				boolean iconTouched = (y > iconTop && y < iconTop + iconSize);

				if (clearIconTouched && iconTouched) {
					setText("");
				}
			}
		}

		// The event always continues to EditText, so cursor and focus handling still run after a
		// clear.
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
		// Uses the new value, because isEnabled still reports the old state until super.setEnabled
		// runs.
		if (!enabled || length() <= 0) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
		}

		super.setEnabled(enabled);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(lineColor);

		getWidth();
		int height = getHeight();

		int paddingBottom = getPaddingBottom();
		int paddingLeft = getPaddingLeft();
		getPaddingRight();
		// Line spacing is 7/6 of the text size. At a text size of 24 px, lines are 28 px apart, so
		// a 100 px tall view gets 3 lines at 100, 72 and 44 px minus the bottom padding.
		float lineHeight = getTextSize() * 7 / 6;
		int count = (int) (height / lineHeight);

		// 按行高从底部向上绘制下划线
		for (int i = 0; i < count; i++) {
			// Each line runs from the left padding to a fixed x of 3200.
			canvas.drawLine(paddingLeft, getHeight() - paddingBottom - i
					* lineHeight, 3200.0f, getHeight()
					- paddingBottom - i * lineHeight, paint);
		}

	}

	public int getLineColor() {
		return lineColor;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
