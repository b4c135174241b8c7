/*
 * Floating channel picker shown as its own window over the activity, with a numeric keypad tab and
 * a resource list under a breadcrumb trail. Keypad input goes straight to the
 * ChannelPanelListener. List and breadcrumb clicks record the clicked resource and the
 * crumbSelected and codeSelected flags, show a loading indicator and ask the ChanSelectListener to
 * load. The owner answers through updateResources, which reads those flags to pop, push or reset
 * the breadcrumb and to decide whether to refresh the list. setPanelListener must be called before
 * the panel is shown or a key is pressed, because panelListener is used without a null check.
 */
package com.hikvision.keyboards.ui.serverlive.serverfullscreen;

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

import app.adapter.IsmcResourceAdapter;
import app.util.CallerLog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.widget.ISMCCrumbView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.NumberPanelView;

import java.util.ArrayList;
import java.util.List;

public class ChannelPanel implements View.OnClickListener {
    private ChannelPanelListener panelListener;
    private ChanSelectListener selectListener;
    private TextView titleView;
    private LinearLayout chanListLayout;
    private TextView keyTabLine, listTabLine;
    private NumberPanelView numberPanel;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View panelView;
    private Activity activity;

    /**
     * Last resource clicked in the list or breadcrumb. It is never reset to null, so after the
     * first click updateResources always takes its selection path.
     */
    private JNIWallResource selectedResource;
    private ISMCCrumbView crumbView;
    /**
     * crumbSelected means the pending load came from a breadcrumb click, and codeSelected means it
     * came from a type-0 list item. Both steer updateResources, and choosing either tab clears
     * them.
     */
    private boolean crumbSelected = false;
    private boolean codeSelected = false;
    private IsmcResourceAdapter listAdapter;
    private ListView camList;
    /**
     * Name and code of the top-level resource, learned in updateResources when fromRemote is false
     * and nothing has been selected yet. rootCode is reloaded when the root crumb (type -1) is
     * clicked.
     */
    private String rootName = "";
    private String rootCode = "";

    // drags the panel window by its title bar
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Offset of the finger inside the title bar at touch-down, kept so the window's corner
        // follows the finger without jumping.
        int lastX, lastY;
        int paramX, paramY;

