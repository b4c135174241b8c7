/*
 * Shows an expandable list of wall sessions (groups) and their displays (children) in its own
 * floating window placed beside the toolbar coordinates it is given. Picking a child writes the
 * display id, the session's server ip, port and name, and the LED flag into AppState's current
 * wall object. It also stores the id in preferences under a key built from the current device,
 * then calls the DismissListener. The panel does not close itself on selection; the listener set
 * by SidePanel does that. setListener must be called before any child can be clicked.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallTvms;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import app.adapter.VideoWallExpandableAdapter;
import app.model.WallInfo;
import app.model.WallSession;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;

import java.util.ArrayList;

/**
 * 电视墙列表
 */
public class WallListPanel {

    private Activity activity;
    private View rootView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ExpandableListView listView;
    private VideoWallExpandableAdapter adapter;
    private DismissListener dismissListener;
    /**
     * The same list instance is given to the adapter, so setData mutates it in place instead of
     * replacing it.
     */
    private ArrayList<WallSession> sessions = new ArrayList<WallSession>();

    public WallListPanel(Activity activity) {
        this.activity = activity;
        initView();
        bindListeners();
        initWindow();
    }

    /**
     * When the toolbar x is at least the panel width of 498, the panel goes to the toolbar's left
     * with its right edge at x; otherwise it opens to the right at x + 208. For example, x 1680
     * gives 1182 and x 100 gives 308.
     */
    private int adjustX(int x) {
        return x >= 498 ? x - 498 : x + 208;
    }

    /**
     * The panel top sits 65 px below the toolbar top.
     */
    private int adjustY(int y) {
        return y + 65;
    }

    /**
     * 初始化窗口
     *
     * @Title initWindow
     */
    private void initWindow() {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
    }

    /**
     * 初始化界面控件
     *
     * @Title initView
     */
    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pop_ismc_wall, null);
        listView = rootView.findViewById(R.id.video_wall_expendable_list);
        adapter = new VideoWallExpandableAdapter(activity, sessions, listView);
        adapter.setViewMode(4);
        listView.setAdapter(adapter);
    }

    /**
     * 绑定事件监听
     *
     * @Title bindListeners
     */
    private void bindListeners() {
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The current wall object is changed in place rather than replaced, so
                // SidePanel.isLed reads the new led flag. getHcWall must not be null at this
                // point.
                WallInfo alarmList = AppState.getInstance().getHcWall();
                WallSession wallSession = adapter.getGroup(groupPosition);
                JNIWallDlp wallDlpList = adapter.getChild(groupPosition, childPosition);

                alarmList.wallId = wallDlpList.id;
                JNIWallTvms wallTvms = wallSession.tvms;
                alarmList.ip = wallTvms.ip;
                alarmList.port = wallTvms.port;
                alarmList.name = wallTvms.name; //设置为电视墙名字
                alarmList.led = wallDlpList.isLed;

                // 缓存所选电视墙的id
                JNIDevObj deviceObject = AppState.getInstance().getDeviceObject();
                // The key is the device's device and name fields joined by "_", and the value is
                // the chosen display id as a string.
                PrefsUtils.putString(deviceObject.device + "_" + deviceObject.name,
                        String.valueOf(alarmList.wallId));

                dismissListener.onDismiss();
                // Returning true marks the child click as handled.
                return true;
            }

        });

    }

    /**
     * 是否展示界面
     *
     * @return true 展示
     */
    public boolean isShowing() {
        return rootView.isShown();
    }

    /**
     * 隐藏界面
     *
     * @Title hide
     */
    public void hide() {
        // The guard avoids removing a view that is not attached to the window manager.
        if (rootView.isShown()) {
            windowManager.removeViewImmediate(rootView);
        }
    }

    /**
     * 展示窗口，已展示时则隐藏
     *
     * @param x 工具栏在屏幕上的x坐标
     * @param y 工具栏在屏幕上的y坐标
     * @Title show
     */
    public void show(int x, int y) {
        // A second call while shown removes the window instead. SidePanel.showWall checks
        // isShowing first, so it only reaches the add branch.
        if (!rootView.isShown()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.x = adjustX(x);
            layoutParams.y = adjustY(y);
            layoutParams.width = 498; //指定电视墙列表窗口大小
            layoutParams.height = 590;
            windowManager.addView(rootView, layoutParams);
        } else {
            windowManager.removeViewImmediate(rootView);
        }
    }

    /**
     * 设置电视墙列表数据
     *
     * @param sessions 电视墙列表数据
     * @Title setData
     */
    public void setData(ArrayList<WallSession> sessions) {
        // Clears and refills the adapter's own list, then notifies the adapter so the expandable
        // list redraws.
        this.sessions.clear();
        this.sessions.addAll(sessions);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置电视墙选择后监听（因为从侧边菜单触发，所以这个接口被侧边菜单调用）
     *
     * @param listener 电视墙选择后的监听
     */
    public void setListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * 跟随工具栏更新窗口位置
     * @param x
     * @param y
     */
    public void updatePosition(int x, int y) {
        // Does nothing while hidden. Otherwise it uses the same offsets as show(), so the panel
        // stays beside the toolbar as it is dragged.
        if (rootView.isShown()) {
            layoutParams.x = adjustX(x);
            layoutParams.y = adjustY(y);
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    /**
     * 选择后监听
     */
    public interface DismissListener {
        void onDismiss();
    }

}
