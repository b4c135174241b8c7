/*
 * Shows a floating, draggable window in which the user picks a channel by typing its code on a
 * number pad or by browsing a resource list with crumb navigation and keyword search. Each user
 * action goes to the PanelCallback passed to setPresenter, which has to be set before the panel is
 * shown because every handler calls it directly. Data comes back through updateList and
 * showResults. updateList relies on selectedResource and crumbSelected, recorded on the last row
 * or crumb tap, to choose between resetting, pushing or popping the crumb path. Taps on list rows
 * are limited to one per second.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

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

import app.adapter.WallResourceAdapter;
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

public class WallPanel implements View.OnClickListener, TextWatcher {
    private WindowManager windowManager;
    private Activity activity;
    private WindowManager.LayoutParams layoutParams;
    private View panelView;
    /**
     * Evaluated once when the class loads from the current screen width, giving a default left
     * edge a fixed distance from the right edge of the screen.
     */
    private static final int xOffset = ScreenUtils.getScreenWidth() - 632;
    private NumberPanelView keyPanel;
    private TextView titleFrame, keyTabLine, listTabLine;
    private ISMCCrumbView crumbView;
    private LinearLayout chanListLayout;
    private WallResourceAdapter adapter;
    private ListView channelList;
    /**
     * Target of every panel event; only setPresenter assigns it.
     */
    private WallPanel.PanelCallback presenter;
    /**
     * Set on a crumb tap and cleared on a row tap; updateList uses it to choose between popping
     * back to a crumb and pushing a new one.
     */
    private boolean crumbSelected = false;
    private EditText searchText;
    private ImageView searchButton;

    /**
     * Resource from the most recent row or crumb tap; while null, updateList always resets the
     * crumb bar to its root.
     */
    private JNIWallResource selectedResource;

    /**
     * onChannelPicked receives either a typed number-pad code, -1 for a cleared code, or the
     * kbCode of a type 2 row; onResourcePicked with an empty code and type 0 asks for the top
     * level.
     */
    public interface PanelCallback {
        void onClose();
        void onBack();
        void onShown();
        void onSearch(String keyword);
        void onReset();
        void onChannelPicked(int position);
        void onResourcePicked(String toString, int type);
    }

    /**
     * The calls must stay in this order because bindListeners and setupList use the views that
     * bindViews looks up.
     */
    public WallPanel(Activity activity) {
        this.activity = activity;
        bindViews();
        bindListeners();
        setupList();
    }

    /**
     * Deselects both tabs and hides both bodies so that the caller can enable a single one
     * afterwards.
     */
    private void resetTabs() {
        keyTabLine.setSelected(false);
        listTabLine.setSelected(false);
        keyPanel.setVisibility(View.GONE);
        chanListLayout.setVisibility(View.GONE);
    }

    /**
     * The isShown check means onClose fires only when a window was actually removed.
     */
    private void hidePanel() {
        if (panelView.isShown()) {
            windowManager.removeViewImmediate(panelView);
            presenter.onClose();
        }
    }

    /**
     * Begins on the number-pad tab with the crumb bar at its root label, and binds an empty
     * adapter that later calls to updateList or showResults populate.
     */
    private void setupList() {
        keyTabLine.setSelected(true);
        crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
        adapter = new WallResourceAdapter(activity, R.layout.item_tv_wall_list);
        channelList.setAdapter(adapter);
    }

    private void bindViews() {
        windowManager  = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        // No parent is given because the inflated view becomes its own window through the
        // WindowManager.
        panelView = LayoutInflater.from(activity).inflate(R.layout.ismc_chan_panel, null);

        titleFrame = panelView.findViewById(R.id.title_frame);
        keyTabLine = panelView.findViewById(R.id.tab_key_bottom_line);
        listTabLine = panelView.findViewById(R.id.tab_list_bottom_line);
        keyPanel = panelView.findViewById(R.id.key_panel_view);
        keyPanel.setPanelMode(1);
        chanListLayout = panelView.findViewById(R.id.chan_list_layout);
        crumbView = panelView.findViewById(R.id.panel_cam_crumb);
        channelList = panelView.findViewById(R.id.panel_cam_list);
        searchButton = panelView.findViewById(R.id.search_btn);
        searchText = panelView.findViewById(R.id.search_text);

        searchButton.setOnClickListener(this);
        // Long press is turned off on the search box, and text changes are watched so that
        // emptying it brings back the top level.
        searchText.setLongClickable(false);
        searchText.addTextChangedListener(this);
    }

    private void bindListeners() {
        keyPanel.setPanelClickListener(panelListener);
        panelView.findViewById(R.id.close_btn).setOnClickListener(this);
        panelView.findViewById(R.id.tab_key).setOnClickListener(this);
        panelView.findViewById(R.id.tab_list).setOnClickListener(this);
        titleFrame.setOnTouchListener(dragListener);

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Time of the last accepted row tap, updated only when a tap passes the check; a tap
            // at 5000 ms is accepted, one at 5800 ms is logged and dropped, and one at 6000 ms is
            // accepted.
            private long lastClickTime = 0;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(System.currentTimeMillis() - lastClickTime < 1000) {
                    //ignore repeated clicks within a second
                    CallerLog.logInfoSimple("click time between too short");
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // A row tap clears crumbSelected so the following updateList pushes the row as a
                // crumb; type 2 rows report their kbCode as the picked channel, types 0 and 1 are
                // opened as levels, and other types do nothing.
                crumbSelected = false;
                selectedResource = adapter.getItem(position);
                if (selectedResource.type == 2) {
                    presenter.onChannelPicked(selectedResource.kbCode);
                } else if (selectedResource.type == 1 || selectedResource.type == 0) {
                    presenter.onResourcePicked(selectedResource.code, selectedResource.type);
                }
            }
        });

        crumbView.setItemClickListener(new ISMCCrumbView.CrumbClickListener() {
            @Override
            public void onCrumbClicked(JNIWallResource resource) {
                // Marks the tap as a crumb tap so updateList pops back to this crumb; type -1
                // stands for the root and requests the top level with an empty code and type 0.
                crumbSelected = true;
                selectedResource = resource;
                if (resource.type == 1 || resource.type == 0) {
                    presenter.onResourcePicked(resource.code, resource.type);
                } else if (resource.type == -1) {
                    presenter.onResourcePicked("", 0);
                }
            }
        });
    }

    /**
     * Attaches the panel as its own window at the default position and a fixed pixel size;
     * FLAG_NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it, and addView
     * is skipped while the view is already attached.
     */
    private void showPanel() {
        if (!panelView.isShown()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = 1;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.x = xOffset;
            layoutParams.y = 86;

            layoutParams.width = 392;
            layoutParams.height = 634;
            windowManager.addView(panelView, layoutParams);
            presenter.onShown();
        }
    }

    /**
     * Moves the window with a drag on the title bar: ACTION_DOWN records the touch point inside
     * the view, and each later event places the window so that point follows the finger. Pressing
     * at y 30 and moving to raw y 400 gives downY 30 + 20 = 50 and layoutParams.y = 400 - 50 =
     * 350. Returning true keeps the move events coming to this listener.
     */
    private View.OnTouchListener dragListener = new View.OnTouchListener() {
        int downX = 0;
        int downY = 0;
        int rawX = 0;
        int rawY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                rawX = (int) (motionEvent.getRawX()) - 6;
                rawY = (int) (motionEvent.getRawY());
                layoutParams.x = rawX - downX;
                layoutParams.y = rawY - downY;
                windowManager.updateViewLayout(panelView, layoutParams);
            } else {
                downX = (int) motionEvent.getX();
                downY = (int) (motionEvent.getY()) + 20;
            }
            return true;
        }
    };

    /**
     * Acts on the camera-code, next and last keys only; the monitor and matrix callbacks have
     * empty bodies.
     */
    private NumberPanelView.PanelClickListener panelListener = new NumberPanelView.PanelClickListener() {
        @Override
        public void onMonSelected(String inputCode) {

        }

        @Override
        public void onNext() {
            presenter.onBack();
        }

        @Override
        public void onCamSelected(String inputCode) {
            if (!TextUtils.isEmpty(inputCode)) {
                // Integer.valueOf throws NumberFormatException for text that is not a decimal int,
                // so the code is expected to hold digits only; an empty code is reported as -1.
                presenter.onChannelPicked(Integer.valueOf(inputCode));
            } else {
                //user clear all
                presenter.onChannelPicked(-1);
            }
        }

        @Override
        public void onMatrixMult(String inputCode) {

        }

        @Override
        public void onLast() {
            presenter.onReset();
        }
    };

    @Override
    public void afterTextChanged(Editable s) {
        // Reacts only when the box has become empty: the crumb bar hidden by showResults is shown
        // again and the top level is requested, while selectedResource is left as it was, so the
        // next updateList still follows it unless reset is true.
        if (searchText.getText().toString().length() == 0) {
            //search text cleared: back to the root list
            crumbView.setVisibility(View.VISIBLE);
            crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
            presenter.onResourcePicked("", 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void hideKeyboard() {
        SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), panelView);
    }

    public void dismiss() {
        hidePanel();
    }

    /**
     * @param reset whether to show the list at the root
     */
    public void updateList(List<JNIWallResource> resources, boolean reset) {
        List<JNIWallResource> sortedList = new ArrayList<>();
        for (JNIWallResource r : resources) {
            if (r.type == 0) sortedList.add(r);
        }
        for (JNIWallResource r : resources) {
            if (r.type == 1) sortedList.add(r);
        }
        for (JNIWallResource r : resources) {
            if (r.type == 2) sortedList.add(r);
        }

        // A null selection or reset set to true returns the crumb bar to its root; otherwise the
        // selection is popped back to when it came from a crumb, or pushed as a new crumb when it
        // came from a row.
        if (selectedResource == null || reset) {
            adapter.setItems(sortedList);
            crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
        } else {
            if (crumbSelected) {
                crumbView.popToCrumb(selectedResource);
            } else {
                crumbView.pushCrumb(selectedResource);
            }
            adapter.setItems(sortedList);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                if (panelView.isShown()) {
                    windowManager.removeViewImmediate(panelView);
                    presenter.onClose();
                    // When the box held text, clearing it after onClose also triggers
                    // afterTextChanged, which requests the top level.
                    searchText.getEditableText().clear();
                }
                break;
            case R.id.tab_key:
                resetTabs();
                keyTabLine.setSelected(true);
                keyPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_list:
                resetTabs();
                listTabLine.setSelected(true);
                chanListLayout.setVisibility(View.VISIBLE);
                // The top level is requested only when the list holds nothing yet, so returning to
                // this tab keeps the level already shown.
                if (adapter.isEmpty()) {
                    crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));
                    presenter.onResourcePicked("", 0);
                }
                break;
            case R.id.search_btn:
                SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), panelView);
                // Trimming means a box of only spaces counts as empty and gets a warning instead
                // of a search.
                String searchKeyword = searchText.getText().toString().trim();
                if (TextUtils.isEmpty(searchKeyword)) {
                    ToastUtils.showWarnResource(R.string.query_cannot_empty);
                } else {
                    LoadingManager.showWithTimeout(activity);
                    presenter.onSearch(searchKeyword);
                }
                break;
        }
    }

    /**
     * Shows search hits unsorted, exactly as given, and hides the crumb bar until the search box
     * is emptied.
     */
    public void showResults(List<JNIWallResource> resources) {
        crumbView.setVisibility(View.GONE);
        adapter.setItems(resources);
    }

    public void setPresenter(PanelCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Each call flips the panel between shown and hidden, judged by isShown.
     */
    public void toggleVisibility() {
        if (panelView.isShown()) {
            hidePanel();
        } else {
            showPanel();
        }
    }
}
