/*
 * Shows a floating channel panel as its own window over the activity, through WindowManager, with
 * two tabs: a number keypad and a resource list with a breadcrumb trail and keyword search. Keypad
 * input and visibility changes go to an IsmcChanPanelListener. List, crumb and search actions go
 * to the VideoWallPresenter, whose replies come back through onResourcesReceived and
 * showSearchResults to refill the adapter and the crumbs. The fields selectedResource, fromCrumb
 * and isFolderSelected record the last click, so a reply can push, pop or reset the crumb trail.
 * setListener must be called before the panel is toggled or a key is pressed, because the listener
 * is called without a null check.
 */
package com.hikvision.keyboards.ui.ismc.ismcvideowall;

import android.app.Activity;
import android.graphics.PixelFormat;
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

public class IsmcChanPanel implements View.OnClickListener, TextWatcher {

    /**
     * Callbacks the panel raises toward its owner: shown or hidden, keypad number, backspace,
     * enter, and the search field being emptied.
     */
    public interface IsmcChanPanelListener {
        void onPanelShown();
        void onPanelHidden();
        void onChannelNumber(int value);
        void onBackspace();
        void onEnterPressed();
        void onSearchCleared();
    }

    private Activity activity;
    // WindowManager: 선언된 창의 화면상 위치를 조절하고 관리하는 엄마 객체
    private WindowManager windowManager;
    // LayoutParams: 자식 창의 속성 값을 가지는 객체
    private WindowManager.LayoutParams layoutParams;
    // 자식 창의 layout xml
    private View cfgPanelLayout;
    // 자식 창의 타이틀 바
    private TextView titleBar;
    /**
     * Selected state of these two underlines marks the active tab; resetTabs clears both before
     * one is selected again.
     */
    private TextView keyTabUnderline;
    private TextView listTabUnderline;


    private IsmcResourceAdapter adapter;

    // Channel number input panel
    private NumberPanelView numberPanel;

    // Channel list layout
    private LinearLayout chanListLayout;


    // screenTransX 스크린의 가로 값에서 628 만큼 뺀 나머지 값
    private static final int screenTransX = ScreenUtils.getScreenWidth() - 628;
    // 캠 선택 리스트뷰
    private ListView camListView;
    // 캠 선택 리스트뷰의 경로 표시
    private ISMCCrumbView crumbView;

    private EditText searchText;
    private ImageView searchBtn;


    /**
     * Last resource clicked in the list or the crumb trail; it stays null until the first click,
     * and onResourcesReceived treats null as the initial load.
     */
    private JNIWallResource selectedResource;

    /**
     * fromCrumb is true when the pending request came from a crumb tap, and isFolderSelected when
     * it came from a folder row; tab switches and an emptied search clear both.
     */
    private boolean fromCrumb = false;
    private boolean isFolderSelected = false;
    /**
     * Name and code of the root, filled by onResourcesReceived on its non-first, nothing-selected
     * branch; rootCode is requested again when the root crumb is tapped.
     */
    private String rootName = "";
    private String rootCode = "";

    private VideoWallPresenter callback;
    private IsmcChanPanelListener listener;

    /**
     * bindViews must run first, since bindListeners and setupChannelList use the views it looks
     * up.
     */
    public IsmcChanPanel(Activity mActivity, VideoWallPresenter callback) {
        activity = mActivity;
        this.callback = callback;
        this.bindViews();
        this.bindListeners();
        this.setupChannelList();
    }

    /**
     * Hides both tab bodies and clears both underlines; each caller then selects one tab and shows
     * its body.
     */
    private void resetTabs() {
        keyTabUnderline.setSelected(false);
        listTabUnderline.setSelected(false);
        numberPanel.setVisibility(View.GONE);
        chanListLayout.setVisibility(View.GONE);
    }

