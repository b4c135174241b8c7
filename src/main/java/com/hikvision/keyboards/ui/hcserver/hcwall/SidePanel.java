/*
 * Builds a floating toolbar window over the activity and routes its buttons either to
 * WallPlayerControl or to one of four popup windows anchored at the toolbar's on-screen location.
 * Actions that reach the player control first show a loading indicator with a timeout. Each popup
 * button hides the other popups before toggling its own. The wall and scene buttons only ask
 * playerControl to load data, while the popups themselves open through the public showWall and
 * showScene. A choice made in a popup comes back through a listener that hides that popup, shows
 * loading and calls playerControl. setListener must run before show() or hideAll(), because those
 * call onShow/onHide without a null check.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.WallInfo;
import app.model.WallSession;
import app.model.win.SceneInfo;
import app.util.CallerLog;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.hcserver.hcwall.WallListPanel.DismissListener;
import com.hikvision.keyboards.ui.videowall.operate.DivideSubWindow;
import com.hikvision.keyboards.ui.videowall.operate.DivideSubWindow.DivideSubListener;
import com.hikvision.keyboards.ui.videowall.operate.DivideWindow;
import com.hikvision.keyboards.ui.videowall.operate.DivideWindow.DivideListener;
import com.hikvision.keyboards.ui.videowall.operate.SceneWindow;
import com.hikvision.keyboards.ui.videowall.operate.SceneWindow.SceneListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧工具栏
 */
public class SidePanel implements View.OnClickListener {

    /**
     * Initial left edge of the 232-px-wide toolbar, 240 px from the right screen edge; on a
     * 1920-px-wide screen x is 1680. It is evaluated once when the class loads, so later changes
     * to the screen width are not picked up.
     */
    private static final int PANEL_X = ScreenUtils.getScreenWidth() - 240; // 右侧菜单X
    // 窗口
    private SidePanelListener listener;
    private Activity activity;
    private View panelView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    // 电视墙播放控制器
    private WallPlayerControl playerControl;

    // 工具栏view--start--
    private ImageView closeImg; // 工具栏 关闭按钮
    private TextView moveTitle; // 工具栏移动标题
    private ImageView wallImg; // 电视墙列表按钮
    private ImageView divisionImg; // 分屏按钮
    private ImageView sceneImg; // 场景按钮
    private ImageView openWinImg; // 开窗按钮
    private ImageView enlargeImg; // 放大缩小按钮
    private ImageView openWinAllImg; // 开窗按钮
    private TextView enlargeText; // 放大缩小字符串
    private ImageView streamImg; // 主子码流按钮
    private TextView streamText; // 主子码流字符串

    private LinearLayout openWinAllFrame;
    // 工具栏view--end--

    // 弹出窗口
    private WallListPanel wallPanel;
    private SceneWindow sceneWindow;
    private DivideWindow divideWindow;
    private DivideSubWindow divideSubWindow;

    /**
     * Changed only through setEnlarged; while it is true the division button shows a warning and
     * does nothing else.
     */
    private boolean enlarged; // 是否全屏放大

