/*
 * Shows a draggable floating window over the activity with two tabs: a number keypad that forwards
 * digits, backspace and clear to a ChannelPanelListener, and a resource list with breadcrumbs and
 * search. List and crumb clicks ask the WallController to load children or bind a resource, and
 * the loaded list comes back through onResourcesLoaded, which reads the flags set by the click to
 * decide whether to pop, push or reset the breadcrumb trail. Searches go out through
 * searchResources and return through showSearchResults. The listener is called without a null
 * check, so setListener must come before the panel is shown or its text changes.
 */
package com.hikvision.keyboards.ui.ismc.ismclive;

import android.app.Activity;
import android.hikvision.padsdk.JNIWallResource;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.IsmcResourceAdapter;
import app.live.play.WallController;
import app.util.CallerLog;
import app.util.ScreenUtils;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.widget.ISMCCrumbView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.NumberPanelView;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating channel selection panel.
 * Supports keyboard number entry and channel list browsing
 * with search and breadcrumb navigation.
 */
public class IsmcChannelPanel implements View.OnClickListener, TextWatcher {

    private View panelView;
    private Activity activity;
    private TextView titleView;

    // Tab headers and content areas
    private TextView keyTabLine;
    private TextView listTabLine;
    private NumberPanelView numberPanel;
    private LinearLayout chanListLayout;

    // Channel list components
    private ISMCCrumbView crumbView;
    private ListView listView;
    private EditText searchText;
    private ImageView searchButton;

    private WallController resourcePresenter;
    private IsmcResourceAdapter resourceAdapter;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private ChannelPanelListener listener;
    /**
     * Set by crumb clicks and cleared by list clicks, tab switches and an emptied search;
     * onResourcesLoaded reads it to pop the trail back to selectedResource.
     */
    private boolean crumbSelected = false;
    /**
     * True after a type 0 list item is opened; onResourcesLoaded then pushes that item as a new
     * crumb.
     */
    private boolean channelCodeSelected = false;
    private JNIWallResource selectedResource;

    /**
     * Filled by onResourcesLoaded only when a load arrives with no selection and
     * isFirstReqResource false; rootCode is what a root crumb click reloads.
     */
    private String rootName = "";
    private String rootCode = "";

