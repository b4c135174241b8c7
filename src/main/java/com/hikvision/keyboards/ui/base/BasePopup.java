/*
 * Shared fields for popup wrappers. dismiss closes the window once a subclass has assigned
 * popupWindow, and does nothing before that.
 */
package com.hikvision.keyboards.ui.base;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopup {
	
	protected PopupWindow popupWindow;
	protected View contentView;
	protected Activity activity;
	
	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}
}