        // Every action other than ACTION_DOWN moves the window to the raw screen point minus the
        // stored offset. Example: a touch-down at (30,10) stores (30,30), and a move to raw
        // (400,200) gives x = 394 - 30 = 364 and y = 200 - 30 = 170.
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getX();
                    lastY = (int) event.getY() + 20;
                    break;
                default:
                    int dx = (int) event.getRawX() - 6;
                    int dy = (int) event.getRawY();
                    paramX = dx - lastX;
                    paramY = dy - lastY;
                    layoutParams.x = paramX;
                    layoutParams.y = paramY;
                    windowManager.updateViewLayout(panelView, layoutParams);
                    break;
            }
            // Returning true consumes the gesture, so the move events that follow keep reaching
            // this listener.
            return true;
        }
    };

    private NumberPanelView.PanelClickListener panelClickListener = new NumberPanelView.PanelClickListener() {
        @Override
        public void onCamSelected(String channelCode) {
            // Empty keypad input is reported as -1. Any other text is parsed as a decimal int, so
            // text that is not a number would throw NumberFormatException here.
            if (TextUtils.isEmpty(channelCode))
                panelListener.onChanNoInput(-1);
            else
                panelListener.onChanNoInput(Integer.parseInt(channelCode));
        }

        @Override
        public void onMonSelected(String s) {

        }

        @Override
        public void onMatrixMult(String s) {

        }

        // The keypad's next and last keys are remapped to clearing and backspacing the entered
        // number.
        @Override
        public void onNext() {
            panelListener.onClear();
        }

        @Override
        public void onLast() {
            panelListener.onBackspace();
        }
    };

    public void setPanelListener(ChannelPanelListener listener) {
        this.panelListener = listener;
    }

    public interface ChannelPanelListener {
        void onChanNoInput(int chanNo);

        void onBackspace();

        void onClear();

        void onDismiss();

        void onShow();

        void onShowChanList();
    }

    /**
     * The order matters: views must be looked up before listeners are bound and before the adapter
     * and crumb root are set up.
     */
    public ChannelPanel(Activity activity, ChanSelectListener listener) {
        this.activity = activity;
        this.selectListener = listener;
        initViews();
        bindListeners();
        initChanList();
    }

    /**
     * Deselects both tab underlines and hides both content areas; callers then turn exactly one of
     * them back on.
     */
    private void resetTabs() {
        keyTabLine.setSelected(false);
        listTabLine.setSelected(false);
        numberPanel.setVisibility(View.GONE);
        chanListLayout.setVisibility(View.GONE);
    }

    /**
     * Removes the window only while it is shown, so onDismiss fires once per showing.
     */
    private void hidePanel() {
        if (panelView.isShown()) {
            windowManager.removeViewImmediate(panelView);
            panelListener.onDismiss();
        }
    }

    /**
     * Marks the keypad tab as selected and starts the breadcrumb at the localized channel title
     * until a root name is learned.
     */
    private void initChanList() {
        keyTabLine.setSelected(true);
        crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
        listAdapter = new IsmcResourceAdapter(activity, R.layout.item_tv_wall_list);
        camList.setAdapter(listAdapter);
    }

    /**
     * The panel is inflated without a parent because showPanel adds it straight to the
     * WindowManager as its own window.
     */
    private void initViews() {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        panelView = LayoutInflater.from(activity).inflate(R.layout.ismc_chan_panel, null);
        titleView = panelView.findViewById(R.id.title_frame);
        keyTabLine = panelView.findViewById(R.id.tab_key_bottom_line);
        listTabLine = panelView.findViewById(R.id.tab_list_bottom_line);
        numberPanel = panelView.findViewById(R.id.key_panel_view);
        numberPanel.setPanelMode(1);
        chanListLayout = panelView.findViewById(R.id.chan_list_layout);
        crumbView = panelView.findViewById(R.id.panel_cam_crumb);
        camList = panelView.findViewById(R.id.panel_cam_list);
    }

    private void resetFlags() {
        crumbSelected = false;
        codeSelected = false;
    }

    private void bindListeners() {
        numberPanel.setPanelClickListener(panelClickListener);
        panelView.findViewById(R.id.close_btn).setOnClickListener(this);
        panelView.findViewById(R.id.tab_key).setOnClickListener(this);
        panelView.findViewById(R.id.tab_list).setOnClickListener(this);
        titleView.setOnTouchListener(touchListener);
        camList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list click is never a breadcrumb click. Type 1 resources go to selectResource
                // for window index 1 with no play window. Type 0 resources are requested by code
                // so their children can be listed and their crumb pushed. Any other type only
                // updates selectedResource.
                crumbSelected = false;
                JNIWallResource resource = listAdapter.getItem(position);
                selectedResource = resource;
                CallerLog.logInfoLocated("resource.type --> " + resource.type);
                if (resource.type == 1) {
                    codeSelected = false;
                    LoadingManager.showWithTimeout(activity);
                    selectListener.selectResource(resource, null, 1);
                } else if (resource.type == 0) {
                    codeSelected = true;
                    LoadingManager.showWithTimeout(activity);
                    CallerLog.logInfoLocated("resource.code --> " + resource.code);
                    selectListener.onSelectCode(resource.code, 1, 1);
                }
            }
        });
        crumbView.setItemClickListener(new ISMCCrumbView.CrumbClickListener() {
            @Override
            public void onCrumbClicked(JNIWallResource wallResource) {
                // Type 0 crumbs reload their own children, and the root crumb (type -1) reloads
                // rootCode. crumbSelected makes updateResources cut the trail back to this crumb.
                crumbSelected = true;
                selectedResource = wallResource;
                if (wallResource.type == 0) {
                    LoadingManager.showWithTimeout(activity);
                    selectListener.onSelectCode(wallResource.code, 1, 1);
                } else if (wallResource.type == -1) {
                    LoadingManager.showWithTimeout(activity);
                    selectListener.onSelectCode(rootCode, 1, 1);
                }
            }
        });
    }

    /**
     * Position and size are reapplied on each show, so a dragged panel reopens at 652,86 with size
     * 392 by 634. FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it.
     */
    private void showPanel() {
        if (panelView.isShown()) {
            return;
        }

        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 652;
        layoutParams.y = 86;
        layoutParams.width = 392;
        layoutParams.height = 634;
        windowManager.addView(panelView, layoutParams);
        panelListener.onShow();
        // Each show resets the breadcrumb to the learned root and drops any deeper path.
        crumbView.resetRoot(rootName);
    }

    /**
     * Puts type 0 resources before type 1 ones and drops every other type. For [A(1), B(0), C(1)]
     * the list becomes [B, A, C].
     */
    public void updateResources(List<JNIWallResource> resources, boolean fromRemote, int winIndex) {
        CallerLog.logInfoLocated("isFirstReqResource --> " + fromRemote);
        ArrayList<JNIWallResource> resourceList = new ArrayList<JNIWallResource>();
        for (JNIWallResource resource : resources) {
            if (resource.type == 0) resourceList.add(resource);
        }
        for (JNIWallResource resource : resources) {
            if (resource.type == 1) resourceList.add(resource);
        }
        // With fromRemote false and no selection yet, the call only learns the root and leaves the
        // list untouched.
        if (fromRemote || selectedResource != null) {
            // After a crumb click, the trail is cut back to that crumb before the list is
            // replaced.
            if (crumbSelected) {
                crumbView.popToCrumb(selectedResource);
            } else {
                // A remote result that arrives before any click starts the trail at the root.
                if (resourceList.size() > 0 && selectedResource == null) {
                    crumbView.resetRoot(rootName);
                } else if (crumbSelected || codeSelected || !fromRemote) {
                    if (crumbSelected || !codeSelected) {
                        return;
                    }
                    if (winIndex != 2) {
                        crumbView.pushCrumb(selectedResource);
                    }
                }
            }
            listAdapter.setItems(resourceList);
        } else {
            // The loop keeps the name and code of the last resource in the ordered list, so for
            // [B(0), A(1)] A becomes the root. An empty list keeps the previous root.
            for (JNIWallResource resource : resourceList) {
                rootName = resource.name;
                rootCode = resource.code;
            }
            crumbView.resetRoot(rootName);
        }
    }

    /**
     * Shows only a root crumb with the given name; the stored rootName and rootCode stay
     * unchanged.
     */
    public void clearCrumb(String rootName) {
        CallerLog.logInfoSimple("clearCrumb rootName --> " + rootName);
        crumbView.showOnlyRoot(rootName);
    }

    @Override
    public void onClick(View v) {
        // Either tab clears both flags, so the next updateResources neither pushes nor pops a
        // crumb for an earlier click.
        switch (v.getId()) {
            case R.id.close_btn:
                if (panelView.isShown()) {
                    windowManager.removeViewImmediate(panelView);
                    panelListener.onDismiss();
                }
                break;
            case R.id.tab_key:
                resetFlags();
                resetTabs();
                keyTabLine.setSelected(true);
                numberPanel.setVisibility(View.VISIBLE);
                break;
            // The list tab resets the trail to the root and asks the listener to load the channel
            // list before showing it.
            case R.id.tab_list:
                resetFlags();
                resetTabs();
                listTabLine.setSelected(true);
                crumbView.resetRoot(rootName);
                panelListener.onShowChanList();
                chanListLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void close() {
        hidePanel();
    }

    public void togglePanel() {
        if (panelView.isShown()) {
            hidePanel();
        } else {
            showPanel();
        }
    }
}
