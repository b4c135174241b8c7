/*
 * Holds the state of one playback window: its index, mode, ready flag and view, plus a controller
 * created on first use. The controller's time callbacks are forwarded to the calendar listener,
 * which is read at each callback, so it can be set before or after the controller exists. The
 * listener and type setters create the controller if needed.
 */
package app.playback;

import android.hikvision.padsdk.JNIDevObj;

import com.hikvision.keyboards.ui.widget.PlayWindowView;

import java.util.Calendar;

/**
 * 回放窗口
 */
public class PlaybackWindow {
	private int windowIndex;
	private int windowMode;
	private boolean ready;
	private PlayWindowView playWindowView;
	private PlaybackController controller = null;
	private CalendarListener calendarListener;

	public PlaybackWindow() {
		ready = false;
	}

	public int getWindowIndex() {
		return windowIndex;
	}

	/**
	 * The TimeListener is attached only here, once, when the controller is created.
	 */
	public PlaybackController getController() {
		if (controller == null) {
			controller = new PlaybackController();
			controller.setTimeListener(new PlaybackController.TimeListener() {
				public void onTime(Calendar time) {
					if (calendarListener != null) {
						calendarListener.onCalendar(time);
					}
				}
			});
		}
		return controller;
	}

	public PlayWindowView getPlayWindowView() {
		return playWindowView;
	}

	public int getWindowMode() {
		return windowMode;
	}

	public boolean isReady() {
		return ready;
	}

	public void onDevObj(JNIDevObj jniDevObj) {
	}

	public void setWindowIndex(int windowIndex) {
		this.windowIndex = windowIndex;
	}

	/**
	 * Goes through getController, so the controller is created if it does not exist yet.
	 */
	public void setPlaybackListener(PlaybackListener eventListener) {
		getController().setEventListener(eventListener);
	}

	public void setPlaybackType(int type) {
		this.getController().setPlaybackType(type);
	}

	public void setCalendarListener(
			CalendarListener calendarListener) {
		this.calendarListener = calendarListener;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setWindowMode(int windowMode) {
		this.windowMode = windowMode;
	}

	public void setPlayWindowView(PlayWindowView windowView) {
		this.playWindowView = windowView;
	}

	public interface CalendarListener {
		void onCalendar(Calendar time);
	}
}
