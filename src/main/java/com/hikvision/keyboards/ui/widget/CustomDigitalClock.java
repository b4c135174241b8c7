/*
 * Displays the current time as hours and minutes and refreshes it on each whole second while
 * attached to a window. Attaching starts a self-rescheduling tick on a new Handler. Detaching sets
 * a flag that ends the chain at the next tick and unregisters the settings observer. release also
 * unregisters the observer and removes pending callbacks. The format is fixed to k:mm, so a
 * settings change only reapplies that same format.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.DigitalClock;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 数字式钟表控件
 */
public class CustomDigitalClock extends TextView {

	/**
	 * Reused on every tick and set to the current wall-clock time before formatting.
	 */
	Calendar calendar;
	String format;
	private SettingsObserver observer;
	/**
	 * Set on detach; the pending tick still runs once, sees the flag and stops without
	 * rescheduling.
	 */
	private boolean detached = false;
	private Handler handler;
	private Runnable tickRunnable;
	private Context context;

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		observer = new SettingsObserver(this);
		context.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, observer);
		updateFormat();
	}

	private void updateFormat() {
		format = "k:mm";
	}

	private boolean get24HourMode() {
		return android.text.format.DateFormat.is24HourFormat(getContext());
	}

	/** 资源释放和销毁回收 */
	public void release() {
		// Removes every pending tick, including the one queued with postAtTime.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
		}
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}
	
	public void resetCalendar() {
		calendar = Calendar.getInstance();
	}

	/**
	 * Holds the clock weakly so the registered observer does not keep the view alive; a cleared
	 * reference makes onChange do nothing.
	 */
	private static class SettingsObserver extends ContentObserver {
		private WeakReference<CustomDigitalClock> viewRef;

		public SettingsObserver(CustomDigitalClock owner) {
			super(new Handler());
			viewRef = new WeakReference<CustomDigitalClock>(owner);
			owner.getContext();
		}

		@Override
		public void onChange(boolean selfChange) {
			CustomDigitalClock view = viewRef.get();
			if (view != null) {
				view.updateFormat();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		detached = false;
		super.onAttachedToWindow();
		handler = new Handler();

		// 每到整秒刷新一次显示的时间
		tickRunnable = new Runnable() {
			public void run() {
				if (detached)
					return;

				calendar.setTimeInMillis(System.currentTimeMillis());
				setText(DateFormat.format(format, calendar));
				invalidate();

				// Schedules the next tick on the next whole second of uptime. For now = 12345 ms,
				// 12345 % 1000 = 345, so next = 12345 + 655 = 13000.
				long now = SystemClock.uptimeMillis();
				long next = now + (1000 - now % 1000);
				handler.postAtTime(tickRunnable, next);
			}
		};
		// The first tick runs at once, so the time shows without waiting up to a second.
		tickRunnable.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (observer != null) {
			getContext().getContentResolver()
					.unregisterContentObserver(observer);
			observer = null;
		}
		detached = true;
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Accessibility services are told this view is a DigitalClock.
		event.setClassName(DigitalClock.class.getName());
	}

	@Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(DigitalClock.class.getName());

    }
}
