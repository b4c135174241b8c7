/*
 * Runs the video-wall operation screen: top-bar frames open the channel panel, toolbar, region
 * map, wall list and playback, and the listener fields below send each user action to the
 * presenter, usually after showing LoadingManager. The presenter (OutputPresenterImpl) reports
 * back through the VideoWallOprCallback methods, which push wall layouts, outputs, scenes,
 * divisions and preview placement into the window adapter, output grid, toolbar and popup. Window
 * selection and output selection exclude each other: choosing one clears the other and closes an
 * open toolbar. onResume subscribes to dispatcher event 2 and enables voice keywords. onPause
 * undoes both, closes panels and stops the preview decoder on a background thread.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.content.Intent;
import android.hikvision.padsdk.JNIEchoCfg;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWinPosition;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.MapSize;
import app.model.ScreenRect;
import app.model.WallInfo;
import app.model.WindowSpec;
import app.preview.PreviewWindow;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.ScreenUtils;
import app.util.TaskCallback;
import app.adapter.OprOutputGridAdapter;
import app.adapter.VideoWallWinAdapter;
import app.popup.VideoWallPopup;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseKeyBoardActivity;
import com.hikvision.keyboards.ui.videowall.playback.VideoWallBackActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 电视墙管理
 */

public class VideoWallOprActivity extends BaseKeyBoardActivity implements VideoWallOprCallback, View.OnClickListener, BaseKeyBoardActivity.DrawerStateListener {

    private LinearLayout titleFrame;  // 切换电视墙
    private TextView titleText;
    private ImageView titleImg;
    private LinearLayout menuFrame;
    private LinearLayout playbackFrame; // 录像回放
    private LinearLayout mapFrame;
    private LinearLayout chanFrame;
    private LinearLayout toolsFrame;

    private FrameLayout windowContainer;
    private VideoWallOprMap mapView;
    private GridView outputGrid;
    private ChanPanel channelPanel;

    private VideoWallPopup channelPopup;

    // 云台控制
    private PtzControlPanel controlPanel;
    // 预览窗口的管理类
    private VideoWallWinAdapter windowManager;
    // 输出的管理类
    private OprOutputGridAdapter outputAdapter;
    private ToolbarWindow operateMenuPanel;

    // 预览
    private PlayWindowView playView;
    /**
     * Preview controller created in initViews and bound to playView. updateWinOverlay sizes and
     * places the view, and onPause stops and closes its decoder.
     */
    private PreviewWindow getPlayWindowController;

    // 当前选中的窗口
    private VideoWinStruct selectedWin;

    /**
     * Created in initViews before ToolbarWindow. Every listener below and most callback methods go
     * through it, so initListeners and the callbacks need initViews to have run first.
     */
    private VideoWallOprControl presenter;
    /**
     * True only between onResume and onPause. While false, onKeywords records the timestamp and
     * drops the keyword.
     */
    private boolean recognizing = false;
    /**
     * Time of the last keyword that onKeywords saw. It is updated on every path, including ignored
     * keywords, so a steady stream of results closer than 1000 ms apart keeps being dropped.
     */
    private long lastVoiceTime;



    /**
     * Used by onPause and by wall selection, so that no panel, popup or map overlay from the old
     * state stays open. The map frame is deselected as well, so its next click opens the map again
     * instead of closing it.
     */
    private void closeAllPanels() {
        controlPanel.hidePanel();
        operateMenuPanel.closeToolbar();
        channelPanel.hidePanel();
        channelPopup.dismiss();
        mapView.setVisibility(View.INVISIBLE);
        mapFrame.setSelected(false);
    }

    @Override
    public void updateSceneList(List<SceneInfo> listItems) {
        // Shows the scene window before its data is set, so the toolbar already displays the list
        // when it fills.
        operateMenuPanel.showSceneWindow();
        operateMenuPanel.setSceneData(listItems);
    }

    @Override
    public PreviewWindow getPlayWindowController() {
        return getPlayWindowController;
    }

    @Override
    public void updateMap() {
        mapView.updateMapWin();
    }

