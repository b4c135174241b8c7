/*
 * Shows a draggable floating panel in its own WindowManager window, with three tabs (a number
 * keypad, a channel list and a group list) for picking camera channels or channel groups. The
 * constructor inflates the layout, wires the click and touch handlers and copies the groups held
 * by AppState into chanItems, which the group tab later hands to its adapter. Keypad, list and
 * group picks are turned into int codes and passed to ChanPanelListener, along with clear, enter,
 * show and hide events. setOperateListener must be called before the panel is shown or touched,
 * because listener is used without a null check.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.wall.model.ChannelGroup;
import app.wall.model.InputChannel;
import app.adapter.PanelGroupAdapter;
import app.util.ScreenUtils;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.CustomChanList;
import com.hikvision.keyboards.ui.widget.NumberPanelView;

import java.util.ArrayList;
import java.util.List;

public class ChanPanel implements View.OnClickListener {

    /**
     * Computed once, when the class loads, from the screen width, so the panel's first left edge
     * sits 628 px left of the right screen edge; on a 1920 px wide screen x is 1292.
     */
    private static final int xOffset = ScreenUtils.getScreenWidth() - 628;

    private Activity activity;

    private View rootView;

    private ChanPanelListener listener;

    private TextView titleView;

    private TextView keyTabIndicator;
    private TextView listTabIndicator;
    private TextView groupTabIndicator;
    private NumberPanelView keyPanel;
    private CustomChanList chanList;
    private LinearLayout groupLayout;
    private ListView groupList;
    private PanelGroupAdapter groupAdapter;
    /**
     * Filled by loadChannels from AppState; the group tab's adapter and its item click both read
     * this list, so a clicked position is used directly as an index here.
     */
    private ArrayList<ChannelGroup> chanItems = new ArrayList<>();

    /**
     * The same params object is used by addWindow and by dragListener, so a drag edits the x and y
     * that addWindow set.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    /**
     * 窗口拖动开始事件
     */
    private View.OnTouchListener dragListener = new View.OnTouchListener() {

        // Where the finger went down inside the title view, recorded on ACTION_DOWN; the fields
        // persist across the events of one gesture so each move keeps that point under the finger
        // (offsetY carries an extra 20 px).
        int offsetX = 0;
        int offsetY = 0;

        int rawX = 0;
        int rawY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {

                offsetX = (int) event.getX();
                offsetY = (int) event.getY() + 20;

            } else {
                // Every action other than ACTION_DOWN repositions the window, including UP and
                // CANCEL. Example: press at (50, 10) gives offsets (50, 30); a later raw point of
                // (700, 400) gives x = 694 - 50 = 644 and y = 400 - 30 = 370.
                rawX = (int) event.getRawX() - 6;
                rawY = (int) event.getRawY();

                layoutParams.x = rawX - offsetX;
                layoutParams.y = rawY - offsetY;

                windowManager.updateViewLayout(rootView, layoutParams);
            }

            // Returning true consumes the event, so the title view keeps receiving the rest of the
            // gesture.
            return true;
        }
    };

    /**
     * Order matters: initViews creates the views and the WindowManager that bindListeners and
     * loadChannels then use.
     */
    public ChanPanel(Activity activity) {
        this.activity = activity;

        initViews();

        bindListeners();

        loadChannels();
    }

    /**
     * Clears all three indicators and hides all three content views; each tab case in onClick
     * calls this first and then enables only its own pair, so at most one tab shows.
     */
    private void resetTabs() {

        keyTabIndicator.setSelected(false);
        listTabIndicator.setSelected(false);
        groupTabIndicator.setSelected(false);

        keyPanel.setVisibility(View.GONE);
        chanList.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);
    }

    /**
     * The isShown guard keeps removeViewImmediate from being called on a view that is not
     * attached, which WindowManager rejects with an exception; onHide fires only when a removal
     * really happened.
     */
    private void removeWindow() {

        if (rootView.isShown()) {
            windowManager.removeViewImmediate(rootView);
            listener.onHide();
        }

    }

    /**
     * 加载通道列表
     */
    private void loadChannels() {

        // Marks the keypad tab as selected at start; the visibility of the content views is left
        // as the layout defines it.
        keyTabIndicator.setSelected(true);

        chanItems.clear();

        List<ChannelGroup> presetList = AppState.getInstance().getGroups();

        for (ChannelGroup group : presetList) {
            chanItems.add(group);
        }
    }

    private void initViews() {

        windowManager = activity.getWindowManager();

        layoutParams = new WindowManager.LayoutParams();

        LayoutInflater inflater = LayoutInflater.from(activity);

        // Inflated with no parent, because the view is added to WindowManager as its own top-level
        // window.
        rootView = inflater.inflate(R.layout.view_video_wall_chan_panel, null);

        titleView = rootView.findViewById(R.id.title_frame);

        keyTabIndicator = rootView.findViewById(R.id.tab_key_bottom_line);

        listTabIndicator = rootView.findViewById(R.id.tab_list_bottom_line);

        groupTabIndicator = rootView.findViewById(R.id.tab_group_bottom_line);

        keyPanel = rootView.findViewById(R.id.key_panel_view);

        keyPanel.setPanelMode(305);

        chanList = rootView.findViewById(R.id.chan_list_view);

        groupList = rootView.findViewById(R.id.group_list);

        groupLayout = rootView.findViewById(R.id.group_layout);

    }

    private void bindListeners() {

        rootView.findViewById(R.id.close_btn).setOnClickListener(this);

        rootView.findViewById(R.id.tab_key).setOnClickListener(this);

        rootView.findViewById(R.id.tab_list).setOnClickListener(this);

        rootView.findViewById(R.id.tab_group).setOnClickListener(this);

        titleView.setOnTouchListener(dragListener);

        keyPanel.setPanelClickListener(panelListener);
    }

    /**
     * Adds the panel as a system-alert window at (xOffset, 86), 392 x 634 px. FLAG_NOT_TOUCH_MODAL
     * lets touches outside the panel reach the windows behind it. Nothing happens if the panel is
     * already shown, so onShow fires once per real add.
     */
    private void addWindow() {

        if (!rootView.isShown()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            layoutParams.format = PixelFormat.RGBA_8888;

            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            layoutParams.gravity = Gravity.START | Gravity.TOP;

            layoutParams.x = xOffset;

            layoutParams.y = 86;

            layoutParams.width = 392;

            layoutParams.height = 634;

            windowManager.addView(rootView, layoutParams);

            listener.onShow();
        }
    }

    /**
     * Only hides the soft keyboard for this panel; the window itself stays.
     */
    public void dismissOverlays() {
        SoftInputUtils.hideKeyboardForView(activity, rootView);
    }

    public void hidePanel() {

        removeWindow();
    }

    public void showPanel() {

        addWindow();
    }

    public void selectChan(int sceneId, int chanNo) {

        chanList.setFilter(sceneId, chanNo);
    }

    public void setOperateListener(ChanPanelListener listener) {

        this.listener = listener;
    }

    private NumberPanelView.PanelClickListener panelListener =
            new NumberPanelView.PanelClickListener() {

                @Override
                public void onMonSelected(String chan) {

                    // TextUtils.isEmpty treats null and "" alike, so both send -1. "12" sends
                    // onGroupSelected(12); text that is not a number makes Integer.valueOf throw
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(chan)) {
                        final int groupCode = Integer.valueOf(chan);
                        listener.onGroupSelected(groupCode);
                    } else {
                        listener.onGroupSelected(-1);
                    }
                }

                // The keypad's next key is mapped to clear the input, and the last key (onLast) to
                // confirm it.
                @Override
                public void onNext() {

                    listener.onClear();
                }

                @Override
                public void onCamSelected(String chan) {

                    if (!TextUtils.isEmpty(chan)) {
                        final int chanShort = Integer.valueOf(chan);
                        listener.onChanSelected(chanShort);
                    } else {
                        listener.onChanSelected(-1);
                    }
                }

                // Matrix input from the keypad is ignored by this panel.
                @Override
                public void onMatrixMult(String chan) {

                }

                @Override
                public void onLast() {

                    listener.onEnter();
                }
            };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 通用操作
            case R.id.close_btn:
                if (rootView.isShown()) {
                    windowManager.removeViewImmediate(rootView);
                }
                listener.onHide();
                break;
            case R.id.tab_key:
                SoftInputUtils.hideKeyboardForView(activity, rootView);
                resetTabs();
                keyTabIndicator.setSelected(true);
                keyPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_list:
                resetTabs();
                listTabIndicator.setSelected(true);
                chanList.setVisibility(View.VISIBLE);
                // A new selection listener is set each time this tab is opened, replacing the
                // previous one.
                chanList.setChanListListener(new CustomChanList.ChannelSelectListener() {
                    @Override
                    public void onChannelSelected(InputChannel chan, boolean selected) {

                        // Selecting an item reports its channel number; deselecting it reports its
                        // channel id instead.
                        int code = selected ? chan.getChanNo() : chan.getChanId();
                        listener.onChanSelected(code);
                    }
                });
                break;
            case R.id.tab_group:
                SoftInputUtils.hideKeyboardForView(activity, rootView);
                resetTabs();
                groupTabIndicator.setSelected(true);
                // A new adapter is built from the current chanItems each time the group tab is
                // opened, so groups loaded in the constructor are what it lists.
                groupAdapter = new PanelGroupAdapter(activity, chanItems,
                        R.layout.item_video_wall_group_list);
                groupList.setAdapter(groupAdapter);
                groupLayout.setVisibility(View.VISIBLE);
                groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listener.onGroupSelected(chanItems.get(position).getGroupId());
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Adds or removes the window depending on whether it is currently on screen, firing onShow or
     * onHide through addWindow or removeWindow.
     */
    public void toggle() {

        if (rootView.isShown()) {
            removeWindow();
        } else {
            addWindow();
        }

    }

    /**
     * 操作监听器
     */
    public interface ChanPanelListener {
        /**
         * 输入摄像机通道号
         *
         * @param chan 摄像机通道号
         */
        void onChanSelected(int chan);

        /**
         * 输入分组编号
         *
         * @param group 分组编号
         */
        void onGroupSelected(int group);

        /**
         * 清空输入
         */
        void onClear();

        /**
         * 确认输入
         */
        void onEnter();

        /**
         * 隐藏
         */
        void onHide();

        /**
         * 显示
         */
        void onShow();
    }
}