    /**
     * Removing a view that is not attached to the WindowManager throws, so the isShown check
     * guards the removal.
     */
    private void hidePanel() {
        if (cfgPanelLayout.isShown()) {
            // 현재 만들어진 자식 창을 윈도우 매니저 선언을 통해 최대한 빠르게 삭제
            windowManager.removeViewImmediate(cfgPanelLayout);
            listener.onPanelHidden();
        }
    }

    /**
     * The keypad tab starts selected, the crumb root gets the channel string, and the list adapter
     * starts empty.
     */
    private void setupChannelList()
    {
        keyTabUnderline.setSelected(true);

        this.crumbView.resetRoot(activity.getResources().getString(R.string.video_wall_chan));

        adapter = new IsmcResourceAdapter(activity, R.layout.item_tv_wall_list);
        camListView.setAdapter(adapter);
    }

    // find image and controls
    private void bindViews() {
        // 창 매니저의 객체 생성
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();

        // xml에 정의한 자신의 창 구성
        cfgPanelLayout = LayoutInflater.from(activity).inflate(R.layout.ismc_chan_panel, null);
        titleBar = cfgPanelLayout.findViewById(R.id.title_frame);
        keyTabUnderline = cfgPanelLayout.findViewById(R.id.tab_key_bottom_line);
        listTabUnderline = cfgPanelLayout.findViewById(R.id.tab_list_bottom_line);
        numberPanel = cfgPanelLayout.findViewById(R.id.key_panel_view);

        // Set Number panel's mode
        numberPanel.setPanelMode(1);

        chanListLayout = cfgPanelLayout.findViewById(R.id.chan_list_layout);

        this.crumbView = this.cfgPanelLayout.findViewById(R.id.panel_cam_crumb);
        camListView = cfgPanelLayout.findViewById(R.id.panel_cam_list);

        searchBtn = cfgPanelLayout.findViewById(R.id.search_btn);
        searchText = cfgPanelLayout.findViewById(R.id.search_text);
        searchBtn.setOnClickListener(this);
        searchText.setLongClickable(false);
        // The panel is its own TextWatcher; afterTextChanged resets the list when the field
        // becomes empty.
        searchText.addTextChangedListener(this);
    }

    private void resetSearchFlags() {
        this.fromCrumb = false;
        this.isFolderSelected = false;
    }

