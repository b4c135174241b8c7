/*
 * Shows the video wall toolbar as a draggable 232 x 704 px floating window. Its buttons forward
 * divide, capture, record, voice talk, scene, refresh, enlarge and playback actions to
 * VideoWallOprControl, usually after showing a loading indicator. The toolbar owns two child
 * popups, SceneWindow and DivideWindow. A button click only starts a load through the control,
 * while showSceneWindow or showDivideWindow, together with the data setters, open the popups
 * anchored to the toolbar's screen position. Dragging the title bar moves the toolbar and any open
 * popup with it. closeToolbar hides both popups before removing the toolbar.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.win.SceneInfo;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.videowall.config.VideoWallCfgActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;

public class ToolbarWindow implements View.OnClickListener {

    private Activity activity;

    private VideoWallOprControl callback;

    private View rootView;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private TextView titleView;

    private ImageView closeImg;
    private ImageView divisionImg;
    private ImageView captureImg;
    private ImageView audioImg;
    private ImageView cfgImg;
    private ImageView sceneImg;
    private ImageView recordImg;
    private ImageView refreshImg;
    private ImageView enlargeImg;
    private TextView enlargeText;
    private ImageView echoImg;

    /**
     * Set through setEnlarged; while true, the division button refuses to open the divide popup.
     */
    private boolean enlarged;

    /**
     * 场景子菜单
     */
    private SceneWindow sceneWindow;

    /**
     * 分屏子菜单
     */
    private DivideWindow divideWindow;

    /**
     * Computed once, when the class loads, so the toolbar first sits 240 px left of the right
     * screen edge; on a 1920 px wide screen x is 1680.
     */
    private static final int toolbarX = ScreenUtils.getScreenWidth() - 240;

    /**
     * 窗口拖动事件
     */
    private View.OnTouchListener dragListener = new View.OnTouchListener() {

        // Finger position inside the title view, saved on ACTION_DOWN; offsetY carries an extra 20
        // px, as in the channel panel's drag handler.
        int offsetX = 0;
        int offsetY = 0;

        int rawX = 0;
        int rawY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            int action = motionEvent.getAction();

            if (action == MotionEvent.ACTION_DOWN) {

                offsetX = (int) motionEvent.getX();
                offsetY = (int) motionEvent.getY() + 20;

            } else {

                // Every action other than ACTION_DOWN moves the toolbar. Example: press at (30, 5)
                // gives offsets (30, 25); a raw point of (906, 300) places the toolbar at (870,
                // 275).
                rawX = (int) motionEvent.getRawX() - 6;
                rawY = (int) motionEvent.getRawY();

                layoutParams.x = rawX - offsetX;
                layoutParams.y = rawY - offsetY;

                windowManager.updateViewLayout(rootView, layoutParams);


                // After the move the toolbar's real screen position is read back and the open
                // popup is moved to follow it. The scene popup is checked first, and the divide
                // popup only when no scene popup is showing.
                final int[] locations = new int[2];

                rootView.getLocationOnScreen(locations);

                if (sceneWindow.isShowing()) {
                    sceneWindow.updatePosition(locations[0], locations[1]);
                } else if (divideWindow.isShowing()) {
                    divideWindow.updatePosition(locations[0], locations[1]);
                }
            }

            return true;
        }
    };

    /**
     * 场景选择事件
     */
    private SceneWindow.SceneListener sceneCallback = new SceneWindow.SceneListener() {

        @Override
        public void onSceneSelected(int sceneCode) {

            // The popup is hidden before the loading indicator and the request. The sceneCode is
            // passed on as switchScene's argument.
            hideSceneWindow();
            
            LoadingManager.showWithTimeout(activity);

            callback.switchScene(sceneCode);
        }

        @Override
        public void onSceneSave(int sceneIdx) {

            // A save uses the same flow as a selection: hide the popup, show the loader, then send
            // the request.
            hideSceneWindow();
            LoadingManager.showWithTimeout(activity);

            callback.saveScene( sceneIdx);
        }
    };

    /**
     * 分屏模式选择事件
     */
    private DivideWindow.DivideListener divideCallback = new DivideWindow.DivideListener() {

        @Override
        public void onDivideSelected(int divide) {

            // The divide popup is closed before the mode change request, which also clears the
            // division button's selected state.
            hideDivideWindow();
            LoadingManager.showWithTimeout(activity);

            callback.setWindowMode(divide);
        }
    };

    private ToolbarListener listener;

    private ToolbarClickListener toolbarCallback;

    public ToolbarWindow(Activity activity, VideoWallOprControl callback) {

        this.activity = activity;

        this.callback = callback;

        initViews();

        bindListeners();
    }

    private void startConfigActivity() {

        Intent intent = new Intent(activity, VideoWallCfgActivity.class);

        activity.startActivity(intent);
    }

    private void initViews() {

        windowManager = activity.getWindowManager();

        layoutParams = new WindowManager.LayoutParams();

        LayoutInflater inflater = LayoutInflater.from(activity);

        rootView = inflater.inflate(R.layout.view_video_wall_toolbar, null);

        closeImg = rootView.findViewById(R.id.toolbar_close_img);

        titleView = rootView.findViewById(R.id.toolbar_move_title);

        divisionImg = rootView.findViewById(R.id.toolbar_division_img);

        captureImg = rootView.findViewById(R.id.toolbar_capture_img);

        recordImg = rootView.findViewById(R.id.toolbar_record_img);

        audioImg = rootView.findViewById(R.id.toolbar_audio_img);

        cfgImg = rootView.findViewById(R.id.toolbar_cfg_img);

        sceneImg = rootView.findViewById(R.id.toolbar_scene_img);

        refreshImg = rootView.findViewById(R.id.toolbar_refresh_img);

        enlargeImg = rootView.findViewById(R.id.toolbar_enlarge_img);

        enlargeText = rootView.findViewById(R.id.toolbar_enlarge_text);

        echoImg = rootView.findViewById(R.id.toolbar_echo_img);

        // Both child popups are created once, with the toolbar, and reused each time they are
        // opened.
        sceneWindow = new SceneWindow(activity);

        divideWindow = new DivideWindow(activity);
    }

    private void bindListeners() {

        closeImg.setOnClickListener(this);

        divisionImg.setOnClickListener(this);

        captureImg.setOnClickListener(this);

        recordImg.setOnClickListener(this);

        audioImg.setOnClickListener(this);

        cfgImg.setOnClickListener(this);

        sceneImg.setOnClickListener(this);

        refreshImg.setOnClickListener(this);

        enlargeImg.setOnClickListener(this);

        echoImg.setOnClickListener(this);

        titleView.setOnTouchListener(dragListener);

        sceneWindow.setListener(sceneCallback);

        divideWindow.setListener(divideCallback);
    }

    /**
     * Hides the popup only if it is visible and clears the button highlight with it; the scene
     * version below follows the same pattern.
     */
    public void hideDivideWindow() {

        if (divideWindow.isShowing()) {

            divideWindow.hide();

            divisionImg.setSelected(false);
        }
    }

    public void hideSceneWindow() {

        if (sceneWindow.isShowing()) {

            sceneWindow.hide();

            sceneImg.setSelected(false);
        }
    }

    /**
     * The child popups are closed first so none stays on screen after the toolbar. onClose fires
     * only when the toolbar window was actually removed, and listener must already be set.
     */
    public void closeToolbar() {

        hideSceneWindow();
        hideDivideWindow();

        if (rootView.isShown()) {
            windowManager.removeViewImmediate(rootView);
            listener.onClose();
        }
    }

    public boolean isShowing() {

        return rootView.isShown();
    }

    public void dismissToolbar() {

        closeToolbar();
    }

    /**
     * Re-derives each button's highlight from popup visibility and from the control's recording,
     * voice talk and playback state, so the buttons can be brought back in line after asynchronous
     * results.
     */
    public void refreshSelectionState() {

        divisionImg.setSelected(divideWindow.isShowing());

        sceneImg.setSelected(sceneWindow.isShowing());

        recordImg.setSelected(callback.isRecording());

        audioImg.setSelected(callback.isVoiceTalking());

        echoImg.setSelected(callback.isPlaying());
    }

    @Override
    public void onClick(View v) {

        // Fires on every button click before the switch, including clicks that are refused below.
        if (toolbarCallback != null) {
            toolbarCallback.onToolbarClick();
        }

        switch (v.getId()) {
            // 关闭按钮
            case R.id.toolbar_close_img:
                closeToolbar();
                break;
            // 分屏模式
            case R.id.toolbar_division_img:

                // While enlarged, a warning is shown and the method returns without showing the
                // loading indicator.
                if (enlarged) {
                    ToastUtils.showWarnResource(R.string.video_wall_enlarge_open_division_fail);
                    return;
                }

                // hide() is called directly here, so sceneImg's selected state is left unchanged.
                sceneWindow.hide();

                // This click only starts loadDivideModes. The popup itself opens through
                // showDivideWindow, which this class exposes but does not call itself.
                if (!divideWindow.isShowing()) {
                    LoadingManager.showWithTimeout(activity);
                    callback.loadDivideModes();
                } else {

                    hideDivideWindow();
                }

                break;
            // 抓拍
            case R.id.toolbar_capture_img:
                LoadingManager.showWithTimeout(activity);
                callback.capturePicture();
                break;
            case R.id.toolbar_record_img:
                LoadingManager.showWithTimeout(activity);
                // Whether to start or stop depends on the control's current recording state, read
                // at the time of the click.
                if (!callback.isRecording()) {
                    callback.startRecord();
                } else {
                    callback.stopRecord(true);
                }
                break;
            case R.id.toolbar_audio_img:

                // Voice talk cannot be started or stopped while AppState reports voice control as
                // enabled.
                if (AppState.getInstance().isVoiceControlEnabled()) {
                    ToastUtils.showWarnResource(R.string.stop_speech_ctrl);
                    return;
                }

                // The loading indicator is shown only after the voice control check passes.
                LoadingManager.showWithTimeout(activity);
                if (!callback.isVoiceTalking()) {
                    callback.startVoiceTalk();
                } else {
                    callback.stopVoiceTalk(true);
                }

                break;
            case R.id.toolbar_cfg_img:

                startConfigActivity();

                break;
            // Mirrors the division button: it closes the divide popup and then either starts a
            // scene load or hides the scene popup.
            case R.id.toolbar_scene_img:

                divideWindow.hide();

                if (!sceneWindow.isShowing()) {
                    LoadingManager.showWithTimeout(activity);
                    callback.loadScenes();
                } else {
                    hideSceneWindow();
                }
                break;
            case R.id.toolbar_refresh_img:
                LoadingManager.showWithTimeout(activity);
                // Outputs are refreshed first and the selection is cleared after.
                callback.refreshOutputs();
                callback.clearSelection();
                break;
            case R.id.toolbar_enlarge_img:
                LoadingManager.showWithTimeout(activity);
                callback.toggleEnlarge();
                break;
            case R.id.toolbar_echo_img:

                LoadingManager.showWithTimeout(activity);

                if (!callback.isPlaying()) {
                    callback.startPlay();
                } else {
                    // Stopping playback first resets the selected index held by AppState to -1.
                    AppState.getInstance().setSelectedIndex(-1);
                    callback.stopPlay();
                }
                break;
            default:
                break;
        }
    }

    public void setDivideData(List<Integer> divides) {

        divideWindow.setData(divides);
    }

    /**
     * Stores the flag that the division button checks, and swaps the button's background and label
     * between the reduce and enlarge versions.
     */
    public void setEnlarged(boolean enlarged) {

        this.enlarged = enlarged;

        if (enlarged) {
            enlargeImg.setBackgroundResource(R.drawable.toolbar_reduce_selector);

            enlargeText.setText(activity.getResources().getString(R.string.video_wall_reduce));
        } else {
            enlargeImg.setBackgroundResource(R.drawable.toolbar_enlarge_selector);

            enlargeText.setText(activity.getResources().getString(R.string.video_wall_enlarge));
        }
    }

    public void setSceneData(List<SceneInfo> scenes) {

        sceneWindow.setData(scenes);
    }

    public void setToolbarCallback(ToolbarClickListener callback) {

        this.toolbarCallback = callback;
    }

    public void setToolbarListener(ToolbarListener listener) {

        this.listener = listener;
    }

    /**
     * Anchors the popup at the toolbar's current top-left screen point. Example: a toolbar at
     * (1680, 86) places the divide popup at (1556, 151). It does nothing when the popup is already
     * showing.
     */
    public void showDivideWindow() {

        if (!divideWindow.isShowing()) {
            int[] locations = new int[2];

            rootView.getLocationOnScreen(locations);

            divideWindow.show(locations[0], locations[1]);

            divisionImg.setSelected(true);
        }
    }

    public void showSceneWindow() {

        if (!sceneWindow.isShowing()) {
            int[] locations = new int[2];

            rootView.getLocationOnScreen(locations);

            sceneWindow.show(locations[0], locations[1]);

            sceneImg.setSelected(true);
        }
    }

    /**
     * Adds the toolbar at (toolbarX, 86) only when it is not shown. FLAG_NOT_FOCUSABLE keeps it
     * from taking key input focus, and onShow needs setToolbarListener to have been called first.
     */
    public void show() {

        if (!rootView.isShown()) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            layoutParams.format = PixelFormat.RGBA_8888;

            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            layoutParams.x = toolbarX;

            layoutParams.y = 86;

            layoutParams.width = 232;

            layoutParams.height = 704;

            windowManager.addView(rootView, layoutParams);

            listener.onShow();
        }
    }

    /**
     * Shows the toolbar when it is hidden, and otherwise closes it through closeToolbar, which
     * also hides both popups.
     */
    public void toggle() {

        if (!rootView.isShown()) {

            show();
        } else {

            closeToolbar();
        }
    }

    /**
     * 工具栏显示事件
     */
    public interface ToolbarListener {

        /**
         * 关闭
         */
        void onClose();

        /**
         * 显示
         */
        void onShow();
    }

    /**
     * Notified on every toolbar button click, before the click is handled.
     */
    public interface ToolbarClickListener {

        void onToolbarClick();
    }
}
