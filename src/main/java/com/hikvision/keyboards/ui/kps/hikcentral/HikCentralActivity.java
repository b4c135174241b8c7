/*
 * Screen for operating a video wall. It has a top bar, a grid of outputs, a container of placed
 * windows, a floating channel panel, a PTZ panel and a lazily created more popup. User actions go
 * to HikCentralPresenterApi, usually after the loading indicator is shown. The presenter answers
 * through the HikCentralView methods such as setOutputs, addWindow and setMoveResult. Output and
 * window selections exclude each other: selecting one clears the other. Voice keywords from
 * AsrManager are handled only between onResume and onPause.
 */
package com.hikvision.keyboards.ui.kps.hikcentral;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import app.asr.AsrManager;
import app.asr.KeywordListener;
import app.model.MapSize;
import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.adapter.OprOutputGridAdapter;
import app.adapter.VideoWallWinAdapter;
import app.popup.WallToolbarPopup;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.DrawerActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HikCentralActivity extends DrawerActivity implements HikCentralView, View.OnClickListener, DrawerActivity.MenuListener, KeywordListener {

    /**
     * Created in initViews with this activity as its view; every callback below sends its request
     * through it.
     */
    private HikCentralPresenterApi presenter;

    // 输出 图片 View Container 및 Adpater 와 Event Handler
    private GridView outputGridView;
    private OprOutputGridAdapter outputAdapter;

    private FrameLayout windowContainer;
    /**
     * Created only in clearWindows, so the presenter must call clearWindows before addWindow,
     * updateWindow, setWindowPositions, setMoveResult or setCloseEnabled.
     */
    private VideoWallWinAdapter outputSelector;

    private View menuImageView;
    private View refreshFrame;
    private View chanFrame;
    private View moreFrame;

    /**
     * PTZ panel: its button is shown on resume and it is released on pause.
     */
    private PtzControlPanel screenManager;

    private TextView titleText;

    /**
     * Its visibility is mirrored in chanFrame's selected state through onShown and onHidden.
     */
    private ChannelPanel chanPanel;
    /**
     * Stays null until the first tap on the more button; updateWallResources skips its update
     * until then.
     */
    private WallToolbarPopup morePopup;

    //语音
    private long lastRecognizeTime;
    /**
     * True only between onResume and onPause; keywords that arrive outside that span are dropped.
     */
    private boolean isUiShowing = false;

    private boolean needsRefresh;

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_hikcentral, null);
    }

    @Override
    public void updateWallList(List<JNIWallResource> result, boolean isFirstReqResource) {
        // The panel's list and crumbs are refreshed from the presenter's resource reply.
        chanPanel.updateList(result, isFirstReqResource);
    }

    @Override
    public void updateWallResources(List<JNIWallResource> result, boolean isFirstReqResource) {
        if (morePopup != null && result != null) {
            morePopup.updateWalls(result, isFirstReqResource);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        String tvWallId = presenter.getTvWallId();
        CallerLog.logInfoSimple("1.tvWallId -->  " + tvWallId);
        if (TextUtils.isEmpty(tvWallId)) {
            LoadingManager.showWithTimeout(activity);
            needsRefresh = false;
            this.presenter.refreshRootData(0);
        }
        if (needsRefresh) {
            LoadingManager.showWithTimeout(this);
            this.presenter.refreshRootData(0);
        }
    }

    @Override
    public void showWindows(List<SceneInfo> result) {
        morePopup.updateScenes(result);
    }

    @Override
    public void setOutputs(JNIOutputCfg[] outputs, int rowMin, int rowMax, int colMin, int colMax) {
        this.outputAdapter.setOutputs(outputs, new MapSize(rowMin, rowMax, colMin, colMax));
    }

    @Override
    public void clearWindows() {
        this.outputSelector = new VideoWallWinAdapter(windowContainer, activity, 102);
        outputSelector.setListener(wallSelectListener);
    }

    @Override
    public void setColumnCount(int outputCol) {
        this.outputGridView.setNumColumns(outputCol);
    }

    // 화면 출력 가능 리스트 Grid View Click Event Handler
    AdapterView.OnItemClickListener outputItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            outputAdapter.selectPosition(position);
            outputSelector.clearSelection();
        }
    };

    OprOutputGridAdapter.OnSelectListener outputCfgListener =
            new OprOutputGridAdapter.OnSelectListener() {
                @Override
                public void onSelected(JNIOutputCfg output, Boolean selected) {
                    // The presenter receives the output both when it is selected and when it is
                    // deselected; only selection clears the window selection.
                    if (selected) {
                        outputSelector.clearSelection();
                    }
                    presenter.setOutputConfig(output);
                }
            };

    // 화면 배치 관련 Event Listener 정의(윈도우 이동, 조절, 삭제 등)
    VideoWallWinAdapter.Listener wallSelectListener = new VideoWallWinAdapter.Listener() {
        @Override
        public void onWindowSelected(VideoWinStruct window, Boolean selected) {
            // Deselecting a window is not reported to the presenter.
            if (selected) {
                outputAdapter.clearSelection();
                presenter.setSelectedWindow(window);
            }
        }

        @Override
        public void onWindowRemove(int hShowWnd) {
            LoadingManager.showWithTimeout(activity);
            presenter.closeWindow(hShowWnd);
        }

        @Override
        public void onWindowRectChanged(int hShowWnd, int x, int y, int width, int height) {
            // Only the log line divides by 19.2; the presenter receives the raw pixel values.
            Log.v("onMove --> ", "hWin:" + hShowWnd + " x:" + ((1.0 * x) / 19.2) + " y:" + ((1.0 * y) / 19.2) + " w:" + ((1.0 * width) / 19.2) + " h:" + ((1.0 * height) / 19.2));
            LoadingManager.showWithTimeout(activity);
            presenter.moveWindow(hShowWnd, x, y, width, height);
        }

        @Override
        public void onLayoutChanged() {
        }

        @Override
        public void onWindowOpen(int hShowWnd) {
            // Only the loading indicator is shown here; no presenter call is made.
            LoadingManager.showWithTimeout(activity);
        }
    };

    //显示窗口
    @Override
    public void addWindow(VideoWinStruct window) {
        this.outputSelector.createWindow(window);
    }

    @Override
    public void updateWindow(VideoWinStruct window) {
        // An existing window is refreshed through the adapter's lookup by id rather than created
        // anew.
        this.outputSelector.findWindowById(window);
    }

    @Override
    public void setWindowPositions(JNIWinPosition[] positions, int rowMin, int rowMax, int colMin, int colMax) {
        this.outputSelector.setWallRange(new MapSize(rowMin, rowMax, colMin, colMax));
        this.outputSelector.setPositions(positions);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // find image and controls
        titleText = findViewById(R.id.topbar_title_text);
        menuImageView = findViewById(R.id.topbar_menu_image);
        refreshFrame = findViewById(R.id.topbar_refresh_frame);
        chanFrame = findViewById(R.id.topbar_chan_frame);
        moreFrame = findViewById(R.id.topbar_more_frame);
        windowContainer = findViewById(R.id.video_wall_window_container);

        // Presenter 객체 생성
        presenter = new HikCentralPresenter(this);

        // The presenter resets the position as soon as it is created, before any listener is
        // attached.
        this.presenter.resetPosition();

        // 초기 출력 화면 정의
        outputGridView = findViewById(R.id.output_grid_view);
        outputAdapter = new OprOutputGridAdapter(activity, outputGridView, 102);
        // Four columns until the presenter calls setColumnCount.
        outputGridView.setNumColumns(4);
        outputGridView.setAdapter(outputAdapter);

        screenManager = new PtzControlPanel(activity);
        chanPanel = new ChannelPanel(activity, presenter);
    }

    // Event Listener 정의
    @Override
    protected void initListeners() {
        super.initListeners();
        super.setMenuCallback(this);

        menuImageView.setOnClickListener(this);
        refreshFrame.setOnClickListener(this);
        chanFrame.setOnClickListener(this);
        moreFrame.setOnClickListener(this);
        outputGridView.setOnItemClickListener(outputItemClickListener);

        outputAdapter.setListener(outputCfgListener);
        chanPanel.setCallback(chanPanelListener);
        screenManager.setListener(screenListener);
    }

    @Override
    public void onClick(View view) {
        // Drawer, refresh, channel panel and more popup buttons; refresh reloads the root data
        // with 0.
        switch (view.getId()) {
            case R.id.topbar_menu_image:
                this.openDrawer();
                break;
            case R.id.topbar_refresh_frame:
                LoadingManager.showWithTimeout(activity);
                this.presenter.refreshRootData(0);
                break;
            case R.id.topbar_chan_frame:
                // The button's state is flipped first, and the panel's onShown and onHidden
                // callbacks then set it explicitly.
                this.chanFrame.setSelected(!this.chanFrame.isSelected());
                this.chanPanel.togglePanel();
                break;
            case R.id.topbar_more_frame:
                this.moreFrame.setSelected(!this.moreFrame.isSelected());
                // The popup is built on first use and reused after that; its dismiss listener
                // deselects the more button.
                if (morePopup == null) {
                    morePopup = new WallToolbarPopup(activity, presenter, view);
                    morePopup.setDismissListener(popupDismissListener);
                }
                morePopup.show();
                break;
        }
    }

    /**
     * Confirm moves forward with switchNextPrev(true) and clear moves back with false. A typed
     * number is passed as a string to switchCamera.
     */
    ChannelPanel.PanelCallback chanPanelListener = new ChannelPanel.PanelCallback() {
        @Override
        public void onConfirm() {
            LoadingManager.showWithTimeout(activity);
            presenter.switchNextPrev(true);
        }

        @Override
        public void onClear() {
            LoadingManager.showWithTimeout(activity);
            presenter.switchNextPrev(false);
        }

        @Override
        public void onShown() {
            chanFrame.setSelected(true);
        }

        @Override
        public void onHidden() {
            chanFrame.setSelected(false);
        }

        @Override
        public void onNumberInput(int num) {
            LoadingManager.showWithTimeout(activity);
            presenter.switchCamera(String.valueOf(num));
        }
    };

    PtzControlPanel.PtzCommandListener screenListener = new PtzControlPanel.PtzCommandListener() {
        @Override
        public void onCommand(int command, int flVal, int param) {
            LoadingManager.showWithTimeout(activity);
            presenter.sendParamCommand(command, flVal, param);
        }
    };

    WallToolbarPopup.ToolbarDismissListener popupDismissListener = new WallToolbarPopup.ToolbarDismissListener() {
        @Override
        public void onDismiss() {
            moreFrame.setSelected(false);
        }
    };

    @Override
    public void setMoveResult(boolean success) {
        // Lets the window adapter keep or undo its layout after a move request answers.
        this.outputSelector.confirmLayout(success);
    }

    @Override
    public void setCommandResult(boolean success) {
        this.screenManager.resetSelectedIcon(success);
    }

    @Override
    public void onMenuClosed() {
        menuImageView.setSelected(false);
    }

    @Override
    public void onMenuOpened() {
        menuImageView.setSelected(true);
    }

    //语音识别监听

    @Override
    public void onKeywords(String result) {
        final String keyword = result;

        CallerLog.logInfoLocated("onRecognizingResult result --> " + keyword);
        final long now = System.currentTimeMillis();
        if (now - lastRecognizeTime < 1000) {
            lastRecognizeTime = now;
            return;
        }
        if (!isUiShowing) {
            CallerLog.logInfoSimple("mIsUIShowing is false");
            lastRecognizeTime = now;
            return;
        }
        if (keyword.contains("bendiyulan") || keyword.contains("dianshiqiang"))
        {
            lastRecognizeTime = now;
            return;
        }

        if (LoadingManager.isShowing()) {
            CallerLog.logInfoSimple("LoadingView isShow");
            lastRecognizeTime = now;
            return;
        }
        // The request and loading work run on the UI thread, whatever thread delivered the
        // keyword.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 切换摄像机
                if (keyword.contains("haoshangqiang")) {
                    LoadingManager.showWithTimeout(HikCentralActivity.this.activity);
                    int id = AppUtil.getShelfIndex(keyword);
                    // Only shelf indexes 1 to 10 switch the camera. Any other value dismisses the
                    // loading indicator and returns before lastRecognizeTime is updated.
                    if (id < 1 || id > 10) {
                        CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + id);
                        LoadingManager.dismiss();
                        return;
                    }
                    presenter.switchCamera(String.valueOf(id));
                }
                // 上一页
                else if (keyword.contains("shangyige")) {
                    LoadingManager.showWithTimeout(activity);
                    presenter.switchNextPrev(false);
                }
                // 下一页
                else if (keyword.contains("xiayige")) {
                    LoadingManager.showWithTimeout(activity);
                    presenter.switchNextPrev(true);
                }
                // 控制
                else {
                    // The direction command is sent at once. After a 500 ms background wait, a
                    // second command follows with row 0, rowSpan copied from para.row, and colSpan
                    // and flags 0.
                    final WindowSpec para = AppUtil.getDirectionParams(keyword);
                    presenter.sendCommand(para);
                    AsyncRunner.execute(new TaskCallback() {
                        @Override
                        public void runInBackground() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            WindowSpec parms = new WindowSpec();
                            parms.row = 0;
                            parms.rowSpan = para.row;
                            parms.colSpan = 0;
                            parms.flags = 0;
                            presenter.sendCommand(parms);
                        }
                    });
                }
                lastRecognizeTime = now;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyword listening, the PTZ button and the channel-2 subscription are all undone in
        // onPause.
        AsrManager.getInstance().setKeywordListener(this);
        screenManager.showButton();
        EventDispatcher.getInstance().subscribe(2, messageObserver);
        this.isUiShowing = true;
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: it also hides the channel panel and clears the operating device with
        // (null, 0).
        super.onPause();
        AsrManager.getInstance().setKeywordListener(null);
        screenManager.release();
        chanPanel.hide();
        EventDispatcher.getInstance().unsubscribe(2, messageObserver);
        AppState.getInstance().getBusiness().setOperateDevice(null, 0);
        this.isUiShowing = false;
    }

    @Override
    public void setCloseEnabled(boolean enabled) {
        // The flag goes straight to the window adapter's removeSelected.
        this.outputSelector.removeSelected(enabled);
    }

    @Override
    public void setTvWallName(String name) {
        CallerLog.logInfoLocated("name --> " + name);
        // An empty or null name falls back to the default wall title.
        if (TextUtils.isEmpty(name)) {
            titleText.setText(getResources().getString(R.string.video_wall_title));
        } else {
            titleText.setText(name);
        }
    }

    /**
     * Subscribed to dispatcher channel 2 only while the activity is resumed; each payload is cast
     * to Message.
     */
    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message message = (Message) data;
            switch (message.what) {
            }
        }
    };

}
