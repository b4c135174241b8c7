/*
 * Floating toolbar for the live view. It adds an inflated layout to the Activity's WindowManager
 * as a separate overlay window that can be dragged by its title. Button clicks are forwarded to
 * the LivePresenter, after first notifying an optional OnToolbarAction listener. The presenter
 * reports record and voice-talk state back through ToolbarStateListener, which sets the buttons'
 * selected state; that state then decides whether the next click starts or stops. Closing or
 * hiding notifies OnToolbarDismiss, which must be set beforehand.
 */
package com.hikvision.keyboards.ui.live;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import app.preview.DecodeInfo;
import app.ui.dialog.DecodeInfoDialog;
import app.util.ScreenUtils;

public class LiveToolbar implements View.OnClickListener, ToolbarStateListener {

  private WindowManager windowManager;
  private View toolbarView;
  private WindowManager.LayoutParams layoutParams;

  private ImageView closeImage;
  private TextView titleView;

  private TextView fullscreenButton;
  private TextView captureButton;
  private TextView recordButton;
  private TextView voiceTalkButton;
  private TextView detailButton;

  private OnToolbarDismiss dismissListener;
  private OnToolbarAction actionListener;
  private DecodeInfoDialog detailRequest;

  private Activity activity;

  private LivePresenter presenter;

  /**
   * Computed once when the class loads. On a 1920-pixel-wide screen, x is 1692, and the 220-wide
   * toolbar ends at 1912, 8 pixels from the right edge.
   */
  private final static int toolbarX = ScreenUtils.getScreenWidth() - 228;

  public LiveToolbar(Activity activity, LivePresenter presenter) {
    this.activity = activity;
    this.presenter = presenter;

    initViews();
    bindListeners();

    // The presenter is registered last, after initViews and bindListeners, so that any state it
    // pushes finds the buttons already created.
    this.presenter.setToolbarListener(this);
  }

  private void initViews() {
    windowManager = activity.getWindowManager();
    layoutParams = new WindowManager.LayoutParams();
    toolbarView = LayoutInflater.from(activity).inflate(R.layout.live_toolbar, null);

    closeImage = toolbarView.findViewById(R.id.toolbar_close_img);
    titleView = toolbarView.findViewById(R.id.toolbar_move_title);

    fullscreenButton = toolbarView.findViewById(R.id.fullscreen_btn);
    captureButton = toolbarView.findViewById(R.id.capture_btn);
    recordButton = toolbarView.findViewById(R.id.record_btn);
    voiceTalkButton = toolbarView.findViewById(R.id.voice_talk_btn);
    detailButton = toolbarView.findViewById(R.id.detail_btn);
  }

