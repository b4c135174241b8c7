/*
 * Manages a floating overlay window for choosing video-wall channels, with a number-keypad tab and
 * a browsable resource list tab. The constructor inflates the panel, wires listeners and installs
 * the list adapter, and togglePanel adds or removes the view from the WindowManager. Tapping a
 * list item or a breadcrumb sets selectedResource and fromCrumb and asks the host to load the next
 * level. updateList then uses those two fields to decide whether the breadcrumb is reset, pushed
 * or truncated. Keypad presses and show/hide events are forwarded to the PanelCallback, so
 * setCallback must be called before the panel is shown or the keypad is used.
 */
package com.hikvision.keyboards.ui.kps.hikcentral;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hikvision.padsdk.JNIWallResource;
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

import app.adapter.KpsResourceAdapter;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.widget.CrumbView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.NumberPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能键盘监控点选择面板管理类
 */

public class ChannelPanel implements View.OnClickListener {

    private Activity activity;

    private HikCentralPresenterApi host;

    /**
     * True when the last navigation came from a breadcrumb tap, so updateList truncates the crumb
     * trail instead of pushing onto it.
     */
    private boolean fromCrumb = false;

    private TextView titleView;

    private LinearLayout chanListLayout;

    private NumberPanelView keyPanel;

    private TextView tabKeyLine;

    private TextView tabListLine;

    private View panelView;

    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private ListView camList;

    private KpsResourceAdapter adapter;

    /**
     * Resource the user last navigated to; while it is null, updateList treats the incoming list
     * as the root level.
     */
    private JNIWallResource selectedResource;

    private CrumbView crumbView;

    private PanelCallback callback;

    /**
     * initViews must run first because bindListeners and setupList use the views it looks up; the
     * drag and key listener fields are already initialized before this body runs.
     */
    public ChannelPanel(Activity activity, HikCentralPresenterApi host) {
        this.activity = activity;
        this.host = host;

        initViews();
        bindListeners();
        setupList();
    }

    /**
     * Deselects both tab underlines and hides both content areas, so each tab handler only needs
     * to enable its own.
     */
    private void resetTabs() {
        tabKeyLine.setSelected(false);
        tabListLine.setSelected(false);
        keyPanel.setVisibility(View.GONE);
        chanListLayout.setVisibility(View.GONE);
    }

    /**
     * The isShown check keeps removeViewImmediate from being called on a view that is not
     * attached.
     */
    private void hidePanel() {
        if (panelView.isShown()) {
            windowManager.removeViewImmediate(panelView);
            callback.onHidden();
        }
    }

    private void setupList() {
        tabKeyLine.setSelected(true);
        crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
        adapter = new  KpsResourceAdapter(activity, R.layout.item_tv_wall_list);
        camList.setAdapter(adapter);
    }

    private void initViews() {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        panelView = LayoutInflater.from(activity).inflate(R.layout.hik_central_chan_panel, null);
        titleView = panelView.findViewById(R.id.title_frame);
        tabKeyLine = panelView.findViewById(R.id.tab_key_bottom_line);
        tabListLine = panelView.findViewById(R.id.tab_list_bottom_line);
        keyPanel = panelView.findViewById(R.id.key_panel_view);
        keyPanel.setPanelMode(1);
        chanListLayout = panelView.findViewById(R.id.chan_list_layout);
        crumbView = panelView.findViewById(R.id.panel_cam_crumb);
        camList = panelView.findViewById(R.id.panel_cam_list);
    }

