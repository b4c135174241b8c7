/*
 * Drives a video-wall control screen. It builds the top bar, the output views, the window layer
 * and the PTZ, resource and side panels. Taps, drags, panel picks and speech keywords go to a
 * WallPlayerControl presenter, created as a WallPresenter, which reports back through the WallView
 * methods to update titles, outputs, windows and lists. At each of its branch points the AppState
 * led flag chooses between the LED path (VideoWallWindowManager, LED recycler, WindowDragger) and
 * the list path (VideoWallWinAdapter, GridView). onResume subscribes to event channel 2 and
 * reloads the wall after a short background pause, and onPause unsubscribes and releases the
 * panels.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.content.Intent;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.HCDrawerActivity;
import com.hikvision.keyboards.ui.hcserver.hcback.HCBackActivity;
import com.hikvision.keyboards.ui.widget.FrameLayoutInterceptDync;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import app.model.MapSize;
import app.model.WallSession;
import app.model.WindowSpec;
import app.model.win.VideoWinStruct;
import app.model.win.SceneInfo;
import app.model.win.WinCamInfo;

import app.adapter.OprOutputGridAdapter;
import app.adapter.VideoWallOprLedAdapter;
import app.adapter.VideoWallWinAdapter;
import app.adapter.VideoWallWindowManager;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.ScreenUtils;
import app.util.TaskCallback;
import app.logging.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the WallView that the presenter calls back into, as the click handler for the top-bar
 * frames, and as the drawer menu listener registered in initListeners.
 */