  private void bindListeners() {
    closeImage.setOnClickListener(this);

    fullscreenButton.setOnClickListener(this);
    captureButton.setOnClickListener(this);
    recordButton.setOnClickListener(this);
    voiceTalkButton.setOnClickListener(this);
    detailButton.setOnClickListener(this);

    titleView.setOnTouchListener(new View.OnTouchListener() {

      // These fields live in the anonymous listener, so the grab offset taken on ACTION_DOWN
      // persists across the move events that follow.
      int downX = 0;
      int downY = 0;
      int moveX = 0;
      int moveY = 0;

      @Override
      public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            downX = (int) event.getX();
            downY = (int) event.getY();
            downY += 20;  // 补20px高度
            break;
          }

          // Every action other than ACTION_DOWN, including ACTION_UP, repositions the window. The
          // window's corner is the raw finger position minus the grab offset. For example, a press
          // at x 30 and y 10 within the title, then a finger at raw 500 and 300, gives x 470 and y
          // 270.
          default: {
            moveX = (int) event.getRawX();
            moveY = (int) event.getRawY();

            layoutParams.x = moveX - downX;
            layoutParams.y = moveY - downY;

            windowManager.updateViewLayout(toolbarView, layoutParams);

            //获取在屏幕上的绝对坐标
            int[] location = new int[2];
            toolbarView.getLocationOnScreen(location);
          }
        }

        return true;
      }
    });
  }

  @Override
  public void setRecordState(boolean isRecording) {
    recordButton.setSelected(isRecording);
  }

  @Override
  public void setVoiceTalkState(boolean isVoiceTalking) {
    voiceTalkButton.setSelected(isVoiceTalking);
  }

  /**
   * Removes the window and notifies only while the toolbar is on screen. dismissListener must have
   * been set, because it is called without a null check.
   */
  public void hide() {
    if (toolbarView.isShown()) {
      windowManager.removeView(toolbarView);
      dismissListener.onDismiss();
    }
  }

  public void setActionListener(OnToolbarAction actionListener) {
    this.actionListener = actionListener;
  }

  public void setDismissListener(OnToolbarDismiss dismissListener) {
    this.dismissListener = dismissListener;
  }

  /**
   * show() acts as a toggle: a second call removes the window again. That removal path does not
   * call dismissListener, unlike hide().
   */
  public void show() {
    if (toolbarView.isShown()) {
      windowManager.removeView(toolbarView);
    } else {

      // TYPE_PHONE places the toolbar in its own overlay window above the activity. With
      // FLAG_NOT_FOCUSABLE the overlay never takes key input focus, so key events keep going to
      // the window behind it.
      layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
      layoutParams.format = PixelFormat.RGBA_8888;

      // 设置Window flag
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

      // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner. This matches the
      // raw screen coordinates used by the drag handler.
      layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
      layoutParams.x = toolbarX;
      layoutParams.y = 86;
      layoutParams.width = 220;
      layoutParams.height = 622;

      windowManager.addView(toolbarView, layoutParams);

      // Buttons resync with the selected window on every show. The voice-talk button follows
      // isVoiceTalking().
      if (presenter.getSelectedWindow() != null) {
        setRecordState(presenter.getSelectedWindow().isRecording());
        setVoiceTalkState(presenter.getSelectedWindow().isVoiceTalking());
      }
    }
  }

  @Override
  public void onClick(View view) {

    // Runs for every click, including close and the refused voice-talk case, before any
    // button-specific handling.
    if (actionListener != null) {
      actionListener.onAction();
    }

    switch (view.getId()) {
      case R.id.fullscreen_btn: {
        // Re-applies the current window count as the layout, with notify true, before toggling
        // fullscreen.
        presenter.changeLayout(presenter.getWindowCount(), true);
        presenter.toggleFullscreen();
        break;
      }
      case R.id.capture_btn: {
        // 显示loading
        LoadingManager.showWithTimeout(activity);
        presenter.capture();
        break;
      }
      case R.id.record_btn: {

        // 显示loading
        LoadingManager.showWithTimeout(activity);

        // The choice follows the button's selected state, which is set only through
        // setRecordState, rather than querying the window again.
        if (recordButton.isSelected()) {
          presenter.stopRecord(presenter.getSelectedWindow());
        } else {
          presenter.startRecord(presenter.getSelectedWindow());
        }
        break;
      }
      case R.id.voice_talk_btn: {

        // While voice control is enabled, voice talk is refused and no loading is shown.
        if (AppState.getInstance().isVoiceControlEnabled()) {
          ToastUtils.showWarnResource(R.string.stop_speech_ctrl);
          break;
        }

        // 显示loading
        LoadingManager.showWithTimeout(activity);

        if (voiceTalkButton.isSelected()) {
          presenter.stopVoiceTalk(presenter.getSelectedWindow());
        } else {
          presenter.startVoiceTalk(presenter.getSelectedWindow());
        }

        break;
      }
      case R.id.detail_btn:
        // A play status of 2 shows the hint_decinfo_nosupport warning. Any other status except 1
        // shows hint_start_live_first. Only status 1 goes on to the dialog.
        if (presenter.getPlayStatus() == 2) {
          ToastUtils.showWarnResource(R.string.hint_decinfo_nosupport);
          break;
        }
        if (presenter.getPlayStatus() != 1) {
          ToastUtils.showWarnResource(R.string.hint_start_live_first);
          break;
        }
        // The dialog is created once on first use and then reused, so the button toggles it
        // between shown and dismissed.
        if (detailRequest == null) {
          detailRequest = new DecodeInfoDialog(activity, false);
        }

        if (detailRequest.isShowing()) {
          detailRequest.dismissDialog();
        } else {
          detailRequest.show();
          LoadingManager.showWithTimeout(activity);

          // On success the stream info fills the dialog and the loading is dismissed. On failure
          // only the loading is dismissed, and the dialog stays open, empty.
          presenter.fetchStreamInfo(new ItemListener<DecodeInfo>() {

            @Override
            public void onFailure(int result) {
              LoadingManager.dismiss();
            }

            @Override
            public void onResult(DecodeInfo result) {
              detailRequest.showStreamInfo(result);
              LoadingManager.dismiss();
            }
          });
        }
        break;
      // The window is removed only if it is showing, but dismissListener is always called. Control
      // then falls into default, which only breaks.
      case R.id.toolbar_close_img: {
        if (toolbarView.isShown()) {
          windowManager.removeView(toolbarView);
        }

        dismissListener.onDismiss();
      }
      default: {
        break;
      }
    }
  }

  public interface OnToolbarAction {
    void onAction();
  }

  public interface OnToolbarDismiss {
    void onDismiss();
  }
}