    // get point to control and Assign to variable and delegate click event
    private void bindListeners()
    {
        numberPanel.setPanelClickListener(panelClickListener);

        // 현재 선언된 title Bar와 연관된 액션 정의
        cfgPanelLayout.findViewById(R.id.close_btn).setOnClickListener(this);
        // keyboard tab
        cfgPanelLayout.findViewById(R.id.tab_key).setOnClickListener(this);
        // list tab
        cfgPanelLayout.findViewById(R.id.tab_list).setOnClickListener(this);

        // 선언된 title Bar의 Touch Listenser정의
        titleBar.setOnTouchListener(dragListener);

        // Rows of type 1 play the camera, and rows of type 0 request that folder's contents with
        // requestWallInfo(code, 1). Rows of other types only update selectedResource and
        // fromCrumb.
        camListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            long lastClickTime = 0;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only accepted clicks move lastClickTime; with clicks at 0, 600 and 1200 ms, the
                // one at 600 is dropped and the one at 1200 passes.
                if ((System.currentTimeMillis() - lastClickTime) < 1000) {
                    CallerLog.logInfoSimple("click time between too short");
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                fromCrumb = false;
                JNIWallResource model = adapter.getItem(position);
                selectedResource = model;
                int type = model.type;
                // 자원 형태가 캠 일 때
                if (type == 1) {
                    isFolderSelected = false;
                    LoadingManager.showWithTimeout(activity);
                    callback.playResource(model);
                    // 자원 형태가 폴더 일 때
                } else if (type == 0) {
                    isFolderSelected = true;
                    LoadingManager.showWithTimeout(activity);
                    callback.requestWallInfo(model.code, 1);
                }
            }
        });

        // 선언된 Crumb View의 하위 요소를 누를 때 Listener
        crumbView.setItemClickListener(new ISMCCrumbView.CrumbClickListener() {
            @Override
            public void onCrumbClicked(JNIWallResource res) {
                fromCrumb = true;
                selectedResource = res;
                // 자원의 형태가 폴더 일 때
                if (res.type == 0) {
                    LoadingManager.showWithTimeout(activity);
                    callback.requestWallInfo(res.code, 1);
                    // 현재 tree View의 root 일 때
                } else if (res.type == -1) {
                    LoadingManager.showWithTimeout(activity);
                    callback.requestWallInfo(rootCode, 1);
                }
            }
        });
    }

    // drag listener
    private View.OnTouchListener dragListener = new View.OnTouchListener() {
        int downX = 0;
        int downY = 0;
        int moveX = 0;
        int moveY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int i = event.getAction();
            // On down it stores the touch offset inside the title bar, shifted 20 px down. Every
            // other action moves the window. Example: down at (50, 10) gives offset (50, 30); raw
            // (700, 400) then places the window at x = 700 - 6 - 50 = 644, y = 400 - 30 = 370.
            if (i == MotionEvent.ACTION_DOWN) {
                // 창을 Touch할 때 동작
                downX = (int) event.getX();
                downY = (int) event.getY() + 20;
            } else {
                // 창을 Drag할 때 동작
                moveX = (int) event.getRawX() - 6;
                moveY = (int) event.getRawY();

                // 현재 창의 x와 y를 window Manager에서 설정한 창의 위치를 업데이트 함
                layoutParams.x = moveX - downX;
                layoutParams.y = moveY - downY;

                // 현재 만들어진 자식 창의 위치를 재설정 하기
                windowManager.updateViewLayout(cfgPanelLayout, layoutParams);
            }

            // Returning true consumes ACTION_DOWN, which the title bar needs in order to receive
            // the following move events.
            return true;
        }
    };

    /**
     * Keypad events: onNext maps to backspace and onLast maps to enter. The monitor and matrix
     * events are ignored here.
     */
    private NumberPanelView.PanelClickListener panelClickListener = new NumberPanelView.PanelClickListener() {
        @Override
        public void onMonSelected(String mon) {

        }

        @Override
        public void onCamSelected(String cam) {
            // Digits are parsed to an int, and an empty entry is sent as -1.
            if (!TextUtils.isEmpty(cam)) {
                listener.onChannelNumber(Integer.valueOf(cam));
            }
            else
                listener.onChannelNumber(-1);
        }

        @Override
        public void onMatrixMult(String multTxt) {

        }

        @Override
        public void onNext() {
            listener.onBackspace();
        }

        @Override
        public void onLast() {
            listener.onEnterPressed();
        }
    };

    public void dismissPanel()
    {
        this.hidePanel();
    }

    public void clearAdapter() {
        adapter.clear();
    }

    /**
     * Collapses the crumb trail to a single root with the given name.
     */
    public void clearCrumb(String rootName) {
        CallerLog.logInfoSimple("clearCrumb rootName --> " + rootName);
        crumbView.showOnlyRoot(rootName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                // The soft keyboard is hidden first. A keyword that is empty after trimming only
                // shows a warning; otherwise the presenter searches and the results arrive through
                // showSearchResults.
                SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), cfgPanelLayout);
                String keyWord = searchText.getText().toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    ToastUtils.showWarnResource(R.string.query_cannot_empty);
                } else {
                    LoadingManager.showWithTimeout(activity);
                    callback.setSearchKeyword(keyWord);
                }
                break;
            // Same removal as hidePanel. Clearing the search text then runs afterTextChanged,
            // which resets the crumbs and calls onSearchCleared.
            case R.id.close_btn:
                if (cfgPanelLayout.isShown()) {
                    windowManager.removeViewImmediate(cfgPanelLayout);
                    listener.onPanelHidden();
                    searchText.getEditableText().clear();
                }
                break;
            case R.id.tab_key:
                // The flags are cleared so a reply still pending is not read as a crumb or folder
                // step.
                this.resetSearchFlags();
                this.resetTabs();
                this.keyTabUnderline.setSelected(true);
                numberPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_list:
                this.resetSearchFlags();
                this.resetTabs();
                this.listTabUnderline.setSelected(true);
                chanListLayout.setVisibility(View.VISIBLE);
                // An empty list makes the owner reload: the crumb is reset to the root and
                // onSearchCleared is raised.
                if (adapter.isEmpty()) {
                    crumbView.resetRoot(rootName);
                    listener.onSearchCleared();
                }
            default:
                break;
        }
    }

    public void hideKeyboard() {
        SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), cfgPanelLayout);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Acts only when the field becomes empty. It shows the crumb again after showSearchResults
        // hid it, resets the flags and the root, and lets the owner reload.
        if (searchText.getText().toString().length() == 0) {
            this.crumbView.setVisibility(View.VISIBLE);
            this.resetSearchFlags();
            crumbView.resetRoot(rootName);
            listener.onSearchCleared();
        }
    }

    private void showPanel()
    {
        // Adds a fixed 392x634 window at (screenTransX, 86) from the top-left corner.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it.
        // TYPE_SYSTEM_ALERT needs the system-alert-window permission.
        if (!cfgPanelLayout.isShown()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.x = screenTransX;
            layoutParams.y = 86;
            layoutParams.width = 392;
            layoutParams.height = 634;
            windowManager.addView(cfgPanelLayout, layoutParams);
            listener.onPanelShown();
            crumbView.resetRoot(rootName);
        }
    }

    // 자신의 창을 보일 때 Entry point
    public void togglePanel()
    {
        if (cfgPanelLayout.isShown()) {
            this.hidePanel();
        } else {
            this.showPanel();
        }
    }

    // 받은 자원 목록으로 크럼과 리스트 갱신
    public void onResourcesReceived(List<JNIWallResource> result, boolean isFirstReqResource, int reqType) {
        CallerLog.logInfoLocated("isFirstReqResource --> " + isFirstReqResource);

        // Folders (type 0) are placed before cameras (type 1), and other types are dropped; [cam
        // A, folder F] becomes [F, A].
        ArrayList<JNIWallResource> resources = new ArrayList<>();

        for (JNIWallResource res : result) {
            if (res.type == 0) {
                resources.add(res);
            }
        }
        for (JNIWallResource res : result) {
            if (res.type == 1) {
                resources.add(res);
            }
        }

        if (isFirstReqResource || selectedResource != null)
        {
            // A crumb tap pops the trail back to the tapped resource before the list is refilled.
            if (fromCrumb) {
                crumbView.popToCrumb(selectedResource);
            }
            else if (resources.size() > 0 && selectedResource == null)
                crumbView.resetRoot(rootName);
            else if (fromCrumb || isFolderSelected  || (!isFirstReqResource)) {
                // After a camera row, nothing changes: the method returns and the list is kept. A
                // folder row pushes its crumb unless reqType is 2, then the list is refilled.
                if (fromCrumb || !isFolderSelected) return;
                if (reqType != 2) {
                    crumbView.pushCrumb(selectedResource);
                }
            }
            adapter.setItems(resources);
        }
        else
        {
            // The last entry of the ordered list becomes the root, so [F, A] sets root A. An empty
            // reply leaves the root unchanged.
            for (JNIWallResource res : resources) {
                rootName = res.name;
                rootCode = res.code;
            }
            crumbView.resetRoot(rootName);
        }
    }

    /**
     * The crumb is hidden because results are shown outside any folder path; it returns when the
     * search field is emptied.
     */
    public void showSearchResults(List<JNIWallResource> result) {
        crumbView.setVisibility(View.GONE);
        adapter.setItems(result);
    }

    public void setListener(IsmcChanPanelListener listener) {
        this.listener = listener;
    }
}
