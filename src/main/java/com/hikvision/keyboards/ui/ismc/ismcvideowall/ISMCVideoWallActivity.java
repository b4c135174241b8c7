/*
 * Runs a video-wall control screen built from a top bar, an output grid, a layer of draggable
 * windows, a region map and a channel panel. Taps, panel commands, voice keywords and window drags
 * go to a VideoWallPresenter, which redraws the screen through the VideoWallView methods this
 * class implements. onStart asks for the root resource list while no root code is known. onResume
 * waits 100 ms in the background, then shows the control button, resumes the wall and subscribes
 * to event topic 2; onPause undoes that subscription. The shared rootCode and rootName are set by
 * the first non-empty resource load, and they decide what the channel button and a cleared search
 * request.
 */
package com.hikvision.keyboards.ui.ismc.ismcvideowall;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;
import android.os.Message;
import android.text.TextUtils;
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

import app.adapter.OprOutputGridAdapter;
import app.adapter.VideoWallWinAdapter;
import app.model.MapSize;
import app.model.WallInfo;
import app.model.WallSession;
import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.popup.IsmcWallToolbarPopup;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.ListUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseISMCActivity;
import com.hikvision.keyboards.ui.videowall.operate.VideoWallOprMap;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ISMCVideoWallActivity extends BaseISMCActivity implements
        BaseISMCActivity.DrawerStateListener, VideoWallView, View.OnClickListener {
    /**
     * Time of the last isRapidRepeat call. In the code shown, only the permission-denied message
     * path calls it.
     */
    private long lastTapTime;
    /**
     * Time of the last keyword result, whether it was handled or dropped. A result arriving less
     * than 1000 ms after it is ignored.
     */
    private long lastRecognizeTime;

    /**
     * Draws the wall windows inside windowContainer. initViews creates it, and initWindowLayout
     * replaces it with a fresh instance that has the same listener.
     */
    private VideoWallWinAdapter windowManager;
    private VideoWallPresenter presenter;
    private OprOutputGridAdapter outputAdapter;
    private IsmcChanPanel wallController;
    private boolean uiShowing = false; //  保存UI显示状态
    /**
     * Raised on every resume and pause. A delayed resume step runs only if it still matches.
     */
    private int resumeCount;

    private PtzControlPanel controlPanel;
    /**
     * Empty until a non-empty resource list arrives, and emptied again by an empty one. While it
     * is set, the channel button asks for its children with type 2 instead of the root list with
     * type 1.
     */
    private String rootCode;
    private String rootName;
    private LinearLayout refreshFrame;
    private LinearLayout mapFrame;
    private LinearLayout chanFrame;
    private LinearLayout moreFrame;

    private TextView titleText;
    private ImageView menuImage;

    private IsmcWallToolbarPopup moreMenu;
    private VideoWallOprMap mapView;
    private GridView outputGrid;

    private FrameLayout windowContainer;

    /**
     * Reports whether the previous call came at most 500 ms earlier, and always records the
     * current time first. For example, calls at 1000 and 1300 ms differ by 300, so the second
     * returns true. A run of calls 400 ms apart keeps returning true, and a negative gap counts as
     * not a repeat.
     */
    private boolean isRapidRepeat() {
        long curTime = System.currentTimeMillis();
        long timeTaken = curTime - lastTapTime;
        lastTapTime = curTime;

        if (timeTaken >= 0 && timeTaken <= 500L) {
            return true;
        }

        return false;
    }

    @Override
    public void setTitle(String name) {
        CallerLog.logInfoLocated("name --> " + name);
        this.titleText.setText(name);
    }

    @Override
    public void dismissMoreMenu() {
        if (this.moreMenu != null) {
            this.moreMenu.dismiss();
        }
    }

    /**
     * The map is only used for walls wider or taller than 4. A 4x4 wall hides the map and clears
     * the map button, while a 4x6 wall refreshes the map windows. When there is no wall info,
     * nothing changes.
     */
    @Override
    public void refreshMapMode() {
        final WallInfo deviceList = AppState.getInstance().getIsmcWall();

        if (deviceList != null) {
            this.mapView.setMapSize(deviceList.row, deviceList.col);

            if (deviceList.row <= 4 && deviceList.col <= 4) {
                mapFrame.setSelected(false);

                mapView.setVisibility(View.INVISIBLE);
            } else {
                mapView.updateMapWin();
            }
        }
    }

    @Override
    public void showChannels(ArrayList<WallSession> sources) {
        moreMenu.updateWalls(sources);
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_ismcvideo_wall, null);
    }

    @Override
    public void setCheckedChannels(List<Integer> nums) {
        this.moreMenu.showDivideChoices(nums);
    }

    @Override
    public void setControlPanelEnabled(boolean enabled) {
        controlPanel.setControlsEnabled(enabled);
    }

    @Override
    public void setWallResources(List<JNIWallResource> data) {
        wallController.showSearchResults(data);
    }

    @Override
    public void onMenuClosed() {
        this.menuImage.setSelected(false);
    }

    @Override
    public void onMenuOpened() {
        this.menuImage.setSelected(true);
    }

    /**
     * A result is dropped if it comes within 1000 ms of the last one, contains either of two
     * excluded keywords, arrives while the UI is not showing (after onPause), or arrives while a
     * loading view is up. Each drop still resets the timer, so a steady stream of results less
     * than a second apart is all dropped.
     */
    @Override
    public void onKeywords(final String result) {
        super.onKeywords(result);

        CallerLog.logInfoDetailed("onRecognizingResult result --> " + result);

        final long curTime = System.currentTimeMillis();

        long timeTaken = curTime - lastRecognizeTime;
        if (timeTaken < 1000L) {
            lastRecognizeTime = curTime;
            return;
        }

        if (result.contains("bendiyulan") || result.contains("dianshiqiang")) {
            lastRecognizeTime = curTime;
            return;
        }

        if (!uiShowing) {
            CallerLog.logInfoSimple("mIsUIShowing is false");
            lastRecognizeTime = curTime;
            return;
        }

        if (LoadingManager.isShowing()) {
            CallerLog.logInfoSimple("LoadingView isShow");
            lastRecognizeTime = curTime;
            return;
        }

        // The rest runs on the UI thread because it opens and closes the loading view and calls
        // the presenter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.contains("haoshangqiang")) {
                    LoadingManager.showWithTimeout(activity);

                    int id = AppUtil.getShelfIndex(result);

                    // Only shelf indexes 1 to 10 are played. Any other value closes the loading
                    // view, and nothing is sent.
                    if (id < 1 || id > 10) {
                        CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + id);
                        LoadingManager.dismiss();
                        return;
                    } else {

                        // The resource carries only kbCode, so the presenter has only that code to
                        // work with when it plays.
                        JNIWallResource wallResource = new JNIWallResource();

                        wallResource.kbCode = id;

                        presenter.playResource(wallResource);
                    }
                } else if (result.contains("shangyige")) {
                    LoadingManager.showWithTimeout(activity);

                    presenter.setPlaying(true);
                } else if (result.contains("xiayige")) {
                    LoadingManager.showWithTimeout(activity);

                    presenter.setPlaying(false);
                } else {
                    // Any other result is turned into a WindowSpec and sent at once. After a 500
                    // ms background wait, a second spec with zero row, column span and flags is
                    // sent, so the first one is in effect for about half a second.
                    final WindowSpec spec = AppUtil.getDirectionParams(result);

                    presenter.setResourceInfo(spec);

                    AsyncRunner.execute(new TaskCallback() {
                        @Override
                        public void runInBackground() {
                            try {
                                Thread.sleep(500L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            WindowSpec resetSpec = new WindowSpec();
                            resetSpec.row = 0;
                            resetSpec.rowSpan = spec.row;
                            resetSpec.colSpan = 0;
                            resetSpec.flags = 0;

                            presenter.setResourceInfo(resetSpec);
                        }
                    });
                }

                // The timer is updated only after this UI-thread work has run, not when the result
                // arrived.
                lastRecognizeTime = curTime;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lifting a finger anywhere on the screen hides the channel panel's keyboard. The event is
        // still passed on normally.
        if (ev.getAction() == MotionEvent.ACTION_UP && this.wallController != null) {
            this.wallController.hideKeyboard();
        }

        return super.dispatchTouchEvent(ev);
    }

    // ---------------------- VideoWallView impl
    @Override
    public void setWallWindowsEnabled(boolean state) {
        windowManager.removeSelected(state);
    }

    @Override
    public void selectWindow(VideoWinStruct winStruct) {
        this.windowManager.findWindowById(winStruct);
    }

    @Override
    public void setOutputGridHidden(boolean hidden) {
        this.outputGrid.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refreshWindows() {
        this.windowManager.clearSelection();
        this.outputAdapter.clearSelection();
    }

    @Override
    public void setWindowsVisible(boolean state) {
        this.windowManager.confirmLayout(state);
    }

    @Override
    public void updateWindow(VideoWinStruct winStruct) {
        this.windowManager.createWindow(winStruct);
    }

    @Override
    public void setMoreMenuEnabled(boolean enabled) {
        if (this.moreMenu != null) {
            this.moreMenu.setEnlarged(enabled);
        }
    }

    @Override
    public void showPresets(List<SceneInfo> sceneInfos) {
        this.moreMenu.updateScenes(sceneInfos);
    }

    @Override
    public void setOutputs(JNIOutputCfg[] data,
                           int rowMin,
                           int rowMax,
                           int colMin,
                           int colMax) {
        // The bounds are packed into MapSize in the order rowMin, rowMax, colMin, colMax, which is
        // the same order this method receives them.
        this.outputAdapter.setOutputs(data, new MapSize(rowMin, rowMax, colMin, colMax));
    }

    @Override
    protected void initData() {
        super.initData();

        AppState.getInstance().getBusiness().setWallMode(3);
    }

    @Override
    public void initWindowLayout() {
        windowManager = new VideoWallWinAdapter(windowContainer, this.activity, 1);
        windowManager.setListener(windowListener);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // topbar
        titleText = findViewById(R.id.topbar_title_text);
        menuImage = findViewById(R.id.topbar_menu_image);
        refreshFrame = findViewById(R.id.topbar_refresh_frame);
        mapFrame = findViewById(R.id.topbar_map_frame);
        chanFrame = findViewById(R.id.topbar_chan_frame);
        moreFrame = findViewById(R.id.topbar_more_frame);

        mapView = findViewById(R.id.video_wall_map_container);
        mapView.setMapMode(1);

        windowContainer = findViewById(R.id.video_wall_window_container);
        outputGrid = findViewById(R.id.output_grid_view);

        // The presenter must exist before IsmcChanPanel is built, because the panel is given it in
        // its constructor. init runs straight away.
        presenter = new WallPresenter(this);
        presenter.init();

        this.outputAdapter = new OprOutputGridAdapter(this.activity, this.outputGrid, 1);
        // The grid starts with 4 columns. Selecting a map region or calling setColumnCount changes
        // this later.
        this.outputGrid.setNumColumns(4);
        this.outputGrid.setAdapter(this.outputAdapter);

        this.windowManager = new VideoWallWinAdapter(this.windowContainer, this.activity, 1);
        this.windowManager.setListener(this.windowListener);

        this.controlPanel = new PtzControlPanel(this.activity);

        this.wallController = new IsmcChanPanel(this.activity, this.presenter);
    }

    @Override
    public void setColumnCount(int num) {
        this.outputGrid.setNumColumns(num);
    }

    /**
     * True once a non-empty list has set the root. An empty list resets it, so the next non-empty
     * list sets the root again.
     */
    private boolean isFirstResourceLoaded = false; // 是否第一次加载
    @Override
    public void onWallResourcesLoaded(List<JNIWallResource> resources, int resType) {
        // Clearing the root here makes the next channel tap, search clear or onStart ask for the
        // root list again.
        if (ListUtils.isEmpty(resources)) {
            this.isFirstResourceLoaded = false;
            rootCode = "";
            rootName = "";

            this.wallController.clearCrumb("");
            this.wallController.clearAdapter();
        } else {
            // The flag is passed before this method updates it, so the panel receives false with
            // the first list.
            this.wallController.onResourcesReceived(resources,
                    this.isFirstResourceLoaded, resType);

            // 获取根资源信息
            if (!this.isFirstResourceLoaded) {
                // Each pass overwrites the root, so it ends up as the last element of the first
                // non-empty list. For example, a list [A, B] makes B the root.
                for (JNIWallResource res : resources) {
                    this.rootCode = res.code;
                    this.rootName = res.name;

                    this.isFirstResourceLoaded = true;
                    CallerLog.logInfoSimple("isFirstReqResource is run --> mRootName==" + this.rootName);
                }
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        this.setDrawerStateListener(this);
        this.menuImage.setOnClickListener(this);
        this.refreshFrame.setOnClickListener(this);
        this.mapFrame.setOnClickListener(this);
        this.chanFrame.setOnClickListener(this);
        this.moreFrame.setOnClickListener(this);
        this.outputGrid.setOnItemClickListener(this.itemClickListener);
        this.outputAdapter.setListener(this.outputListener);
        this.wallController.setListener(this.wallControllerListener);
        this.controlPanel.setListener(this.panelListener);
        this.mapView.setOnMapCtrlListener(this.mapCtrlListener);
    }

    @Override
    public void setWindowPositions(JNIWinPosition[] data, int rowMin, int rowMax, int colMin, int colMax) {
        // The range is set before the positions so the windows are laid out against the new
        // bounds.
        windowManager.setWallRange(new MapSize(rowMin, rowMax, colMin, colMax));
        windowManager.setPositions(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The channel button asks for the root's children with type 2 if a root is known, and
            // otherwise the root list with type 1. It then flips its own selection and shows or
            // hides the panel.
            case R.id.topbar_chan_frame:
                LoadingManager.showWithTimeout(activity);

                if (!TextUtils.isEmpty(rootCode)) {
                    this.presenter.requestWallInfo(this.rootCode, 2);
                } else {
                    this.presenter.requestWallInfo("", 1);
                }

                this.chanFrame.setSelected(!this.chanFrame.isSelected());

                wallController.togglePanel();
                break;
            case R.id.topbar_map_frame:
                WallInfo deviceList = AppState.getInstance().getIsmcWall();
                if (deviceList != null) {
                    // The map is refused with a warning for walls that are at most 4 rows and at
                    // most 4 columns. Without any wall info, the map still toggles.
                    if (deviceList.col <= 4 && deviceList.row <= 4) {
                        // 地图不可用
                        ToastUtils.showWarnResource(R.string.col_row_not_support);
                        return;
                    }
                }

                this.mapFrame.setSelected(!this.mapFrame.isSelected());
                this.mapView.setVisibility(!this.mapFrame.isSelected()
                        ? View.INVISIBLE : View.VISIBLE);

                ScaleAnimation mapAnim;
                if (this.mapFrame.isSelected()) {
                    // The map grows from 0 to 1 when shown and shrinks from 1 to 0 when hidden,
                    // over 400 ms. The pivot is given in absolute pixels as the view's width and
                    // height, which puts it at the bottom-right corner.
                    mapAnim = new ScaleAnimation(0, 1, 0, 1,
                            this.mapView.getWidth(),
                            this.mapView.getHeight());
                } else {
                    mapAnim = new ScaleAnimation(1, 0, 1, 0,
                            this.mapView.getWidth(),
                            this.mapView.getHeight());
                }

                mapAnim.setDuration(400);
                this.mapView.startAnimation(mapAnim);
                break;
            case R.id.topbar_refresh_frame:
                LoadingManager.showWithTimeout(activity);

                // Refresh reconnects first and then reloads, with a loading view showing.
                this.presenter.reconnectWall();
                this.presenter.reloadWall();
                break;
            case R.id.topbar_more_frame:
                this.moreFrame.setSelected(!this.moreFrame.isSelected());

                // The popup is built on the first tap and reused after that. Its dismiss listener
                // clears the more button.
                if (this.moreMenu == null) {
                    this.moreMenu = new IsmcWallToolbarPopup(this.activity, this.presenter, v);

                    this.moreMenu
                            .setDismissListener(this.menuDismissListener);
                }

                this.presenter
                        .setCurrentResource(this.presenter.getCurrentResource());

                this.moreMenu.show();
                break;
            case R.id.topbar_menu_image:
                openDrawer();
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Resets the breadcrumb to the root name and releases the control panel and channel panel
        // before unsubscribing.
        wallController.clearCrumb(rootName);
        this.controlPanel.release();
        this.wallController.dismissPanel();

        /* 取消消息订阅 */
        EventDispatcher.getInstance().unsubscribe(
                2,
                this.notifyObserver
        );

        this.presenter.setMode(0);
        // Raising the counter here makes any onResume callback still waiting do nothing except
        // close the loading view.
        resumeCount++;

        uiShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps this resume's number. For example, a resume sets it to 1 and a pause during the
        // wait raises the counter to 2. onFinished then sees 1 ≠ 2 and only closes the loading
        // view.
        final int resumeId = ++resumeCount;
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void onStart() {
                super.onStart();

                LoadingManager.showWithTimeout(activity);
            }

            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                if (resumeId != resumeCount) {
                    LoadingManager.dismiss();
                    return;
                }
                // 显示云镜控制板
                controlPanel.showButton();
                // 恢复电视墙状态
                presenter.resumeWall();
                /* 订阅消息 */
                EventDispatcher.getInstance().subscribe(
                        2,
                        notifyObserver
                );
            }
        });

        // This is set immediately, not after the delay, so voice commands are accepted during the
        // 100 ms wait.
        uiShowing = true;
    }


    @Override
    protected void onStart() {
        super.onStart();

        // 初始化树
        LoadingManager.showWithTimeout(activity);

        // The root list is requested only when no root code is stored. A root learned earlier
        // carries over across stop and start.
        if (TextUtils.isEmpty(rootCode)) {
            LoadingManager.showWithTimeout(activity);

            this.presenter.requestWallInfo("", 1);
        }
    }

    OprOutputGridAdapter.OnSelectListener outputListener = new OprOutputGridAdapter.OnSelectListener() {
        @Override
        public void onSelected(JNIOutputCfg item, Boolean mutable) {
            // When mutable is true, any selected window is cleared before the chosen output is
            // passed to the presenter.
            if (mutable) {
                // 去除之前选择的资源
                windowManager.clearSelection();
            }

            presenter.updateOutputCfg(item);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView,
                                View view,
                                int position,
                                long l) {
            // Selecting an output cell clears the window selection so that only one of the two is
            // selected.
            outputAdapter.selectPosition(position);

            // 去除之前的资源
            windowManager.clearSelection();
        }
    };

    VideoWallOprMap.OnMapCtrlListener mapCtrlListener = new VideoWallOprMap.OnMapCtrlListener() {
        @Override
        public void onRegionSelected(MapSize mapSize) {
            final MapSize range = mapSize;

            // The column count is the inclusive column span: colStart 2 and colEnd 5 give 4
            // columns. The grid, the output range and the window range are all moved to the
            // region, and then the output config and window selection are cleared.
            outputGrid.setNumColumns(range.colEnd - range.colStart + 1);
            outputAdapter.setRange(mapSize);
            windowManager.setWallRange(mapSize);

            presenter.updateOutputCfg(null);

            windowManager.clearSelection();
        }
    };

    PtzControlPanel.PtzCommandListener panelListener = new PtzControlPanel.PtzCommandListener() {
        @Override
        public void onCommand(int id, int pos, int area) {
            LoadingManager.showWithTimeout(activity);
            presenter.selectPanelItem(id, pos, area);
        }
    };

    VideoWallWinAdapter.Listener windowListener = new VideoWallWinAdapter.Listener() {
        @Override
        public void onWindowOpen(int hWin) {
        }

        @Override
        public void onWindowSelected(VideoWinStruct winStruct, Boolean selected) {
            // Only a selection acts here, not a deselection. It clears the output selection, makes
            // the window current and saves the layout.
            if (selected) {
                outputAdapter.clearSelection();

                presenter.setCurrentResource(winStruct);

                presenter.saveWallLayout();
            }
        }

        @Override
        public void onWindowRemove(int hWin) {
            LoadingManager.showWithTimeout(activity);

            presenter.setSelectedWindow(hWin);
        }

        @Override
        public void onLayoutChanged() {
        }

        @Override
        public void onWindowRectChanged(int hWin,
                                        int left,
                                        int top,
                                        int width,
                                        int height) {
            // The logged values are the pixel values divided by 19.2 (left 192 logs x:10.0). The
            // presenter receives the raw pixels.
            Log.v("onMove --> ", "hWin:" + hWin + " x:" + (left * 1.0) / 19.2 +
                    " y:" + (top * 1.0) / 19.2 +
                    " w:" + (width * 1.0) / 19.2 +
                    " h:" + (height * 1.0) / 19.2);

            LoadingManager.showWithTimeout(activity);

            presenter.onWindowMoved(hWin, left, top, width, height);
        }
    };

    IsmcChanPanel.IsmcChanPanelListener wallControllerListener = new IsmcChanPanel.IsmcChanPanelListener() {
        @Override
        public void onEnterPressed() {
            LoadingManager.showWithTimeout(activity);

            presenter.setPlaying(true);
        }

        @Override
        public void onBackspace() {
            LoadingManager.showWithTimeout(activity);

            presenter.setPlaying(false);
        }

        @Override
        public void onSearchCleared() {
            LoadingManager.showWithTimeout(activity);

            // Clearing the search reloads the root's resources with type 1, or the root list if no
            // root is known.
            if (!TextUtils.isEmpty(rootCode)) {
                presenter.requestWallInfo(rootCode, 1);
            } else {
                presenter.requestWallInfo("", 1);
            }
        }

        @Override
        public void onPanelShown() {
            chanFrame.setSelected(true);
        }

        @Override
        public void onPanelHidden() {
            chanFrame.setSelected(false);
        }

        @Override
        public void onChannelNumber(int id) {
            // -1 means the panel had no number to give. A warning is shown and nothing is played.
            if (id == -1) {
                // 无法显示
                ToastUtils.showWarnResource(R.string.panel_value_empty);

                return;
            }

            LoadingManager.showWithTimeout(activity);

            JNIWallResource wallResource = new JNIWallResource();

            wallResource.kbCode = id;

            presenter.playResource(wallResource);
        }
    };

    IsmcWallToolbarPopup.IsmcToolbarDismissListener menuDismissListener = new IsmcWallToolbarPopup.IsmcToolbarDismissListener() {
        @Override
        public void onDismiss() {
            moreFrame.setSelected(false);
        }
    };

    private Observer notifyObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The data is cast to Message. What 6 refreshes the wall with a loading view, what 7
            // reports a permission failure, and any other value is only logged.
            Message me = (Message) data;

            CallerLog.logInfoDetailed("mNotifyObserver me.what --> " + me.what);

            switch (me.what) {
                case 6: {
                    LoadingManager.showWithTimeout(activity);

                    presenter.refreshWall();

                    break;
                }

                case 7: {
                    // 非法访问，禁止操作
                    if (!isRapidRepeat()) {
                        ToastUtils.showFailResource(R.string.no_promise);

                        CallerLog.logInfoDetailed("mNotifyObserver no_promise --> ");
                    }

                    break;
                }
            }
        }
    };
}