    /**
     * 窗口拖动
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {

        // Kept between events: the touch offset inside the title bar at ACTION_DOWN, adjusted by
        // fixed pixel amounts, and the last raw position.
        int downX = 0;
        int downY = 0;
        int x = 0;
        int y = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The captured offset is subtracted from later raw coordinates so the same point stays
            // under the finger. For example, a down at (30, 10) stores downY 30, and a raw (500,
            // 300) then places the panel at x 464 (500 - 6 - 30) and y 270.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY() + 20;
                    break;
                // Every action other than DOWN, including UP and CANCEL, repositions the panel.
                default:
                    x = (int) event.getRawX() - 6;
                    y = (int) event.getRawY();
                    layoutParams.x = x - downX;
                    layoutParams.y = y - downY;
                    windowManager.updateViewLayout(panelView, layoutParams);
                    // Sub-windows are anchored to the panel's on-screen location, read back after
                    // the update. Only the first showing popup in this order follows the panel;
                    // divideSubWindow is re-shown at the new location.
                    int[] location = new int[2];
                    panelView.getLocationOnScreen(location);
                    if (sceneWindow.isShowing()) {
                        sceneWindow.updatePosition(location[0], location[1]);
                    } else if (divideWindow.isShowing()) {
                        divideWindow.updatePosition(location[0], location[1]);
                    } else if (wallPanel.isShowing()) {
                        wallPanel.updatePosition(location[0], location[1]);
                    } else if (divideSubWindow.isShowing()) {
                        divideSubWindow.hide();
                        divideSubWindow.show(location[0], location[1]);
                    }
                    break;
            }
            // Consuming the event keeps the move events coming to this listener.
            return true;
        }
    };
    /**
     * 列表选中监听
     */
    private SceneListener sceneListener = new SceneListener() {

        // Each choice closes the scene popup before the request is sent, so the loading indicator
        // is not hidden behind it.
        @Override
        public void onSceneSelected(int id) {
            hideScene();
            LoadingManager.showWithTimeout(activity);
            playerControl.switchScene(id);
        }

        @Override
        public void onSceneSave(int id) {
            hideScene();
            LoadingManager.showWithTimeout(activity);
            playerControl.saveScene(id);
        }
    };

    /**
     * screen is one of the counts the division button put in the list (1 to 36).
     */
    private DivideListener divideListener = new DivideListener() {

        @Override
        public void onDivideSelected(int screen) {
            hideDivide();
            LoadingManager.showWithTimeout(activity);
            playerControl.setWindowSplit(screen);

        }
    };

    /**
     * num is the value picked in the open-all popup; the request applies it to LED windows.
     */
    private DivideSubListener divideSubListener = new DivideSubListener() {

        @Override
        public void onDivideSelected(int num) {
            hideDivideSub();
            LoadingManager.showWithTimeout(activity);
            playerControl.openAllLedWindows(num);
        }
    };