    /**
     * Fixed when the class loads: on a 1920-pixel-wide screen the panel starts at x = 1292.
     */
    private final static int panelX = ScreenUtils.getScreenWidth() - 628;

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, including the clear done by close_btn, so closing the panel also
        // resets the flags and crumbs and fires onSearchCleared.
        if (searchText.getText().toString().length() == 0) {
            crumbView.setVisibility(View.VISIBLE);
            resetFlags();
            crumbView.resetRoot(rootName);
            listener.onSearchCleared();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Callbacks from the panel to its owner.
     */
    public interface ChannelPanelListener {
        void onBackspace();
        void onPanelClear();
        void onChannelNumber(int number);
        void onPanelShown();
        void onPanelHidden();
        void onSearchCleared();
    }

    /**
     * Decides from the flags left by the last click whether the result is a crumb pop, a
     * drill-down, a first load or a root update, and only some paths replace the adapter items.
     */
    public void onResourcesLoaded(List<JNIWallResource> resourceList, boolean isFirstReqResource, int currentLevel) {
        CallerLog.logInfoLocated("isFirstReqResource --> " + isFirstReqResource);

        // Order resources by type: type 0 first, then type 1
        List<JNIWallResource> sortedResources = new ArrayList<>();

        for (JNIWallResource resource : resourceList) {
            if (resource.type == 0) {
                sortedResources.add(resource);
            }
        }
        for (JNIWallResource resource : resourceList) {
            if (resource.type == 1) {
                sortedResources.add(resource);
            }
        }

        // Entered on the first request or after any list or crumb click; otherwise the list is
        // treated as root data and only the crumb is updated.
        if (isFirstReqResource || selectedResource != null) {
            if (crumbSelected) {
                crumbView.popToCrumb(selectedResource);
            } else if (sortedResources.size() > 0 && selectedResource == null) {
                // Reached only on a first request with no selection and a non-empty list.
                crumbView.resetRoot(rootName);
            } else if (crumbSelected || channelCodeSelected || !isFirstReqResource) {
                // crumbSelected is always false here, so with channelCodeSelected false and a
                // non-first request the result is discarded; with isFirstReqResource true the
                // items are still shown.
                if (!crumbSelected && channelCodeSelected) {
                    // At level 2 the items are shown without adding another crumb.
                    if (currentLevel != 2) {
                        crumbView.pushCrumb(selectedResource);
                    }
                } else {
                    return;
                }
            }
            resourceAdapter.setItems(sortedResources);
            return;
        }

        // With several entries the last one wins; an empty list leaves rootName and rootCode
        // unchanged.
        for (JNIWallResource resource : sortedResources) {
            rootName = resource.name;
            rootCode = resource.code;
        }
        crumbView.resetRoot(rootName);
    }

    public void clearCrumb(String rootCrumb) {
        CallerLog.logInfoSimple("clearCrumb rootName --> " + rootCrumb);
        crumbView.showOnlyRoot(rootCrumb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The keyboard is hidden before validation, so it closes even when the query is
                // rejected.
                SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), panelView);
                // A query of only spaces trims to empty and is rejected with a warning instead of
                // being sent.
                String searchQuery = searchText.getText().toString().trim();
                if (TextUtils.isEmpty(searchQuery)) {
                    ToastUtils.showWarnResource(R.string.query_cannot_empty);
                    return;
                }
                // The results arrive through showSearchResults, which hides the crumb bar.
                LoadingManager.showWithTimeout(activity);
                resourcePresenter.searchResources(searchQuery);
                break;
            // Both tab cases clear the selection flags so a later load is not mistaken for a crumb
            // or drill-down result.
            case R.id.tab_key:
                resetFlags();
                resetTabs();
                keyTabLine.setSelected(true);
                numberPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_list:
                resetFlags();
                resetTabs();
                listTabLine.setSelected(true);
                chanListLayout.setVisibility(View.VISIBLE);
                // When the list has never been filled, the crumb is reset and onSearchCleared asks
                // the owner to load data.
                if (resourceAdapter.isEmpty()) {
                    crumbView.resetRoot(rootName);
                    listener.onSearchCleared();
                }
                break;
            case R.id.close_btn:
                if (panelView.isShown()) {
                    windowManager.removeViewImmediate(panelView);
                    listener.onPanelHidden();
                    // Unlike dismiss and toggle, this also empties the search field, which
                    // triggers afterTextChanged.
                    searchText.getEditableText().clear();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Touch listener for dragging the panel window.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Holds the touch point inside the title view so the window keeps the same offset under
        // the finger while dragging.
        int startX = 0;
        int startY = 0;
        int offsetX = 0;
        int offsetY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = (int) event.getX();
                // Example: down at (50, 10) gives startX 50, startY 30; a move to raw (500, 300)
                // places the window at x = 500 - 6 - 50 = 444, y = 300 - 30 = 270.
                startY = (int) event.getY() + 20;
            } else {
                offsetX = (int) event.getRawX() - 6;
                offsetY = (int) event.getRawY();
                layoutParams.x = offsetX - startX;
                layoutParams.y = offsetY - startY;
                windowManager.updateViewLayout(panelView, layoutParams);
            }
            // Returning true consumes the whole gesture so the title view keeps getting move
            // events.
            return true;
        }
    };

    /**
     * Callbacks from the number keypad within the channel panel.
     */
    private NumberPanelView.PanelClickListener panelClickListener = new NumberPanelView.PanelClickListener() {
        @Override
        public void onMonSelected(String input) {
        }

        // The keypad's next key is mapped to backspace here.
        @Override
        public void onNext() {
            listener.onBackspace();
        }

        @Override
        public void onCamSelected(String input) {
            // An empty entry is reported as -1; any other input goes to Integer.parseInt, which
            // throws NumberFormatException for non-digits or values outside int range.
            if (TextUtils.isEmpty(input)) {
                listener.onChannelNumber(-1);
            } else {
                listener.onChannelNumber(Integer.parseInt(input));
            }
        }

        @Override
        public void onMatrixMult(String input) {
        }

        // The keypad's last key is mapped to clearing the entry.
        @Override
        public void onLast() {
            listener.onPanelClear();
        }
    };

    public void hideKeyboard() {
        SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), panelView);
    }

    public void dismiss() {
        hidePanel();
    }

    /**
     * Hiding the crumb bar keeps search results apart from the tree trail until the search text is
     * emptied again.
     */
    public void showSearchResults(List<JNIWallResource> resources) {
        crumbView.setVisibility(View.GONE);
        resourceAdapter.setItems(resources);
    }

    public void setListener(ChannelPanelListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        if (panelView.isShown()) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    /**
     * initViews must run first because bindListeners and setupAdapter use the views it finds, and
     * the adapter must exist before any load result or tab click arrives.
     */
    public IsmcChannelPanel(Activity activity, WallController resourcePresenter) {
        this.activity = activity;
        this.resourcePresenter = resourcePresenter;
        initViews();
        bindListeners();
        setupAdapter();
    }

    private void resetFlags() {
        crumbSelected = false;
        channelCodeSelected = false;
    }

    private void resetTabs() {
        keyTabLine.setSelected(false);
        listTabLine.setSelected(false);
        numberPanel.setVisibility(View.GONE);
        chanListLayout.setVisibility(View.GONE);
    }

    /**
     * Guarded by isShown so removeViewImmediate and onPanelHidden run only while the window is
     * attached.
     */
    private void hidePanel() {
        if (panelView.isShown()) {
            windowManager.removeViewImmediate(panelView);
            listener.onPanelHidden();
        }
    }

    private void setupAdapter() {
        keyTabLine.setSelected(true);
        // The crumb starts at the string resource label; rootName replaces it on later resets.
        crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
        resourceAdapter = new IsmcResourceAdapter(activity, R.layout.item_tv_wall_list);
        listView.setAdapter(resourceAdapter);
    }

    private void initViews() {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        // Inflated without a parent because the view is attached directly to the WindowManager in
        // showPanel.
        panelView = LayoutInflater.from(activity).inflate(R.layout.ismc_chan_panel, null);
        titleView = panelView.findViewById(R.id.title_frame);
        keyTabLine = panelView.findViewById(R.id.tab_key_bottom_line);
        listTabLine = panelView.findViewById(R.id.tab_list_bottom_line);
        numberPanel = panelView.findViewById(R.id.key_panel_view);
        // numberPanel must be found before setPanelMode and before bindListeners attaches
        // panelClickListener.
        numberPanel.setPanelMode(1);
        chanListLayout = panelView.findViewById(R.id.chan_list_layout);
        crumbView = panelView.findViewById(R.id.panel_cam_crumb);
        listView = panelView.findViewById(R.id.panel_cam_list);
        searchButton = panelView.findViewById(R.id.search_btn);
        searchText = panelView.findViewById(R.id.search_text);
        searchButton.setOnClickListener(this);
        // Long click is disabled on the search field, which removes its long-press text actions.
        searchText.setLongClickable(false);
        searchText.addTextChangedListener(this);
    }

    private void bindListeners() {
        numberPanel.setPanelClickListener(panelClickListener);
        panelView.findViewById(R.id.close_btn).setOnClickListener(this);
        panelView.findViewById(R.id.tab_key).setOnClickListener(this);
        panelView.findViewById(R.id.tab_list).setOnClickListener(this);
        titleView.setOnTouchListener(touchListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Last accepted click time; rejected clicks do not update it, so clicks at 0, 700 and
            // 1200 ms accept the first and third.
            long clickTime = 0;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (System.currentTimeMillis() - clickTime < 1000) {
                    CallerLog.logInfoSimple("click time between too short");
                    return;
                }
                clickTime = System.currentTimeMillis();
                LoadingManager.showWithTimeout(activity);
                // Clearing crumbSelected makes onResourcesLoaded treat the result as a drill-down,
                // not a crumb pop.
                crumbSelected = false;
                JNIWallResource resource = resourceAdapter.getItem(pos);
                selectedResource = resource;
                CallerLog.logInfoLocated("resource.type --> " + resource.type);

                switch (resource.type) {
                    // Type 0 is opened as a folder, and the returned list pushes this item as a
                    // crumb.
                    case 0:
                        channelCodeSelected = true;
                        CallerLog.logInfoLocated("resource.code --> " + resource.code);
                        resourcePresenter.loadResources(resource.code, 1, 1);
                        break;
                    // Type 1 is bound directly; channelCodeSelected false keeps a later load from
                    // pushing a crumb.
                    case 1:
                        channelCodeSelected = false;
                        resourcePresenter.bindResource(resource, null, true, 1);
                        break;
                    default:
                        // No request is sent for other types, so the loading indicator is
                        // dismissed here.
                        LoadingManager.dismiss();
                        break;
                }
            }
        });

        crumbView.setItemClickListener(new ISMCCrumbView.CrumbClickListener() {
            @Override
            public void onCrumbClicked(JNIWallResource crumb) {
                // Set before the load so the result pops the trail back to this crumb; other crumb
                // types send no request but still leave both values changed.
                crumbSelected = true;
                selectedResource = crumb;
                switch (crumb.type) {
                    case -1: // root
                        LoadingManager.showWithTimeout(activity);
                        // The root reloads by rootCode, which onResourcesLoaded stored, not by the
                        // crumb's own code.
                        resourcePresenter.loadResources(rootCode, 1, 1);
                        break;
                    case 0:
                        LoadingManager.showWithTimeout(activity);
                        resourcePresenter.loadResources(crumb.code, 1, 1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showPanel() {
        // The window is added only when not already shown, so toggle and repeated calls attach it
        // once.
        if (!panelView.isShown()) {
            layoutParams.type = 2002;
            layoutParams.format = 1;
            layoutParams.flags = 32;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            // Opens at the fixed top-left position and size each time; a drag only moves it until
            // the next hide and show.
            layoutParams.x = panelX;
            layoutParams.y = 86;
            layoutParams.width = 392;
            layoutParams.height = 634;
            windowManager.addView(panelView, layoutParams);
            listener.onPanelShown();
            // Each showing restarts the breadcrumb trail at rootName.
            crumbView.resetRoot(rootName);
        }
    }
}