    private void startPlayback() {
        // Uses the presenter's selected window, not the selectedWin field, so a window that
        // listeners have deselected locally can still be played back while the presenter keeps it.
        VideoWinStruct windowSpec = presenter.getSelectedWin();
        if (windowSpec != null) {
            // 只有这些窗口类型支持回放
            if (windowSpec.winType == 0
                    || windowSpec.winType == 1
                    || windowSpec.winType == 3
                    || windowSpec.winType == 4
                    || windowSpec.winType == 5
                    || windowSpec.winType == 7
                    || windowSpec.winType == 8
                    || windowSpec.winType == 9) {
                // VideoWallBackActivity receives the window handle and the current sub-window
                // index under these two extra keys.
                Intent intent = new Intent(activity, VideoWallBackActivity.class);
                intent.putExtra("key_select_win_hWin", windowSpec.winId);
                intent.putExtra("key_select_win_sub_win", windowSpec.currentIndex);
                startActivity(intent);
            } else {
                ToastUtils.showWarnResource(R.string.dvr_no_support);
            }
        } else {
            ToastUtils.showWarnResource(R.string.select_window_first);
        }
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_video_wall_opr, null);
    }

    @Override
    public void updateWallLayout(JNIWinPosition[] winPosition, MapSize mapSize) {
        // The range is set before the positions, so the adapter places the windows against the
        // wall span that is current.
        windowManager.setWallRange(mapSize);
        windowManager.setPositions(winPosition);
    }

    @Override
    public void updateDivideData(List<Integer> list) {
        operateMenuPanel.showDivideWindow();
        operateMenuPanel.setDivideData(list);
    }

    @Override
    public void updateWinOverlay(boolean isPlaying, MapSize mapSize, JNIEchoCfg echoCfg) {
        // The preview is shown only when playback is active and both the visible wall span and the
        // echo region are known. Otherwise it is removed from layout with GONE.
        if (isPlaying && mapSize != null && echoCfg != null) {
            playView.setVisibility(View.VISIBLE);
            // Each wall cell gets an equal share of the screen width and of the screen height less
            // 72 pixels. Example: colStart 2, colEnd 4 gives col 3, and a 1920-pixel width gives
            // colW 640.
            int col = mapSize.colEnd - mapSize.colStart + 1;
            int row = mapSize.rowEnd - mapSize.rowStart + 1;
            int colW = ScreenUtils.getScreenWidth() / col;
            int rowH = (ScreenUtils.getScreenHeight() - 72) / row;
            ScreenRect sr = new ScreenRect();
            // The ScreenRect fields carry, in order, the preview width (echo column count times
            // colW), the height (echo row count times rowH), the left margin (columns from
            // colStart to the echo start) and the top margin (rows from rowStart to the echo
            // start). They are applied to the layout params below.
            sr.bottom = (echoCfg.endCol - echoCfg.startCol + 1) * colW;
            sr.right = (echoCfg.endRow - echoCfg.startRow + 1) * rowH;
            // Continuing the example, an echo region over columns 3 to 4 gives width 2 × 640 =
            // 1280 and left margin (3 − 2) × 640 = 640. An echo column before colStart would give
            // a negative margin.
            sr.top = (echoCfg.startCol - mapSize.colStart) * colW;
            sr.left = (echoCfg.startRow - mapSize.rowStart) * rowH;
            Log.v("VideoWallOprActivity", " ---> " + mapSize.toString());
            Log.v("VideoWallOprActivity", " ---> " + echoCfg.toString());
            Log.v("VideoWallOprActivity", " ---> " + sr.toString() + "  " + (echoCfg.startCol - mapSize.colStart) + "  "
                    + (echoCfg.startRow - mapSize.rowStart));
            // The view is assumed to sit in a FrameLayout, because the cast to
            // FrameLayout.LayoutParams needs that and setMargins places it from the top-left
            // corner.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playView.getLayoutParams();
            params.width = sr.bottom;
            params.height = sr.right;
            params.setMargins(sr.top, sr.left, 0, 0);
            playView.setLayoutParams(params);
        } else {
            playView.setVisibility(View.GONE);
        }
    }


    @Override
    public void removeSelected(boolean baseSelected) {
        windowManager.removeSelected(baseSelected);
    }

    @Override
    public void updateWindow(VideoWinStruct videoWin) {
        // The presenter hands over a changed window, and the adapter looks it up by id to apply
        // the change.
        windowManager.findWindowById(videoWin);
    }

    @Override
    public void clearSelections() {
        // Clears window and output selection together, so neither stays highlighted after the
        // presenter resets its own selection.
        windowManager.clearSelection();
        outputAdapter.clearSelection();
    }

    @Override
    public void confirmLayout(boolean isBigLayout) {
        windowManager.confirmLayout(isBigLayout);
    }

    @Override
    public void createWindow(VideoWinStruct videoWinStruct) {
        windowManager.createWindow(videoWinStruct);
    }

    @Override
    public void updateIconState(int baseIcon, int compIcon) {
        controlPanel.updateIconState(baseIcon, compIcon);
    }

    @Override
    public void closeOperatePanel() {
        operateMenuPanel.closeToolbar();
    }

    @Override
    public void updateOperateState(boolean enabled) {
        // The enlarged state is set before the toolbar refreshes its selection state, so the
        // refresh shows the new flag.
        operateMenuPanel.setEnlarged(enabled);
        operateMenuPanel.refreshSelectionState();
    }

    @Override
    public void showVideoWalls(List<WallInfo> fullWalls) {
        // Switches the title arrow to its up state while the wall list is open.
        // channelSelectListener.onDismiss sets it back.
        titleImg.setImageResource(R.drawable.title_up_selector);
        channelPopup.setVideoWalls(fullWalls);
        channelPopup.show();
    }

    @Override
    public void setOutputs(JNIOutputCfg[] jniOutputCfg, MapSize mapSize) {
        outputAdapter.setOutputs(jniOutputCfg, mapSize);
    }

    @Override
    public void updateGridColumns() {
        // Resets the grid to the full column count of the local wall, which removes any narrowing
        // done by onRegionSelected.
        outputGrid.setNumColumns(AppState.getInstance().getLocalWall().col);
    }

    @Override
    public void refreshTitle() {
        WallInfo wallInfo = AppState.getInstance().getLocalWall();
        // With a controller device the title is prefixed with the wall id, e.g. "3.Lobby". Otherwise
        // only the name is shown.
        if (presenter.hasControllerDevice()) {
            titleText.setText(wallInfo.wallId + "." + wallInfo.name);
        } else {
            titleText.setText(wallInfo.name);
        }
        // The map grid takes the wall's rows and columns, so the regions it offers match the wall
        // that the title now names.
        mapView.setMapSize(wallInfo.row, wallInfo.col);
    }

    @Override
    public void selectChannel(int baseIcon, int winType) {
        channelPanel.selectChan(baseIcon, winType);
    }

    /*
    --------------------------------------------------------------
        Listeners
    --------------------------------------------------------------
    */
    @Override
    public void onMenuOpened() {
        menuFrame.setSelected(true);
    }

    @Override
    public void onMenuClosed() {
        menuFrame.setSelected(false);
    }

    @Override
    public void onKeywords(String keyword) {
        // The base class handles the keyword first. The checks below only decide whether this
        // screen also acts on it.
        super.onKeywords(keyword);
        CallerLog.logInfoLocated("onRecognizingResult result --> " + keyword);
        final long nowTime = System.currentTimeMillis();
        // Either of these two keywords only refreshes the timestamp. Any keyword that follows
        // within 1000 ms is therefore dropped by the next check.
        if (keyword.contains("bendiyulan") || keyword.contains("dianshiqiang")) {
            lastVoiceTime = nowTime;
            return;
        }
        if (nowTime - lastVoiceTime < 1000L) {
            lastVoiceTime = nowTime;
            return;
        }

        if (!recognizing) {
            lastVoiceTime = nowTime;
            return;
        }
        // A keyword is dropped while a loading view is up, so that a new command is not sent while
        // the previous one is still pending.
        if (LoadingManager.isShowing()) {
            CallerLog.logInfoSimple("LoadingView isShow");
            lastVoiceTime = nowTime;
            return;
        }
        // The command runs on the UI thread because every branch shows or dismisses
        // LoadingManager.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keyword.contains("shangyige")) {
                    LoadingManager.showWithTimeout(activity);
                    presenter.switchPrevNext(true);
                } else if (keyword.contains("xiayige")) {
                    LoadingManager.showWithTimeout(activity);
                    presenter.switchPrevNext(false);
                } else if (keyword.contains("haoshangqiang")) {
                    LoadingManager.showWithTimeout(activity);
                    // The shelf index must be between 1 and 10. Outside that range the loading
                    // view opened just before is dismissed and no camera is switched.
                    int id = AppUtil.getShelfIndex(keyword);
                    if (id < 1 || id > 10) {
                        CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + id);
                        LoadingManager.dismiss();
                        return;
                    }
                    presenter.switchCamera(id);
                } else {
                    // Any other keyword is taken as a PTZ direction. AppUtil decides the
                    // parameters, and this code does not check them.
                    final WindowSpec direction = AppUtil.getDirectionParams(keyword);
                    presenter.controlPtz(direction);
                    // 定时处理, 停止
                    AsyncRunner.execute(new TaskCallback() {
                        @Override
                        public void runInBackground() {
                            // The 500 ms wait runs in the background, so the UI thread stays free
                            // while the first PTZ command takes effect.
                            try {
                                Thread.sleep(500);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            // The second command copies the first command's row into rowSpan and
                            // sets row, colSpan and flags to 0. It is sent only after the 500 ms
                            // wait.
                            WindowSpec nDirection = new WindowSpec();
                            nDirection.row = 0;
                            nDirection.rowSpan = direction.row;
                            nDirection.colSpan = 0;
                            nDirection.flags = 0;
                            presenter.controlPtz(nDirection);
                        }
                    });
                }
                // The timestamp is set only after the command has been dispatched on the UI
                // thread, so this path too sets the 1000 ms window.
                lastVoiceTime = nowTime;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger lift anywhere on the screen closes the channel panel's overlays before the
        // event reaches its target. The null check covers touches that arrive before initViews
        // creates the panel.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (channelPanel != null) {
                channelPanel.dismissOverlays();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_menu_frame:
                openDrawer();
                break;
            case R.id.topbar_title_frame:
                // The wall list is loaded only while the arrow is shown, that is, only when a
                // controller device was there at the last onResume.
                if (titleImg.getVisibility() == View.VISIBLE) {
                    // LoadingManager stays up until the presenter answers, normally through
                    // showVideoWalls, or until its timeout.
                    LoadingManager.showWithTimeout(activity);
                    presenter.loadWalls();
                }
                break;
            case R.id.topbar_playback_frame:
                startPlayback();
                break;
            case R.id.topbar_map_frame:
                // The selected state of the map frame is the only record of whether the map is
                // open. Visibility and animation direction both follow it.
                mapFrame.setSelected(!mapFrame.isSelected());
                mapView.setVisibility(mapFrame.isSelected() ? View.VISIBLE : View.INVISIBLE);
                ScaleAnimation animation;
                if (mapFrame.isSelected()) {
                    // The six-argument ScaleAnimation takes its pivot in absolute pixels. Width
                    // and height therefore make the map grow from, and shrink into, its
                    // bottom-right corner over 400 ms.
                    animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, mapView.getWidth(), mapView.getHeight());
                } else {
                    animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, mapView.getWidth(), mapView.getHeight());
                }
                animation.setDuration(400L);
                mapView.startAnimation(animation);
                break;
            case R.id.topbar_chan_frame:
                // The frame's selected state is flipped here and also set by channelPanelListener
                // onShow and onHide when the panel reports its own state.
                chanFrame.setSelected(!chanFrame.isSelected());
                channelPanel.toggle();
                break;
            case R.id.topbar_tools_frame:
                operateMenuPanel.toggle();
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The PTZ panel is released and all panels are closed before the presenter pauses, so no
        // panel can send a command to a paused presenter.
        controlPanel.release();
        closeAllPanels();
        presenter.pause();
        // Unsubscribing and clearing recognizing stop capture and record events and voice keywords
        // from reaching this screen while it is in the background.
        EventDispatcher.getInstance().unsubscribe(2, messageObserver);
        recognizing = false;
        // The decoder is stopped and released off the UI thread. stopPlay runs before
        // closePlayer, so the window is stopped while its decoder still exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The operate device is cleared on the same background thread before the decoder
                // is stopped.
                AppState.getInstance().getBusiness().setOperateDevice(null, 0);
                getPlayWindowController.getDecoder().stopPlay(getPlayWindowController.getWindowIndex());
                getPlayWindowController.getDecoder().closePlayer();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller check is read once and used both for the wall reload below and for the
        // arrow visibility.
        boolean hasController = presenter.hasControllerDevice();
        // titleImg still shows the visibility from the previous pass here, because it is only
        // updated further down. The first wall is selected again only when the arrow was visible
        // and no controller device is there now.
        if (titleImg.getVisibility() == View.VISIBLE && !hasController) {
            LoadingManager.showWithTimeout(activity);
            presenter.selectFirstWall();
        } else {
            // The title is refreshed before the outputs load, so the wall name is shown while
            // LoadingManager is up.
            refreshTitle();
            LoadingManager.showWithTimeout(activity);
            presenter.refreshOutputs();
        }
        controlPanel.showButton();
        // The arrow is visible only with a controller device. That also gates the title click in
        // onClick.
        titleImg.setVisibility(hasController ? View.VISIBLE : View.GONE);
        // Subscribing to event 2 here and unsubscribing in onPause keeps exactly one subscription
        // for each visible period.
        EventDispatcher.getInstance().subscribe(2, messageObserver);
        recognizing = true;
    }

    @Override
    protected void initData() {
        super.initData();
        // The grid starts with the column count of the current wall. onRegionSelected later narrows
        // it to the selected span.
        outputGrid.setNumColumns(AppState.getInstance().getLocalWall().col);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleFrame = findViewById(R.id.topbar_title_frame);
        titleText = findViewById(R.id.topbar_title_text);
        titleImg = findViewById(R.id.topbar_title_img);
        menuFrame = findViewById(R.id.topbar_menu_frame);
        playbackFrame = findViewById(R.id.topbar_playback_frame);
        mapFrame = findViewById(R.id.topbar_map_frame);
        chanFrame = findViewById(R.id.topbar_chan_frame);
        toolsFrame = findViewById(R.id.topbar_tools_frame);

        mapView = findViewById(R.id.video_wall_map_container);
        windowContainer = findViewById(R.id.video_wall_window_container);
        // Both adapters get the activity and the number 5. The window adapter draws its windows
        // into windowContainer, and the output adapter also receives the grid it serves.
        windowManager = new VideoWallWinAdapter(windowContainer, activity, 5);
        outputGrid = findViewById(R.id.output_grid_view);
        outputAdapter = new OprOutputGridAdapter(activity, outputGrid, 5);
        outputGrid.setAdapter(outputAdapter);
        // The presenter must exist before ToolbarWindow, which takes it in its constructor.
        presenter = new OutputPresenterImpl(this);

        controlPanel = new PtzControlPanel(activity);
        channelPanel = new ChanPanel(activity);

        // ToolbarWindow keeps the presenter it is given, so presenter must not be replaced after
        // this point.
        operateMenuPanel = new ToolbarWindow(activity, presenter);

        channelPopup = new VideoWallPopup(activity, titleFrame);

        playView = findViewById(R.id.video_wall_play_view);
        // The controller is bound to playView, and the view starts invisible until
        // updateWinOverlay shows it.
        getPlayWindowController = new PreviewWindow(1);
        getPlayWindowController.setView(playView);
        playView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        titleFrame.setOnClickListener(this);
        menuFrame.setOnClickListener(this);
        playbackFrame.setOnClickListener(this);
        mapFrame.setOnClickListener(this);
        chanFrame.setOnClickListener(this);
        toolsFrame.setOnClickListener(this);

        setDrawerStateListener(this);
        // Two separate toolbar hooks: menuListener mirrors show and close on the tools frame, and
        // menuSelectListener hands the selected window back to the presenter on a toolbar click.
        operateMenuPanel.setToolbarListener(menuListener);
        operateMenuPanel.setToolbarCallback(menuSelectListener);
        outputGrid.setOnItemClickListener(outputItemClickListener);
        mapView.setOnMapCtrlListener(mapListener);
        controlPanel.setListener(controlPanelListener);
        outputAdapter.setListener(outputSelectListener);
        windowManager.setListener(showWinOverlay);
        channelPanel.setOperateListener(channelPanelListener);
        channelPopup.setListener(channelSelectListener);
    }

    ToolbarWindow.ToolbarListener menuListener = new ToolbarWindow.ToolbarListener() {
        @Override
        public void onClose() {
            toolsFrame.setSelected(false);
        }

        @Override
        public void onShow() {
            toolsFrame.setSelected(true);
        }
    };

    ToolbarWindow.ToolbarClickListener menuSelectListener = new ToolbarWindow.ToolbarClickListener() {
        @Override
        public void onToolbarClick() {
            // The locally held window is pushed to the presenter again and raised to the top
            // before the toolbar action runs. Without a selected window nothing is sent.
            if (selectedWin != null) {
                presenter.setSelectedWin(selectedWin);
                presenter.setSelectedWinTop();
            }
        }
    };

    AdapterView.OnItemClickListener outputItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Choosing an output cell clears any window selection, so only one kind of target is
            // selected at a time.
            outputAdapter.selectPosition(position);
            windowManager.clearSelection();
            if (operateMenuPanel.isShowing()) {
                operateMenuPanel.dismissToolbar();
                operateMenuPanel.hideDivideWindow();
            }
        }
    };

    VideoWallOprMap.OnMapCtrlListener mapListener = new VideoWallOprMap.OnMapCtrlListener() {
        @Override
        public void onRegionSelected(MapSize size) {
            // The grid is narrowed to the selected span. Example: colStart 1 and colEnd 3 give 3
            // columns.
            outputGrid.setNumColumns(size.colEnd - size.colStart + 1);
            outputAdapter.setRange(size);
            windowManager.setWallRange(size);
            // The output selection is cleared in the presenter and window selection is cleared in
            // the adapter, because the cells and windows in the old range no longer match the new
            // one.
            presenter.setSelectedOutput(null);
            windowManager.clearSelection();
            // The presenter gets the new span before the preview is placed again, using the
            // current play state and echo config.
            presenter.setMapSize(size);
            updateWinOverlay(presenter.isPlaying(), size, presenter.getEchoCfg());
        }
    };

    PtzControlPanel.PtzCommandListener controlPanelListener = new PtzControlPanel.PtzCommandListener() {
        @Override
        public void onCommand(int wallIndex, int winIndex, int type) {
            presenter.sendPtzCommand(wallIndex, winIndex, type);
        }
    };

    VideoWallWinAdapter.Listener showWinOverlay = new VideoWallWinAdapter.Listener() {

        @Override
        public void onWindowRectChanged(int hWin, int x, int y, int width, int height) {
            Log.v("onMove --> ", "hWin:" + hWin + " x:" + x / 19.2d + " y:" + y / 19.2d + " w:" + width / 19.2d + " h:" + height / 19.2d);
            // A moved or resized window is sent to the presenter, and LoadingManager stays up
            // until the device answers or the timeout runs out.
            LoadingManager.showWithTimeout(activity);
            presenter.moveWindowPosition(hWin, x, y, width, height);
        }

        @Override
        public void onWindowSelected(VideoWinStruct window, Boolean windowSelected) {
            if (windowSelected) {
                // The channel list is refreshed for the window and not for an output, so the
                // output side is null and the output selection is cleared next.
                presenter.refreshChanList(null, window);
                outputAdapter.clearSelection();
                selectedWin = window;
                presenter.setSelectedWin(window);
                CallerLog.logInfoDetailed("onSelect--mPresenter.setSelectedWin==");
                // The window is made the presenter's selection and raised to the top.
                presenter.setSelectedWinTop();
            } else {
                // Deselecting clears only the local field, and the presenter keeps its last
                // selected window.
                selectedWin = null;
            }

            if (operateMenuPanel.isShowing()) {
                operateMenuPanel.dismissToolbar();
                operateMenuPanel.hideDivideWindow();
            }
        }

        @Override
        public void onWindowRemove(int hWin) {
            // The window is closed on the presenter by handle. The local selection is cleared so
            // no later toolbar click or capture refers to a removed window.
            presenter.closeWindow(hWin);
            selectedWin = null;
        }

        @Override
        public void onWindowOpen(int hWin) {

        }

        @Override
        public void onLayoutChanged() {
            presenter.clearSelection();
        }
    };

    // 此处是channelPanel的事件处理
    ChanPanel.ChanPanelListener channelPanelListener = new ChanPanel.ChanPanelListener() {

        // 获取当前系统时间秒(ms)为单位
        long lastClickTime = System.currentTimeMillis();

        @Override
        public void onShow() {
            chanFrame.setSelected(true);
        }

        @Override
        public void onHide() {
            chanFrame.setSelected(false);
        }

        @Override
        public void onGroupSelected(int chanIndex) {
            LoadingManager.showWithTimeout(activity);
            presenter.playGroup(chanIndex);
        }

        @Override
        public void onChanSelected(int chanIndex) {
            // 设置1秒 连续点击限制, 防止多次点击
            if ((System.currentTimeMillis() - lastClickTime) < 1000) {
                // Clicks less than 1000 ms after the last accepted click are dropped. Because
                // lastClickTime starts when the listener is created, a click in the first second
                // after that is dropped too.
                CallerLog.logInfoSimple("click time between too short");
                return;
            }
            lastClickTime = System.currentTimeMillis();

            LoadingManager.showWithTimeout(activity);
            // Switching the camera uses the channel index from the panel, so a voice command and a
            // panel click take the same path through the presenter.
            presenter.switchCamera(chanIndex);
        }

        @Override
        public void onEnter() {
            LoadingManager.showWithTimeout(activity);
            // The enter action calls switchPrevNext with true and the clear action with false.
            // These are the same two calls the voice keywords use.
            presenter.switchPrevNext(true);
        }

        @Override
        public void onClear() {
            LoadingManager.showWithTimeout(activity);
            presenter.switchPrevNext(false);
        }
    };

    OprOutputGridAdapter.OnSelectListener outputSelectListener = new OprOutputGridAdapter.OnSelectListener() {
        @Override
        public void onSelected(JNIOutputCfg outputCfg, Boolean outputSelected) {
            // 输出源重新选择处理
            if (outputSelected) {
                presenter.refreshChanList(outputCfg, null);
                windowManager.clearSelection();
            }
            // The output is passed to the presenter on selection and on deselection alike. The
            // adapter supplies the config each time, and the log records whether it is null.
            presenter.setSelectedOutput(outputCfg);
            CallerLog.logInfoDetailed("onOutputAdapterListener--onSelected==outputCfg==null==" + (outputCfg == null));
            if (operateMenuPanel.isShowing()) {
                operateMenuPanel.dismissToolbar();
                operateMenuPanel.hideDivideWindow();
            }
        }
    };

    VideoWallPopup.VideoWallListener channelSelectListener = new VideoWallPopup.VideoWallListener() {
        @Override
        public void onVideoWallSelected(WallInfo wallInfo) {
            // Panels are closed before the wall changes, so nothing from the previous wall stays
            // open.
            closeAllPanels();
            LoadingManager.showWithTimeout(activity);
            presenter.selectVideoWall(wallInfo);
        }

        @Override
        public void onDismiss() {
            // Puts back the down arrow that showVideoWalls replaced with the up arrow.
            titleImg.setImageResource(R.drawable.title_down_selector);
        }
    };

    /**
     * Receives dispatcher event 2 while the screen is resumed. The argument must be an
     * android.os.Message, and only what values 3 to 6 are handled, while others are ignored.
     */
    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            Message msg = (Message) arg;

            switch (msg.what) {

                case 3:
                case 4:
                    LoadingManager.showWithTimeout(activity);
                    // Codes 3 and 4 both stop recording and pass true.
                    presenter.stopRecord(true);
                    break;
                case 5:
                    LoadingManager.showWithTimeout(activity);
                    presenter.restartRecord();
                    break;
                case 6:
                    LoadingManager.showWithTimeout(activity);
                    // Before capturing, the locally selected window is pushed to the presenter
                    // again and raised to the top. The 100 ms pause runs on whichever thread the
                    // dispatcher calls update on.
                    if (selectedWin != null) {
                        presenter.setSelectedWin(selectedWin);
                        presenter.setSelectedWinTop();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException exp) {
                            exp.printStackTrace();
                        }
                    }
                    // Capture runs even with no selected window, and then the presenter's own
                    // selection is used.
                    presenter.capturePicture();
                    break;
            }
        }
    };
}
