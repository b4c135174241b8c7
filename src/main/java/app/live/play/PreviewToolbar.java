/*
 * A floating toolbar window, added through the activity's WindowManager, whose buttons forward
 * close, fullscreen, capture, record and detail actions to a WallController. The constructor
 * inflates the views, binds the listeners and registers the toolbar as the controller's
 * ToggleListener, so the record button's selected state follows recording. show toggles the
 * window, adding it at a fixed position or removing it, while dragging the title strip moves it.
 * setCloseListener must be called before hide or the close button is used, since both call the
 * listener without a null check.
 */
package app.live.play;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.preview.DecodeInfo;
import app.ui.dialog.DecodeInfoDialog;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class PreviewToolbar implements View.OnClickListener, ToggleListener {

	public interface ToolbarListener {
		public void onCloseRequested();
	}

	private View                  toolbarView;
	private TextView              moveTitle;
	private TextView              fullscreenButton;
	private TextView              captureButton;
	private TextView              recordButton;
	private TextView              detailButton;
	private ImageView             closeImage;
	private Activity              activity;
	private ToolbarListener       closeListener;

	private WindowManager         windowManager;
	private WindowManager.LayoutParams layoutParams;
	private WallController        presenter;
	/**
	 * Static, so it is computed once when the class loads; with the width of 220 set in show, a
	 * 1920-wide screen gives x = 1692 and the toolbar spans 1692 to 1912.
	 */
	private static final int      xOffset = ScreenUtils.getScreenWidth() - 228;
	private DecodeInfoDialog      detailPanel;

	/**
	 * initViews must run before bindListeners, which dereferences the views it looks up.
	 */
	public PreviewToolbar(Activity activity, WallController presenter) {
		this.activity = activity;
		this.presenter = presenter;
		this.initViews();
		this.bindListeners();
		this.presenter.setListener(this);
	}

	private void initViews() {
		windowManager = activity.getWindowManager();
		layoutParams = new WindowManager.LayoutParams();
		toolbarView = LayoutInflater.from(activity).inflate(R.layout.server_live_toolbar, null);
		closeImage = toolbarView.findViewById(R.id.toolbar_close_img);
		moveTitle = toolbarView.findViewById(R.id.toolbar_move_title);
		fullscreenButton = toolbarView.findViewById(R.id.fullscreen_btn);
		captureButton = toolbarView.findViewById(R.id.capture_btn);
		recordButton = toolbarView.findViewById(R.id.record_btn);
		detailButton = toolbarView.findViewById(R.id.detail_btn);
	}

	private void bindListeners() {
		closeImage.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);

		// ACTION_DOWN stores the touch point inside the title, with 20 added to y; every other
		// action places the window at the raw screen point minus that offset. Pressing at (30, 10)
		// gives an offset of (30, 30), so a move to raw (500, 400) puts the window at (470, 370).
		// Returning true keeps the move events coming.
		moveTitle.setOnTouchListener(new View.OnTouchListener() {
			int downX = 0;
			int downY = 0;
			int rawX = 0;
			int rawY = 0;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					rawX = (int) event.getRawX();
					rawY = (int) event.getRawY();
					layoutParams.x = rawX - downX;
					layoutParams.y = rawY - downY;
					windowManager.updateViewLayout(toolbarView, layoutParams);
					int[] location = new int[2];
					toolbarView.getLocationOnScreen(location);

				} else {
					downX = (int) event.getX();
					downY = (int) event.getY()+20;
				}
				return true;
			}
		});
	}

	@Override
	public void onToggle(boolean active) {
		// onClick reads this selected state to choose between stopping and starting a recording.
		recordButton.setSelected(active);
	}

	public void hide() {
		// Only an attached, visible toolbar is removed and reported, so a second hide does
		// nothing.
		if (toolbarView.isShown()) {
			windowManager.removeView(toolbarView);
			closeListener.onCloseRequested();
		}
	}

	public void setCloseListener(ToolbarListener mTlistener) {
		this.closeListener = mTlistener;
	}

	/**
	 * A second call while shown removes the window without notifying the close listener.
	 */
	public void show() {
		int result = 86;
		if (toolbarView.isShown()) {
			windowManager.removeView(toolbarView);
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			layoutParams.format = 1;
			// Not focusable, so key input keeps going to the activity behind the toolbar.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// Top-left gravity makes x and y offsets from the screen's top-left corner, which
			// matches the raw coordinates the drag code writes.
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.x = xOffset;
			layoutParams.y = result;
			layoutParams.width = 220;
			layoutParams.height = 622;
			windowManager.addView(toolbarView, layoutParams);
			// With no current window the record button keeps whatever state it already had.
			if (presenter.currentWindow() != null) {
				boolean isSplit = presenter.currentWindow().isEnabled();
				onToggle(isSplit);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.toolbar_close_img:
			if (toolbarView.isShown()) {
				windowManager.removeView(toolbarView);
			}
			// Unlike hide, the listener is notified here even when the toolbar was already
			// removed.
			closeListener.onCloseRequested();
			break;
		case R.id.detail_btn:
			// Details need a current window at index 1; without a current window the hint is shown.
			if (presenter.currentWindow() == null || presenter.currentWindow().getWindowIndex() != 1) {
				ToastUtils.showWarnResource(R.string.hint_start_live_first);
				return;
			}
			// Created on first use and then reused, so a second tap finds it showing and dismisses
			// it.
			if (detailPanel == null) {
				detailPanel = new DecodeInfoDialog(activity, true);
			}
			if (detailPanel.isShowing()) {
				detailPanel.dismissDialog();
			} else {
				detailPanel.show();
				LoadingManager.showWithTimeout(activity);
				// Success fills the dialog and hides the loading indicator; failure only hides the
				// indicator and leaves the dialog open without stream info.
				presenter.loadWallInfo(new ItemListener<DecodeInfo>() {

					@Override
					public void onResult(DecodeInfo decodeInfo) {
						detailPanel.showStreamInfo(decodeInfo);
						LoadingManager.dismiss();
					}

					@Override
					public void onFailure(int errorCode) {
						LoadingManager.dismiss();
					}
				});
			}
			break;
		case R.id.record_btn:
			LoadingManager.showWithTimeout(activity);
			// Both start and stop act on the controller's current window, whichever one that is at
			// the moment of the tap.
			if (recordButton.isSelected()) {
				presenter.stopRecord(presenter.currentWindow());
			} else {
				presenter.startRecord(presenter.currentWindow());
			}
			break;
		case R.id.fullscreen_btn:
			// Enables the controller's current window index, then resumes the controller.
			presenter.setEnabled(presenter.getWindowIndex(), true);
			presenter.resume();
			break;
		case R.id.capture_btn:
			LoadingManager.showWithTimeout(activity);
			presenter.capture();
			break;
		}
	}
}