    /**
     * Called after WallListPanel has written the chosen wall into AppState. The wall is reloaded
     * and the LED-only open-all frame is re-evaluated, because the new wall may differ in its led
     * flag.
     */
    private DismissListener dismissListener = new DismissListener() {

        @Override
        public void onDismiss() {
            hideWall();
            LoadingManager.showWithTimeout(activity);
            playerControl.loadWall();
            openWinAllFrame.setVisibility((isLed()) ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Must run after initViews, since every field it touches is created there.
     */
    private void bindListeners() {
        closeImg.setOnClickListener(this);
        divisionImg.setOnClickListener(this);
        wallImg.setOnClickListener(this);
        openWinImg.setOnClickListener(this);
        openWinAllImg.setOnClickListener(this);
        streamImg.setOnClickListener(this);
        sceneImg.setOnClickListener(this);
        enlargeImg.setOnClickListener(this);

        // Only the title bar drags the panel; the buttons keep normal click handling.
        moveTitle.setOnTouchListener(dragTouchListener);

        wallPanel.setListener(dismissListener);
        sceneWindow.setListener(sceneListener);
        divideWindow.setListener(divideListener);
        divideSubWindow.setListener(divideSubListener);
    }

    public void setListener(SidePanelListener listener) {
        this.listener = listener;
    }

    /**
     * The toolbar is built and wired here but stays off screen until show() adds it to the window
     * manager.
     */
    public SidePanel(Activity activity, WallPlayerControl playerControl) {
        this.activity = activity;
        this.playerControl = playerControl;
        initViews();
        bindListeners();
    }

    /**
     * True only when AppState holds a current wall whose led field is 1; a null wall counts as not
     * LED.
     */
    private boolean isLed() {
        WallInfo alarmList = AppState.getInstance().getHcWall();
        if (alarmList != null && alarmList.led == 1) {
            return true;
        }
        return false;
    }

    /**
     * layoutParams is created empty here and filled in show() each time the panel is added.
     */
    private void initViews() {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        // 工具栏
        panelView = LayoutInflater.from(activity).inflate(R.layout.hc_wall_toolbar, null);
        closeImg = panelView.findViewById(R.id.toolbar_close_img); // 工具栏 关闭按钮
        moveTitle = panelView.findViewById(R.id.toolbar_move_title); // 工具栏移动标题
        wallImg = panelView.findViewById(R.id.toolbar_wall_img); // 电视墙列表按钮
        divisionImg = panelView.findViewById(R.id.toolbar_division_img); // 分屏按钮
        sceneImg = panelView.findViewById(R.id.toolbar_scene_img); // 场景按钮
        openWinImg = panelView.findViewById(R.id.toolbar_open_win_img); // 开窗按钮
        enlargeImg = panelView.findViewById(R.id.toolbar_enlarge_img); // 放大缩小按钮
        openWinAllImg = panelView.findViewById(R.id.toolbar_open_win_all_img); // 开窗按钮
        enlargeText = panelView.findViewById(R.id.toolbar_enlarge_text); // 放大缩小字符串
        streamImg = panelView.findViewById(R.id.toolbar_stream_img); // 主子码流按钮
        streamText = panelView.findViewById(R.id.toolbar_stream_text); // 主子码流字符串
        openWinAllFrame = panelView.findViewById(R.id.toolbar_open_win_all_frame); // 开窗按钮外框

        // The popups are created once and reused for the life of the panel; each manages its own
        // window.
        wallPanel = new WallListPanel(activity);
        sceneWindow = new SceneWindow(activity);
        divideWindow = new DivideWindow(activity);
        divideSubWindow = new DivideSubWindow(activity);
    }

    /**
     * 显示主菜单页
     */
    public void show() {
        // The isShown guard keeps repeated calls from adding the same view to the window manager a
        // second time.
        if (!panelView.isShown()) {
            // TYPE_PHONE makes a floating window and FLAG_NOT_FOCUSABLE leaves key input to the
            // windows behind. Top-left gravity makes x and y absolute screen offsets, which the
            // drag handler relies on.
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = PANEL_X;
            layoutParams.y = 86;
            layoutParams.width = 232;
            layoutParams.height = 704;
            windowManager.addView(panelView, layoutParams);
            listener.onShow();
        }
    }

    /**
     * 显示时组合键切换
     */
    public void toggleVisibility() {
        // The open-all frame's visibility is recomputed each time the panel is shown, since the
        // current wall may have changed while it was hidden.
        if (!panelView.isShown()) {
            show();
            openWinAllFrame.setVisibility((isLed()) ? View.VISIBLE : View.GONE);
        } else {
            hideAll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_close_img: // 工具栏 关闭按钮
                hideAll();
                break;
            case R.id.toolbar_wall_img: // 电视墙列表按钮
                hideDivide();
                hideScene();
                hideDivideSub();
                divideWindow.hide();
                // The list popup is not opened here: the wall list is requested, and only a second
                // press while the popup is showing closes it.
                if (!wallPanel.isShowing()) {
                    LoadingManager.showWithTimeout(activity);
                    playerControl.loadWallList();
                } else {
                    hideWall();
                }
                break;
            case R.id.toolbar_division_img: // 分屏按钮

                // While enlarged, this returns before any popup is hidden, so whatever popup is
                // open stays open.
                if (enlarged) {
                    ToastUtils.showWarnResource(R.string.video_wall_enlarge_open_division_fail);
                    return;
                }

                hideWall();
                hideScene();
                hideDivideSub();
                if (!divideWindow.isShowing()) {
                    showDivide();
                    // Fixed choices of square window counts, n × n for n from 1 to 6. The popup is
                    // shown first and then filled with this list.
                    final List<Integer> list = new ArrayList<Integer>();
                    list.add(1);
                    list.add(4);
                    list.add(9);
                    list.add(16);
                    list.add(25);
                    list.add(36);
                    showDivideData(list);
                } else {
                    hideDivide();
                }
                break;
            case R.id.toolbar_scene_img: // 场景按钮
                hideWall();
                hideDivide();
                hideDivideSub();
                if (!sceneWindow.isShowing()) {
                    LoadingManager.showWithTimeout(activity);
                    playerControl.loadScenes();
                } else {
                    hideScene();
                }
                break;
            case R.id.toolbar_open_win_img: // 开窗按钮
                // On an LED wall the button switches to its "stay" drawable, and setOpenWinBtn
                // restores it later. The listener is null-checked here, unlike in show and
                // hideAll.
                if (isLed()) {
                    openWinImg.setBackground(activity.getResources().getDrawable(R.drawable.toolbar_open_win_btn_stay));
                    CallerLog.logInfoSimple("开窗--是led屏幕...");
                    if (listener != null) {
                        listener.onOpenLed();
                    }
                } else {
                    CallerLog.logInfoSimple("开窗--否led屏幕...");
                    if (listener != null) {
                        listener.onOpenNonLed();
                    }
                }
                break;
            case R.id.toolbar_enlarge_img: // 放大缩小按钮

                // The enlarged flag and the button's look are not changed here; they change only
                // through setEnlarged.
                LoadingManager.showWithTimeout(activity);
                playerControl.enlargeWindow();
                break;
            case R.id.toolbar_stream_img: // 主子码流按钮
                LoadingManager.showWithTimeout(activity);
                playerControl.toggleStreamType();
                break;
            // The open-all button sits in a frame that is visible only for LED walls.
            case R.id.toolbar_open_win_all_img:
                hideWall();
                hideScene();
                hideDivide();
                divideWindow.hide();
                if (!divideSubWindow.isShowing()) {
                    showDivideSub();
                } else {
                    hideDivideSub();
                }
                break;
        }
    }


    /**
     * 工具栏是否显示
     */
    public boolean isShowing() {
        return panelView.isShown();

    }

    /**
     * 隐藏工具栏及所有子菜单
     */
    public void hide() {
        hideAll();
    }

    /**
     * 隐藏主菜单页
     * <p>
     * <pre>
     *   即移除整个主菜单页的布局
     * </pre>
     */
    public void hideAll() {
        // The popups are closed before the toolbar itself is removed, so none is left floating
        // without its anchor. onHide fires only when the toolbar was actually on screen.
        hideScene();
        hideDivide();
        hideWall();
        hideDivideSub();
        if (panelView.isShown()) {
            windowManager.removeViewImmediate(panelView);
            listener.onHide();
        }
    }

    /**
     * 展示子菜单分屏页
     * <p>
     * <pre>
     *   分屏页面，父类使用子类所暴露的方法，以此来展示子菜单页
     * </pre>
     */
    public void showDivide() {
        // The popup is placed from the toolbar's current screen location, and the button's
        // selected state is kept in step with the popup.
        if (!divideWindow.isShowing()) {
            int[] location = new int[2];
            panelView.getLocationOnScreen(location);
            divideWindow.show(location[0], location[1]);
            divisionImg.setSelected(true);
        }
    }

    /**
     * 展示子菜单子分屏页
     */
    public void showDivideSub() {
        if (!divideSubWindow.isShowing()) {
            int[] location = new int[2];
            panelView.getLocationOnScreen(location);
            divideSubWindow.show(location[0], location[1]);
            openWinAllImg.setSelected(true);
        }
    }

    /**
     * 隐藏子菜单分屏页
     */
    public void hideDivide() {
        // Clearing the selected state keeps the icon in step with the popup; when the popup is not
        // showing, nothing changes.
        if (divideWindow.isShowing()) {
            divideWindow.hide();
            divisionImg.setSelected(false);
        }
    }

    /**
     * 隐藏子菜单子分屏页
     */
    public void hideDivideSub() {
        if (divideSubWindow.isShowing()) {
            divideSubWindow.hide();
            openWinAllImg.setSelected(false);
        }
    }

    /**
     * 展示电视墙列表
     */
    public void showWall() {
        // This public entry point does not close other popups itself; callers that need
        // exclusivity hide them first.
        if (!wallPanel.isShowing()) {
            int[] location = new int[2];
            panelView.getLocationOnScreen(location);
            wallPanel.show(location[0], location[1]);
            wallImg.setSelected(true);
        }
    }

    /**
     * 隐藏电视墙列表
     */
    public void hideWall() {
        if (wallPanel.isShowing()) {
            wallPanel.hide();
            wallImg.setSelected(false);
        }
    }

    /**
     * 展示场景列表
     */
    public void showScene() {
        if (!sceneWindow.isShowing()) {
            int[] location = new int[2];
            panelView.getLocationOnScreen(location);
            sceneWindow.show(location[0], location[1]);
            sceneImg.setSelected(true);
        }
    }

    /**
     * 隐藏场景列表
     */
    public void hideScene() {
        if (sceneWindow.isShowing()) {
            sceneWindow.hide();
            sceneImg.setSelected(false);
        }
    }

    /**
     * 展示分屏列表数据和分屏信息
     *
     * @param list 分屏数列表
     */
    public void showDivideData(List<Integer> list) {
        // Replaces the options in the division popup; the popup can be showing or hidden.
        divideWindow.setData(list);
    }

    /**
     * onShow and onHide fire only when the toolbar is actually added or removed; onOpenLed and
     * onOpenNonLed fire on the open-window button, depending on isLed().
     */
    public interface SidePanelListener {
        /**
         * 侧边菜单页展示监听
         */
        void onShow();

        /**
         * 侧边菜单页隐藏监听
         */
        void onHide();

        /**
         * 开窗监听--led屏幕
         */
        void onOpenLed();

        /**
         * 开窗监听--非led屏幕
         */
        void onOpenNonLed();


    }

    /**
     * 是否放大窗口
     *
     * @param isEnlarge 是放大电视墙--切换按钮样式--放大/缩小
     */
    public void setEnlarged(boolean isEnlarge) {
        // Updates both the flag that blocks the division button and the enlarge/reduce icon and
        // label.
        this.enlarged = isEnlarge;
        if (isEnlarge) {
            enlargeImg.setBackgroundResource(R.drawable.toolbar_reduce_selector);
            enlargeText.setText(activity.getResources().getString(R.string.video_wall_reduce));
        } else {
            enlargeImg.setBackgroundResource(R.drawable.toolbar_enlarge_selector);
            enlargeText.setText(activity.getResources().getString(R.string.video_wall_enlarge));
        }
    }

    /**
     * 设置场景列表
     *
     * @param sceneList
     */
    public void setSceneList(List<SceneInfo> sceneList) {
        sceneWindow.setData(sceneList);
    }

    /**
     * 是--主码流模式, 否则--子码流模式。
     *
     * @param isMainStream
     */
    public void setMainStream(boolean isMainStream) {
        // The stream icon and label are set only from this argument; the stream button's click
        // does not change them.
        if (isMainStream) {
            streamImg.setBackgroundResource(R.drawable.toolbar_main_stream_selector);
            streamText.setText(R.string.video_wall_toolbar_main);
        } else {
            streamImg.setBackgroundResource(R.drawable.toolbar_sub_stream_selector);
            streamText.setText(R.string.video_wall_toolbar_sub);
        }
    }

    /**
     * 设置电视墙列表
     *
     * @param walls
     */
    public void setWallList(ArrayList<WallSession> walls) {
        // Hands the list to the wall popup, which copies it into its adapter's backing list.
        wallPanel.setData(walls);
    }

    /**
     * 设置开窗菜单栏的开窗图片
     */
    public void setOpenWinBtn() {
        // Restores the default drawable that an LED open-window click replaced with the "stay"
        // one.
        openWinImg.setBackground(activity.getResources().getDrawable(R.drawable.toolbar_open_win_btn));
    }
}