public class HCWallActivity extends HCDrawerActivity implements WallView, View.OnClickListener,
        HCDrawerActivity.MenuListener {

    /**
     * Holds the wall's window views. onOpenLed sets setIntercept(true). It goes back to false when
     * a drag ends or is cancelled, or when initWindowOperators rebuilds the operators.
     */
    private FrameLayoutInterceptDync windowContainer;

    private TextView titleText;

    private ImageView menuImage;

    private LinearLayout refreshFrame;

    private LinearLayout playbackFrame;

    private LinearLayout chanFrame;

    private LinearLayout moreFrame;

    private PtzControlPanel ptzPanel;

    /**
     * Created in initWindowOperators only when the led flag is 1, and used by every LED-path
     * branch.
     */
    private VideoWallWindowManager ledOperator;

    /**
     * Created in initWindowOperators only when the led flag is not 1.
     */
    private VideoWallWinAdapter listOperator;

    /**
     * Built in initViews as a WallPresenter. All device commands go through it.
     */
    private WallPlayerControl presenter;

    private GridView outputGrid;

    private OprOutputGridAdapter gridOperator;

    private WallPanel resourcePanel;

    private SidePanel sidePanel;

    /**
     * Non-null only on the LED path. It stays disabled until onOpenLed enables it, and
     * initWindowOperators disables it again.
     */
    private WindowDragger windowDragger;

    /**
     * Written by the background label task and read in its onFinished. It is reset to -1 before
     * each run, so a run that returns early still reads -1 when it finishes.
     */
    private int labelResult;

    /**
     * The last array passed to showOutputs. ColumnSpanLookup reads it as a row-major list of the
     * whole wall's outputs.
     */
    private JNIOutputCfg[] outputCfgs;

    private VideoWallOprLedAdapter ledRecyclerOperator;

    /**
     * Range of wall rows and columns being shown, set in showOutputs. isWindowAllowed and
     * ColumnSpanLookup both subtract its start values.
     */
    private MapSize winRange;

    private RecyclerView ledRecycler;

    private GridLayoutManager ledLayoutManager;

    /**
     * Measured once in initViews. isWindowAllowed divides it into column widths.
     */
    private int screenWidth;

    /**
     * Screen height with 72 subtracted in initViews. isWindowAllowed divides it into row heights.
     */
    private int screenHeight;

    /**
     * Time in ms of the last speech result handled by onKeywords. It drives that method's 1000 ms
     * throttle.
     */
    private long lastRecognizeTime;

    /**
     * True between onResume and onPause. onKeywords ignores speech results while it is false.
     */
    private boolean isUiShowing = false;

    /**
     * Set in showOutputs from the range bounds and passed with wallRowCount to isWindowAllowed,
     * which divides the screen size by them.
     */
    private int wallColumnCount;

    private int wallRowCount;

    /**
     * Tapping an output cell selects it in the grid adapter and drops the list-path window
     * selection, so a grid output and a list window are not left selected together.
     */
    AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            gridOperator.selectPosition(position);
            listOperator.clearSelection();
        }
    };

    /**
     * Called by the grid adapter. The output goes to the presenter even when isSelected is false,
     * so deselection reaches the presenter too.
     */
    OprOutputGridAdapter.OnSelectListener outputListener = new OprOutputGridAdapter.OnSelectListener() {
        @Override
        public void onSelected(final JNIOutputCfg output, final Boolean isSelected) {
            if (isSelected) {
                listOperator.clearSelection();
            }

            // The side panel is hidden on every output selection change.
            if (sidePanel.isShowing()) {
                sidePanel.hideAll();
            }

            presenter.setOutput(output);
        }
    };

    /**
     * LED-path twin of outputListener. On selection it clears the window selection held by
     * ledOperator instead of listOperator.
     */
    VideoWallOprLedAdapter.OnOutputSelectListener ledRecyclerListener = new VideoWallOprLedAdapter.OnOutputSelectListener() {
        @Override
        public void onClearSelection() {
            ledOperator.clearSelection();
        }

        @Override
        public void onSelected(final JNIOutputCfg output, final boolean isSelected) {
            if (isSelected) {
                ledOperator.clearSelection();
            }

            if (sidePanel.isShowing()) {
                sidePanel.hideAll();
            }
            presenter.setOutput(output);
        }
    };

    /**
     * Window callbacks from the list-path adapter. Each one that changes a window shows the timed
     * spinner before it calls the presenter.
     */
    VideoWallWinAdapter.Listener listWallListener = new VideoWallWinAdapter.Listener() {

        @Override
        public void onWindowRemove(final int hWin) {
            LoadingManager.showWithTimeout(activity);
            presenter.closeWindow(hWin);
        }

        @Override
        public void onWindowSelected(VideoWinStruct win,
                                     Boolean isSelected) {

            // A deselection only hides the side panel. The presenter is told only of a new
            // selection.
            if (isSelected) {

                // Clears whichever output view is visible, so that view does not keep an output
                // selected next to the newly selected window.
                if (ledRecycler.getVisibility() == View.VISIBLE) {
                    ledRecyclerOperator.clearSelection();
                } else {
                    gridOperator.clearSelection();
                }

                presenter.setWindowSelected(win, true);
            }

            if (sidePanel.isShowing()) {
                sidePanel.hideAll();
            }
        }

        @Override
        public void onWindowOpen(int hWin) {
            // Opening a window from the list asks the presenter to enlarge it.
            presenter.enlargeWindowRoam(hWin);
        }

        @Override
        public void onWindowRectChanged(final int windowIndex, final int x, final int y, final int w, final int h) {
            // The log line shows each value divided by 19.2, while the presenter gets the raw
            // values.
            Log.v("onMove --> ", "hWin:" + windowIndex + " x:" + x / 19.2 + " y:" + y / 19.2 + " w:" + w / 19.2
                    + " h:" + h / 19.2);

            LoadingManager.showWithTimeout(activity);
            presenter.moveWindow(windowIndex, x, y, w, h);
        }

        @Override
        public void onLayoutChanged() {

        }
    };

    /**
     * LED-path counterpart of listWallListener, with the same behaviour for each matching
     * callback.
     */
    VideoWallWindowManager.WinOperateListener wallWindowListener = new VideoWallWindowManager.WinOperateListener() {

        @Override
        public void removeWin(int hWin) {
            LoadingManager.showWithTimeout(activity);
            presenter.closeWindow(hWin);
        }

        @Override
        public void onWinSelected(VideoWinStruct selectedWin,
                                  Boolean isSelected) {

            if (isSelected) {
                if (ledRecycler.getVisibility() == View.VISIBLE) {
                    ledRecyclerOperator.clearSelection();
                } else {
                    gridOperator.clearSelection();
                }

                presenter.setWindowSelected(selectedWin, true);
            }

            if (sidePanel.isShowing()) {
                sidePanel.hideAll();
            }
        }

        @Override
        public void onWinDoubleClick(int hWin) {
            presenter.enlargeWindowRoam(hWin);
        }

        @Override
        public void setWinRect(final int windowIndex, final int x, final int y, final int w, final int h) {
            Log.v("onMove --> ", "hWin:" + windowIndex + " x:" + x / 19.2 + " y:" + y / 19.2 + " w:" + w / 19.2
                    + " h:" + h / 19.2);

            LoadingManager.showWithTimeout(activity);
            presenter.moveWindow(windowIndex, x, y, w, h);
        }
    };

    /**
     * Resource panel callbacks. onShown and onClose set the chan frame's selected state to match
     * the panel.
     */
    WallPanel.PanelCallback resourceListener = new WallPanel.PanelCallback() {
        @Override
        public void onClose() {
            chanFrame.setSelected(false);
        }

        @Override
        public void onShown() {
            chanFrame.setSelected(true);
        }

        @Override
        public void onSearch(String name) {
            presenter.searchResources(name);
        }

        @Override
        public void onChannelPicked(int channelId) {
            LoadingManager.showWithTimeout(activity);
            // The channel id goes to the presenter as a decimal string, so 7 becomes "7".
            presenter.playCamera(String.valueOf(channelId));
        }

        @Override
        public void onResourcePicked(String name, int resourceId) {
            LoadingManager.showWithTimeout(activity);
            presenter.loadResources(name, resourceId);
        }

        @Override
        public void onReset() {

            LoadingManager.showWithTimeout(activity);
            // onReset sends switchPrevNext(true) and onBack sends false. These are the same two
            // flags the voice branches in onKeywords use.
            presenter.switchPrevNext(true);
        }

        @Override
        public void onBack() {
            LoadingManager.showWithTimeout(activity);

            presenter.switchPrevNext(false);
        }
    };

    PtzControlPanel.PtzCommandListener ptzPanelListener = new PtzControlPanel.PtzCommandListener() {

        @Override
        public void onCommand(int command, int arg0, int arg1) {
            // Every PTZ command shows the spinner first. onPtzResult later resets the panel's
            // selected icon with the outcome.
            LoadingManager.showWithTimeout(activity);

            presenter.ptzControl(command, arg0, arg1);
        }
    };

    /**
     * Side panel callbacks. onShow and onHide set the more frame's state to match the panel. The
     * two open actions start window creation on the list path and the LED path.
     */
    SidePanel.SidePanelListener sidePanelListener = new SidePanel.SidePanelListener() {
        @Override
        public void onShow() {
            moreFrame.setSelected(true);
        }

        @Override
        public void onHide() {
            moreFrame.setSelected(false);
        }

        @Override
        public void onOpenNonLed() {
            // isWindowAllowed returns true when nothing is selected, so the presenter opens a
            // window then. A selected window is refused when it has movable 1, when there are no
            // outputs, or when it lies inside an output of type 1.
            if (isWindowAllowed(outputCfgs, listOperator.getSelectedWin(), wallRowCount, wallColumnCount)) {
                LoadingManager.showWithTimeout(activity);

                presenter.openWindow();
            } else {
                ToastUtils.showFailResource(R.string.hc_wall_open_win_limit);
            }
        }

        @Override
        public void onOpenLed() {

            // Opens nothing directly. It enables the dragger and makes the container intercept
            // touches, and the window is opened later in onDragEnd with the drawn rectangle.
            if (windowDragger != null) {
                windowDragger.setEnabled(true);
            }

            windowContainer.setIntercept(true);
        }
    };

    /**
     * Decides from view geometry alone whether a window may be opened for the selected window. No
     * selection allows it. Missing outputs or movable 1 forbid it. Otherwise the first output cell
     * that contains the window's rectangle forbids it when its type is 1, and no containing cell
     * allows it.
     */
    private boolean isWindowAllowed(JNIOutputCfg[] outputCfgs, final VideoWinStruct win, final int wallColCount,
                                    final int wallRowCount) {

        if (win == null)
            return true;

        if (outputCfgs == null || outputCfgs.length == 0
                || win.movable == 1)
            return false;

        boolean allAllowed = true;

        // The rectangle is {left, top, right, bottom} in container pixels, taken from the layout's
        // FrameLayout margins and size. For example, margins 500,10 with size 400x300 give
        // {500,10,900,310}. The layout must use FrameLayout.LayoutParams, or the cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) win.layout.getLayoutParams();
        final int[] selectedWinRect = new int[4];
        selectedWinRect[0] = params.leftMargin;
        selectedWinRect[1] = params.topMargin;
        selectedWinRect[2] = params.leftMargin + params.width;
        selectedWinRect[3] = params.topMargin + params.height;

        // Integer division drops the remainder, so the last column can end a few pixels short of
        // screenWidth.
        final int colWidth = screenWidth / wallColCount;

        final int rowHeight = screenHeight / wallRowCount;

        // The first output that fully contains the selected window decides the result
        int[] outputRect = new int[4];
        for (JNIOutputCfg output : outputCfgs) {
            // Output row and column are placed relative to the shown range, so its start column
            // begins at x = 0. Example: a screenWidth of 1920 over 4 columns gives colWidth 480,
            // and the second column of the range spans x 480 to 960.
            outputRect[0] = (output.col - winRange.colStart) * colWidth;
            outputRect[1] = (output.row - winRange.rowStart) * rowHeight;
            outputRect[2] = (output.col - winRange.colStart + 1) * colWidth;
            outputRect[3] = (output.row - winRange.rowStart + 1) * rowHeight;

            // A window that crosses a cell border fits no single cell, so it passes through the
            // loop and is allowed.
            if (isInsideRect(outputRect, selectedWinRect)) {
                // Only output type 1 forbids the window. Any other type of containing cell allows
                // it.
                if (output.type == 1) {
                    allAllowed = false;
                }
                break;
            }
        }

        return allAllowed;
    }

    /**
     * Inclusive containment of {left, top, right, bottom} arrays, so a window exactly matching the
     * cell counts as inside. Null arrays, or arrays whose length is not 4, give false.
     */
    private boolean isInsideRect(final int[] outerRect, final int[] innerRect) {

        if (outerRect == null || innerRect == null)
            return false;

        if (outerRect.length != 4 || innerRect.length != 4)
            return false;

        if (innerRect[0] >= outerRect[0]
                && innerRect[1] >= outerRect[1]
                && innerRect[2] <= outerRect[2]
                && innerRect[3] <= outerRect[3]) {
            return true;
        }

        return false;
    }

    /**
     * Receives messages from event channel 2 while the screen is resumed. Message.what picks the
     * action, and other values are ignored.
     */
    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable o, Object paramObject) {
            Message localMessage = (Message) paramObject;

            switch (localMessage.what) {
                case 6: {
                    // Reset before the task, so a run that returns early leaves -1 and ends in the
                    // generic error toast.
                    labelResult = -1;

                    // The label call runs in runInBackground, and onFinished turns labelResult
                    // into a toast.
                    AsyncRunner.execute(new TaskCallback() {
                        @Override
                        public void onFinished() {

                            // 0 shows success. 42 and 43 show their ErrorHelper message. Anything
                            // else, -1 included, shows the generic failure.
                            if (labelResult == 0) {
                                ToastUtils.showSuccessResource(R.string.set_labels_success);
                            } else if (labelResult == 42
                                    || labelResult == 43) {
                                ToastUtils.showFail(ErrorHelper.getErrMessage(labelResult));
                            } else {
                                ToastUtils.showFailResource(R.string.operate_err);
                            }
                        }

                        @Override
                        public void runInBackground() {
                            VideoWinStruct win = presenter.getCurrentWindow();
                            if (win == null)
                                return;

                            // The sub-window number is 1-based, so 1 reads cams[0]. A value of 0
                            // or less, a value past the array, a camera id of 0 or a camera type
                            // other than 1 skips the call.
                            int windowPosition = win.customLayout.getSubWindowNo();
                            AppLog.logInfoPair("HCWallActivity", "mNotifyObserver--windowPosition== " + windowPosition);

                            WinCamInfo[] cams = win.cams;

                            if (windowPosition <= 0 || cams.length < windowPosition
                                    || cams[windowPosition - 1].id == 0
                                    || cams[windowPosition - 1].type != 1) {
                                return;
                            }

                            AppLog.logInfoPair("HCWallActivity", "mNotifyObserver--6 == " +
                                    cams[windowPosition - 1].toString());

                            // setLabels gets the camera id, and its return code becomes
                            // labelResult.
                            int result = AppState.getInstance().getBusiness().setLabels(cams[windowPosition - 1].id);
                            AppLog.logInfoPair("HCWallActivity", "mNotifyObserver--setLabels== " + result);

                            labelResult = result;
                        }
                    });
                }
                break;
                // Both messages only mark the refresh frame. The wall is reloaded when the user
                // taps that frame, which clears the mark.
                case 20:
                case 21:
                    AppLog.logInfoPair("HCWallActivity", "mNotifyObserver--业务层通知==" + localMessage.what);
                    refreshFrame.setSelected(true);

                    break;

            }
        }
    };

    /**
     * Starts HCBackActivity with the current window's id and sub-window index as extras. With no
     * current window it only shows a warning.
     */
    private void openPlayback() {
        VideoWinStruct win = presenter.getCurrentWindow();
        if (win != null) {
            Intent intent = new Intent(activity, HCBackActivity.class);
            intent.putExtra("key_select_win_hWin", win.winId);
            intent.putExtra("key_select_win_sub_win", win.currentIndex);
            startActivity(intent);
        } else {
            ToastUtils.showWarnResource(R.string.select_window_first);
        }
    }

    @Override
    public void setWallTitle(String name) {
        CallerLog.logInfoLocated("name --> " + name);

        // An empty or null name restores the default wall title instead of clearing it.
        if (TextUtils.isEmpty(name)) {
            titleText.setText(getResources().getString(R.string.video_wall_title));
        } else {
            titleText.setText(name);
        }
    }

    /**
     * Fills the side panel's wall list and then shows that list.
     */
    @Override
    public void showWallList(ArrayList<WallSession> wallModeInfoList) {

        sidePanel.setWallList(wallModeInfoList);
        sidePanel.showWall();
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_hcserver, null);
    }

    @Override
    public void showWinPosition(JNIWinPosition position) {
        // Every view callback branches on this same check to pick ledOperator or listOperator.
        // initWindowOperators creates only the one that matches, so the other is still unset
        // unless initWindowOperators ran with the same value.
        if (1 == AppState.getInstance().getHcWall().led) {
            ledOperator.addPosition(position);
        } else {
            listOperator.addPosition(position);
        }
    }

    @Override
    public void showErrorCode(int errorCode) {
        ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
    }

    @Override
    public void onPtzResult(boolean success) {
        ptzPanel.resetSelectedIcon(success);
    }

    @Override
    public void showResources(List<JNIWallResource> resourceList) {
        resourcePanel.showResults(resourceList);
    }

    @Override
    public void onMenuClosed() {
        menuImage.setSelected(false);
    }

    @Override
    public void onMenuOpened() {
        menuImage.setSelected(true);
    }

    /**
     * Throttles and filters speech results, then matches keywords on the UI thread. A match plays
     * a camera, switches to previous or next, or sends a PTZ move followed by a reset.
     */
    @Override
    public void onKeywords(final String s) {
        super.onKeywords(s);
        CallerLog.logInfoLocated("onRecognizingResult result --> " + s);
        final long recognitionTime = System.currentTimeMillis();

        // Results arriving less than 1000 ms after the previous one are dropped. Every exit,
        // including this one, moves lastRecognizeTime forward, so a steady stream spaced under a
        // second apart keeps being dropped.
        if (recognitionTime - lastRecognizeTime < 1000) {
            lastRecognizeTime = recognitionTime;
            return;
        }

        // Results that arrive while the activity is paused are dropped.
        if (!isUiShowing) {
            CallerLog.logInfoSimple("mIsUIShowing is false");
            lastRecognizeTime = recognitionTime;
            return;
        }

        // Either of these keywords is consumed here with no action.
        if (s.contains("bendiyulan") || s.contains("dianshiqiang")) {
            lastRecognizeTime = recognitionTime;
            return;
        }

        // No new voice command starts while an earlier one is still waiting behind the spinner.
        if (LoadingManager.isShowing()) {
            CallerLog.logInfoSimple("LoadingView isShow");

            lastRecognizeTime = recognitionTime;
            return;
        }

        // lastRecognizeTime is updated at the end of this runnable, not when it is queued. Results
        // arriving before it runs are measured against the older time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (s.contains("haoshangqiang")) {

                    LoadingManager.showWithTimeout(activity);
                    // The id from getShelfIndex must lie between 1 and 10. For example, 3 plays
                    // camera "3", while 0 or 11 dismisses the spinner and stops.
                    int asrCamId = AppUtil.getShelfIndex(s);

                    if (asrCamId < 1 || asrCamId > 10) {
                        CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + asrCamId);
                        LoadingManager.dismiss();
                        return;
                    }

                    presenter.playCamera(String.valueOf(asrCamId));
                } else if (s.contains("shangyige")) {
                    LoadingManager.showWithTimeout(activity);
                    presenter.switchPrevNext(true);
                } else if (s.contains("xiayige")) {
                    LoadingManager.showWithTimeout(activity);
                    presenter.switchPrevNext(false);
                } else {
                    // Any other text becomes a WindowSpec through getDirectionParams and is sent
                    // as a PTZ command without a spinner.
                    final WindowSpec spec = AppUtil.getDirectionParams(s);
                    presenter.ptzControl(spec);

                    // After a short delay, send a reset for the same row
                    AsyncRunner.execute(new TaskCallback() {
                        @Override
                        public void onFinished() {
                            // The second spec has row, colSpan and flags set to 0 and carries the
                            // first spec's row in rowSpan.
                            WindowSpec resetSpec = new WindowSpec();
                            resetSpec.row = 0;
                            resetSpec.rowSpan = spec.row;
                            resetSpec.colSpan = 0;
                            resetSpec.flags = 0;

                            presenter.ptzControl(resetSpec);
                        }

                        @Override
                        public void runInBackground() {
                            try {
                                // This 500 ms sleep is the delay before onFinished sends the
                                // second spec.
                                Thread.sleep(500);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                lastRecognizeTime = recognitionTime;
            }
        });
    }


    /**
     * On every finger lift anywhere in the activity, the resource panel's keyboard is hidden. The
     * event still continues through normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (resourcePanel != null) {
                resourcePanel.hideKeyboard();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The LED path drops the selected window, and the list path removes it. Both pass the same
     * flag.
     */
    @Override
    public void removeSelected(boolean isRemove) {
        if (1 == AppState.getInstance().getHcWall().led) {
            ledOperator.dropSelectedWin(isRemove);
        } else {
            listOperator.removeSelected(isRemove);
        }
    }

    /**
     * The LED path updates the window in place. The list path looks it up by id.
     */
    @Override
    public void showWindow(VideoWinStruct win) {
        if (1 == AppState.getInstance().getHcWall().led) {
            ledOperator.updateWin(win);
        } else {
            listOperator.findWindowById(win);
        }
    }

    /**
     * In initViews the presenter is built and resetWall runs before sidePanel exists, so this null
     * check covers calls made during that gap.
     */
    @Override
    public void setEnlarged(boolean enlarged) {

        if (sidePanel != null) {
            sidePanel.setEnlarged(enlarged);
        }

    }

    /**
     * Passes the move result to the operator for the current path, so it can keep or revert the
     * selected window's layout.
     */
    @Override
    public void onWindowMoved(boolean success) {
        if (1 == AppState.getInstance().getHcWall().led) {
            ledOperator.refreshSelectedWin(success);
        } else {
            listOperator.confirmLayout(success);
        }
    }

    /**
     * The LED path attaches the window, and the list path creates a view for it.
     */
    @Override
    public void showWindowInfo(VideoWinStruct win) {
        if (1 == AppState.getInstance().getHcWall().led) {
            ledOperator.attachWin(win);
        } else {
            listOperator.createWindow(win);
        }
    }

    @Override
    public void setMainStream(boolean isMainStream) {
        if (sidePanel != null) {
            sidePanel.setMainStream(isMainStream);
        }
    }


    @Override
    public void onClick(View v) {
        // Routes the five top-bar ids. Any other id does nothing.
        switch (v.getId()) {
            case R.id.topbar_menu_image:
                openDrawer();
                break;
            case R.id.topbar_chan_frame:
                // Flips the frame state before toggling the panel. The panel's onShown and onClose
                // callbacks set it again.
                chanFrame.setSelected(!chanFrame.isSelected());
                resourcePanel.toggleVisibility();

                break;
            case R.id.topbar_more_frame:
                // Showing or hiding the side panel also clears the presenter's selection of the
                // current window.
                sidePanel.toggleVisibility();
                presenter.setWindowSelected(presenter.getCurrentWindow(), false);
                break;
            case R.id.topbar_refresh_frame:
                LoadingManager.showWithTimeout(activity);

                // Clears the refresh mark set by events 20 and 21 before reloading the wall.
                refreshFrame.setSelected(false);
                // Reloads the wall while the timed spinner covers the wait.
                presenter.loadWall();
                break;
            case R.id.topbar_playback_frame:
                openPlayback();
                break;
        }
    }

    /**
     * Gives each LED recycler cell a span equal to its output's ledW. The layout manager's span
     * count is the first output's ledTotalW, so cell widths follow the LED widths.
     */
    class ColumnSpanLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            if (winRange == null) {
                return 1;
            }
            // The number of columns in the shown range. For example, columns 2 to 3 give 2.
            int wallCols = winRange.colEnd - winRange.colStart + 1;

            // Guards the division and modulo below. Zero occurs only when colEnd is one less than
            // colStart.
            if (wallCols == 0) {
                AppLog.logWarnPair("HCWallActivity--VideoWallOprOutputLedAdapter --> ", "wall col  can not be " +
                        "zero !");
                wallCols = 1;
            }

            // Maps the position inside the shown range to an index in the whole wall's output list
            int index = (position / wallCols + winRange.rowStart - 1)
                    * AppState.getInstance().getHcWall().col
                    + position % wallCols + winRange.colStart - 1;

            // Worked example with rows 2 to 3, columns 2 to 3 and getHcWall().col equal to 4. For
            // position 3: (3 / 2 + 2 - 1) * 4 + 3 % 2 + 2 - 1 = 10. An index outside outputCfgs
            // falls back to a span of 1.
            if (outputCfgs != null && index >= 0 && outputCfgs.length > index) {
                return outputCfgs[index].ledW;
            } else {
                return 1;
            }
        }
    }

    /**
     * Releases PTZ, closes both panels, stops event delivery and calls clearOperateDevice(0). It
     * then clears isUiShowing, which also stops onKeywords from acting.
     */
    @Override
    protected void onPause() {
        super.onPause();

        ptzPanel.release();
        resourcePanel.dismiss();
        sidePanel.hide();

        EventDispatcher.getInstance().unsubscribe(2, messageObserver);

        presenter.clearOperateDevice(0);
        isUiShowing = false;
    }


    /**
     * Resubscribes to channel 2 and sets isUiShowing. Then onStart shows the spinner, the 100 ms
     * background sleep passes, and onFinished asks the presenter for refreshWall.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ptzPanel.showButton();

        EventDispatcher.getInstance().subscribe(2, messageObserver);
        isUiShowing = true;

        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void onStart() {
                super.onStart();

                LoadingManager.showWithTimeout(activity);
            }

            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                presenter.refreshWall();
            }
        });
    }

    /**
     * Adds nothing beyond the base onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();


    }
    /**
     * Fills the side panel's scene list and then shows it.
     */
    @Override
    public void showScreens(List<SceneInfo> screenList) {

        sidePanel.setSceneList(screenList);
        sidePanel.showScene();
    }

    /**
     * Stores the outputs and the range, then shows one output view chosen by the led flag, or
     * neither view when there are no outputs. On the LED path the span count becomes the first
     * output's ledTotalW when that is positive. Otherwise it keeps its previous value, 4 at start.
     */
    @Override
    public void showOutputs(JNIOutputCfg[] outputCfgs, int startRow, int endRow, int startCol, int endCol) {
        this.outputCfgs = outputCfgs;
        this.winRange = new MapSize(startRow, endRow, startCol, endCol);
        this.wallColumnCount = endRow - startRow + 1;
        this.wallRowCount = endCol - startCol + 1;

        if (this.outputCfgs == null
                || this.outputCfgs.length == 0) {
            ledRecycler.setVisibility(View.GONE);
            outputGrid.setVisibility(View.GONE);
            return;
        }

        if (AppState.getInstance().getHcWall().led == 1) {
            ledRecycler.setVisibility(View.VISIBLE);
            outputGrid.setVisibility(View.GONE);

            if (outputCfgs[0].ledTotalW > 0) {
                ledLayoutManager.setSpanCount(outputCfgs[0].ledTotalW);
            }

            ledRecyclerOperator.setOutputs(this.outputCfgs, winRange);
        } else {
            ledRecycler.setVisibility(View.GONE);
            outputGrid.setVisibility(View.VISIBLE);
            gridOperator.setOutputs(outputCfgs, winRange);
        }
    }

    /**
     * Sets wall mode 2 on the business layer after the base data setup.
     */
    @Override
    protected void initData() {
        super.initData();
        AppState.getInstance().getBusiness().setWallMode(2);
    }

    @Override
    public void showResourceList(List<JNIWallResource> resources, boolean isPagedList) {
        resourcePanel.updateList(resources, isPagedList);
    }

    /**
     * Builds the window operator for the current led flag and wires the dragger only on the LED
     * path. It ends in the idle state: dragger disabled, no intercept, open button reset.
     */
    @Override
    public void initWindowOperators() {
        if (1 == AppState.getInstance().getHcWall().led) {
            ledOperator = new VideoWallWindowManager(windowContainer, activity, 4);
            ledOperator.setCallback(wallWindowListener);
        } else {
            listOperator = new VideoWallWinAdapter(windowContainer, activity, 4);
            listOperator.setListener(listWallListener);
        }

        if (1 == AppState.getInstance().getHcWall().led) {
            windowDragger = new WindowDragger(activity, windowContainer);
            windowContainer.setOnTouchListener(windowDragger);
            windowDragger.setListener(new WindowDragger.WindowDraggerListener() {

                // Sends the drawn rectangle to the presenter, then returns the container and the
                // side panel button to idle. onDragCancel does the same without opening a window.
                @Override
                public void onDragEnd(int x, int y, int w, int h) {
                    presenter.openLedWindow(x, y, w, h);

                    windowContainer.setIntercept(false);

                    sidePanel.setOpenWinBtn();
                }

                @Override
                public void onDragCancel() {
                    windowContainer.setIntercept(false);
                    sidePanel.setOpenWinBtn();
                }
            });

        } else {
            windowDragger = null;
            windowContainer.setOnTouchListener(null);
        }

        if (windowDragger != null) {
            windowDragger.setEnabled(false);
        }

        windowContainer.setIntercept(false);

        sidePanel.setOpenWinBtn();
    }

    /**
     * Finds the views and builds the presenter, adapters and panels. The grid and the LED layout
     * start at 4 columns until showOutputs or setOutputColumns change them.
     */
    @Override
    protected void initViews() {
        super.initViews();

        titleText = findViewById(R.id.topbar_title_text);
        menuImage = findViewById(R.id.topbar_menu_image);

        refreshFrame = findViewById(R.id.topbar_refresh_frame);
        playbackFrame = findViewById(R.id.topbar_playback_frame);
        chanFrame = findViewById(R.id.topbar_chan_frame);
        moreFrame = findViewById(R.id.topbar_more_frame);

        windowContainer = findViewById(R.id.video_wall_window_container);

        presenter = new WallPresenter(this);
        presenter.resetWall();

        outputGrid = findViewById(R.id.output_grid_view);
        gridOperator = new OprOutputGridAdapter(activity, outputGrid, 4);
        outputGrid.setNumColumns(4);
        outputGrid.setAdapter(gridOperator);

        ledRecycler = findViewById(R.id.output_led_recycle);
        ledRecyclerOperator = new VideoWallOprLedAdapter(activity, ledRecycler, 4);
        ledLayoutManager = new GridLayoutManager(activity, 4);
        ledLayoutManager.setSpanSizeLookup(new ColumnSpanLookup());
        ledRecycler.setLayoutManager(ledLayoutManager);
        ledRecycler.setAdapter(ledRecyclerOperator);

        ptzPanel = new PtzControlPanel(activity);
        resourcePanel = new WallPanel(activity);
        sidePanel = new SidePanel(activity, presenter);

        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight() - 72;
    }

    @Override
    public void setOutputColumns(int columns) {
        outputGrid.setNumColumns(columns);
    }

    /**
     * Attaches listeners to objects created in initViews, so it must run after initViews.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        super.setMenuCallback(this);

        menuImage.setOnClickListener(this);
        playbackFrame.setOnClickListener(this);
        refreshFrame.setOnClickListener(this);
        chanFrame.setOnClickListener(this);
        moreFrame.setOnClickListener(this);

        outputGrid.setOnItemClickListener(gridItemClickListener);
        gridOperator.setListener(outputListener);

        ledRecyclerOperator.setListener(ledRecyclerListener);

        resourcePanel.setPresenter(resourceListener);
        ptzPanel.setListener(ptzPanelListener);

        sidePanel.setListener(sidePanelListener);
    }


    /**
     * The LED path gets only the positions. The list path also gets the range as a MapSize before
     * the positions are set.
     */
    @Override
    public void showWinPositions(JNIWinPosition[] positions, int startRow, int endRow, int startCol, int endCol) {
        if (AppState.getInstance().getHcWall().led == 1) {
            ledOperator.setPositions(positions);
        } else {
            listOperator.setWallRange(new MapSize(startRow, endRow, startCol, endCol));
            listOperator.setPositions(positions);
        }
    }

}
