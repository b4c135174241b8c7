/*
 * Builds toasts from the toast_layout view with an icon chosen by a type code and shows them
 * through one shared Toast created lazily on the application context. Fail and warning messages
 * longer than a length cutoff go to showStyledText, which sets 18sp text and allows up to five
 * lines; shorter ones go through buildToast.
 */
package com.hikvision.keyboards.ui.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;

public class ToastUtils {
	/**
	 * Reused by every method; each call inflates a fresh view and sets it on this instance, so a
	 * new message replaces the view of the previous one.
	 */
	static Toast toast;
	
	public static Toast getToast() {
		if(toast == null) 
			toast = new Toast(CustomApplication.getInstance());
		return toast;
	}

	private static Toast buildToastFromResource(int message, int type) {
		String	tip		= CustomApplication.getInstance().getString(message);
		return buildToast(tip, type);
	}

	private static Toast buildToast(String tip, int type) {
		toast = ToastUtils.getToast();
		View view = LayoutInflater.from(CustomApplication.getInstance()).inflate(R.layout.toast_layout, null);
		TextView tv = view.findViewById(R.id.toast_txt);
		ImageView img = view.findViewById(R.id.toast_img);
		tv.setText(tip);
		// Type 1 picks the success icon, 2 the fail icon, and any other value falls back to the
		// warning icon.
		int resId = R.drawable.icon_warn;
		if(type == 1)	resId = R.drawable.icon_success;
		else if(type == 2)	resId = R.drawable.icon_fail;
		img.setBackgroundResource(resId);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		return toast;
	}

	public static void showFailResource(int message) {
		String tip = CustomApplication.getInstance().getString(message);
		// Example: a 60-character tip exceeds 57 and is shown through showStyledText at size 18
		// with the fail icon; a 57-character tip still uses the normal toast.
		if (tip.length() > 57) {
			showStyledText(tip, 18, 2);
		} else {
			Toast toast = buildToastFromResource(message, 2);
			toast.show();
		}
	}

	public static void showFail(String message) {
		if (message.length() > 57) {
			showStyledText(message, 18, 2);
		} else {
			Toast toast = buildToast(message, 2);
			toast.show();
		}
	}


	public static void showStyledResource(int message, int size, int type) {
		toast = getToast();
		View view = LayoutInflater.from(CustomApplication.getInstance()).inflate(R.layout.toast_layout, null);
		TextView tv = view.findViewById(R.id.toast_txt);
		ImageView img = view.findViewById(R.id.toast_img);
		tv.setText(CustomApplication.getInstance().getString(message));
		tv.setTextSize(size);
		// Unlike buildToast, only types 3 and 2 set an icon here; other types leave the layout's
		// own image background.
		if(type == 3) {
			img.setBackgroundResource(R.drawable.icon_warn);
		}
		else if(type == 2) {
			img.setBackgroundResource(R.drawable.icon_fail);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showStyledText(String message, int size, int type) {
		toast = getToast();
		View view = LayoutInflater.from(CustomApplication.getInstance()).inflate(R.layout.toast_layout, null);
		TextView tv = view.findViewById(R.id.toast_txt);
		tv.setMaxLines(5);
		ImageView img = view.findViewById(R.id.toast_img);
		tv.setText(message);
		tv.setTextSize(size);
		if(type == 3) {
			img.setBackgroundResource(R.drawable.icon_warn);
		}
		else if(type == 2) {
			img.setBackgroundResource(R.drawable.icon_fail);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showSuccessResource(int message) {
		Toast toast = buildToastFromResource(message, 1);
		toast.show();
	}
	public static void showSuccess(String message) {
		Toast toast = buildToast(message, 1);
		toast.show();
	}

	public static void showWarnResource(int message) {
		String tip = CustomApplication.getInstance().getString(message);
		// This cutoff is 56 rather than 57, so a 57-character warning resource already takes the
		// styled path.
		if (tip.length() > 56) {
			showStyledText(tip, 18, 3);
		} else {
			Toast toast = buildToastFromResource(message, 3);
			toast.show();
		}
	}

	public static void showFormattedWarn(int value, int formatResId) {
		String template = CustomApplication.getInstance().getString(formatResId);
		// The resource text for value becomes the argument of the format template from
		// formatResId.
		String text = String.format(template, CustomApplication.getInstance().getString(value));
		if (text.length() > 57) {
			showStyledText(text, 18, 3);
		} else {
			Toast toast = buildToast(text, 3);
			toast.show();
		}
	}
	public static void showWarn(String message) {
		if (message.length() > 57) {
			showStyledText(message, 18, 3);
		} else {
			Toast toast = buildToast(message, 3);
			toast.show();
		}
	}

}