    private void bindListeners() {
        keyPanel.setPanelClickListener(keyListener);
        panelView.findViewById(R.id.close_btn).setOnClickListener(this);
        panelView.findViewById(R.id.tab_key).setOnClickListener(this);
        panelView.findViewById(R.id.tab_list).setOnClickListener(this);
        titleView.setOnTouchListener(dragListener);
        camList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item tap always counts as forward navigation, so the next updateList pushes
                // this resource onto the breadcrumb.
                JNIWallResource resource = adapter.getItem(position);
                fromCrumb = false;
                selectedResource = resource;

                LoadingManager.show(activity);
                // types 1 and 2 open the next level, type 4 switches to the camera
                switch (resource.type) {
                    case 1:
                        host.loadWallResourcesByType(1, resource.code);
                        break;
                    case 2:
                        host.loadWallResourcesByType(2, resource.code);
                        break;
                    case 4:
                        host.switchCamera(resource.code);
                        break;
                }
            }
        });
        crumbView.setItemClickListener(new CrumbView.ItemClickListener() {
            @Override
            public void onCrumbClick(JNIWallResource resource) {
                fromCrumb = true;
                selectedResource = resource;

                // type -1 is the root crumb
                switch (resource.type) {
                    // The root crumb needs no load: the host's cached top-level resources are
                    // shown at once with forceReset, which rebuilds the crumb root.
                    case -1:
                        updateList(host.getWallResources(), true);
                        break;
                    case 1:
                        LoadingManager.show(activity);
                        host.loadWallResourcesByType(1, resource.code);
                        break;
                    case 2:
                        LoadingManager.show(activity);
                        host.loadWallResourcesByType(2, resource.code);
                        break;
                }
            }
        });
    }

    private void showPanel() {
        if (!panelView.isShown()) {
            // With TOP|END gravity, x is the offset from the right screen edge, so the 392x634
            // panel starts 236 px from the right and 86 px from the top; FLAG_NOT_TOUCH_MODAL lets
            // touches outside the panel reach the windows behind it.
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            layoutParams.x = 236;
            layoutParams.y = 86;
            layoutParams.width = 392;
            layoutParams.height = 634;
            windowManager.addView(panelView, layoutParams);
            callback.onShown();
        }
    }

    public void updateList(List<JNIWallResource> list, boolean forceReset) {
        // Only types 1, 2 and 4 are kept, which are the types the item click handler acts on; an
        // empty input just clears the adapter.
        List<JNIWallResource> tmp = new ArrayList<>();
        for (JNIWallResource item : list) {
            if (item.type == 1
                    || item.type == 2
                    || item.type == 4) {
                tmp.add(item);
            }
        }

        // On the first load, or when forced, the crumb goes back to the root label. Otherwise the
        // trail follows the last tap. For example, tapping item A and then receiving its children
        // gives root > A, and tapping crumb A later truncates the trail back to A.
        if(null == selectedResource || forceReset) {
            adapter.setItems(tmp);
            crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
        } else {
            if (fromCrumb) {
                crumbView.truncateTo(selectedResource);
            } else {
                crumbView.pushResource(selectedResource);
            }
            adapter.setItems(tmp);
        }
    }

    public void hide() {
        hidePanel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                // Same removal as hidePanel, guarded so an already-hidden panel is not removed
                // twice.
                if (panelView.isShown()) {
                    windowManager.removeViewImmediate(panelView);
                    callback.onHidden();
                }
                break;
            case R.id.tab_key:
                resetTabs();
                tabKeyLine.setSelected(true);
                keyPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_list:
                resetTabs();
                tabListLine.setSelected(true);
                chanListLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setCallback(PanelCallback callback) {
        this.callback = callback;
    }

    public void togglePanel() {
        if (panelView.isShown()) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    /**
     * Touch offset inside the title bar recorded on ACTION_DOWN, used so the panel does not jump
     * under the finger while dragging.
     */
    private int downX = 0;
    private int downY = 0;

    private View.OnTouchListener dragListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY() + 20;
            } else {
                // Because gravity is END, the new left edge is converted to a right-edge offset.
                // With screen width 1280, rawX 506 and downX 100, the left edge is 400 and x =
                // 1280 - 400 - 392 = 488.
                int x = (int) event.getRawX() - 6;
                int y = (int) event.getRawY();

                layoutParams.x = ScreenUtils.getScreenWidth() - (x - downX) - layoutParams.width;
                layoutParams.y = y - downY;

                windowManager.updateViewLayout(panelView, layoutParams);
            }

            // Returning true for every event keeps the move events coming to this listener after
            // ACTION_DOWN.
            return true;
        }
    };

    private NumberPanelView.PanelClickListener keyListener = new NumberPanelView.PanelClickListener() {
        @Override
        public void onMonSelected(String key) {

        }

        @Override
        public void onLast() {
            callback.onClear();
        }

        @Override
        public void onCamSelected(String input) {
            // Empty keypad input is reported as -1; Integer.valueOf throws NumberFormatException
            // if the text is not a valid int.
            if (!TextUtils.isEmpty(input))
                callback.onNumberInput(Integer.valueOf(input));
            else
                callback.onNumberInput(-1);
        }

        @Override
        public void onMatrixMult(String control) {

        }

        @Override
        public void onNext() {
            callback.onConfirm();
        }
    };

    /**
     * Receives panel visibility changes and keypad actions: onClear for the last key, onConfirm
     * for the next key, and onNumberInput for the entered camera number.
     */
    public interface PanelCallback {
        void onHidden();

        void onClear();

        void onShown();

        void onConfirm();

        void onNumberInput(int value);
    }
}
