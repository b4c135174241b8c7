/*
 * A panel with two tabs: a number pad and a channel list with a crumb trail and a search box. Each
 * user action is forwarded to the HCPanelListener, which must be set with setOnChanPanelListener
 * before any interaction. The owner answers onChanSelected and onSearch by calling refreshChannels
 * or showChannelList. A click on a list item or a crumb records selectedResource and fromCrumb,
 * and the next refreshChannels uses them to push a new crumb or pop back to the clicked one.
 */
package com.hikvision.keyboards.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.hikvision.padsdk.JNIWallResource;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.WallResourceAdapter;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 后端 按键在视频墙上显示面板
 */
public class HCBackChanView extends RelativeLayout implements View.OnClickListener, TextWatcher {

    //对外接口
    public interface HCPanelListener {

        /**
         * Receives the number typed on the pad, or the kbCode of a type-2 list item; -1 when the
         * pad input is empty.
         */
        void onKbCodeSelected(int code);

        /**
         * Fired by the pad's onLast callback.
         */
        void onConfirm();

        /**
         * Fired by the pad's onNext callback.
         */
        void onBackspace();

        /**
         * Called each time the list tab is opened, after the loading indicator is shown.
         */
        void onListShown();

        /**
         * Asks the owner for the children of a type 0 or 1 resource; an empty code with type 0
         * asks for the root listing.
         */
        void onChanSelected(String code, int type);

        /**
         * Receives trimmed, non-empty text only.
         */
        void onSearch(String searchWord);
    }

    private TextView titleView;
    private TextView keyTabLine;
    private TextView listTabLine;
    private NumberPanelView numberPanel;
    private LinearLayout chanListLayout;
    private ISMCCrumbView crumbView;
    private ListView chanListView;
    private ImageView searchButton;
    private EditText searchText;
    private WallResourceAdapter chanAdapter;
    private HCPanelListener panelListener;

    /**
     * The last clicked list item or crumb; refreshChannels pushes or pops the crumb trail to it,
     * and a null value makes refreshChannels reset the trail to the root.
     */
    private JNIWallResource selectedResource;
    //导览列表是否是 点击面包屑返回的
    private boolean fromCrumb = false;


    /**
     * Maps pad callbacks to panel listener calls; the monitor and matrix callbacks are ignored.
     */
    private NumberPanelView.PanelClickListener panelClickListener = new NumberPanelView.PanelClickListener() {

        @Override
        public void onMonSelected(String code) {

        }

        @Override
        public void onCamSelected(String code) {
            if (!TextUtils.isEmpty(code)) {
                // code must parse as a decimal int, otherwise Integer.valueOf throws
                // NumberFormatException.
                panelListener.onKbCodeSelected(Integer.valueOf(code));
            } else {
                //清空
                panelListener.onKbCodeSelected(-1);
            }
        }

        @Override
        public void onMatrixMult(String code) {

        }

        @Override
        public void onLast() {
            panelListener.onConfirm();
        }

        @Override
        public void onNext() {
            panelListener.onBackspace();
        }
    };

    public HCBackChanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HCBackChanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void resetTabs() {
        keyTabLine.setSelected(false);
        listTabLine.setSelected(false);
        numberPanel.setVisibility(GONE);
        chanListLayout.setVisibility(GONE);
    }

    /**
     * Order matters: inflate must come before bindViews' findViewById calls, and initAdapter needs
     * crumbView and chanListView already bound.
     */
    private void initViews() {
        inflate(getContext(), R.layout.hc_back_chan_panel, this);
        bindViews();
        bindListeners();
        initAdapter();
    }

    private void initAdapter() {
        // The key tab starts out selected.
        keyTabLine.setSelected(true);
        crumbView.resetRoot(getResources().getString(R.string.video_wall_chan));
        chanAdapter = new WallResourceAdapter(getContext(), R.layout.item_tv_wall_list);
        chanListView.setAdapter(chanAdapter);
    }

    private void bindViews() {
        titleView = findViewById(R.id.title_frame);
        keyTabLine = findViewById(R.id.tab_key_bottom_line);
        listTabLine = findViewById(R.id.tab_list_bottom_line);
        numberPanel = findViewById(R.id.key_panel_view);
        numberPanel.setPanelMode(205);
        chanListLayout = findViewById(R.id.chan_list_layout);
        crumbView = findViewById(R.id.panel_cam_crumb);
        chanListView = findViewById(R.id.panel_cam_list);

        searchButton = findViewById(R.id.search_btn);
        searchText = findViewById(R.id.search_text);
        searchButton.setOnClickListener(this);
        searchText.setLongClickable(false);
        searchText.addTextChangedListener(this);
    }

    private void bindListeners() {
        numberPanel.setPanelClickListener(panelClickListener);
        findViewById(R.id.tab_key).setOnClickListener(this);
        findViewById(R.id.tab_list).setOnClickListener(this);
        chanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fromCrumb = false;
                selectedResource = chanAdapter.getItem(i);
                // Type 2 sends its kbCode, and types 0 and 1 ask for children; other types do
                // nothing, although selectedResource is still replaced.
                if (selectedResource.type == 2) {
                    //后端键盘码类型
                    panelListener.onKbCodeSelected(selectedResource.kbCode);
                } else if (selectedResource.type == 0
                        || selectedResource.type == 1) {
                    panelListener.onChanSelected(selectedResource.code, selectedResource.type);
                }
            }
        });
        crumbView.setItemClickListener(new ISMCCrumbView.CrumbClickListener() {
            @Override
            public void onCrumbClicked(JNIWallResource resource) {
                fromCrumb = true;
                selectedResource = resource;
                // A type -1 crumb asks for the root listing with an empty code.
                if (resource.type == 0 ||
                        resource.type == 1) {
                    //通道分组
                    panelListener.onChanSelected(resource.code, resource.type);
                } else if(resource.type == -1){
                    panelListener.onChanSelected("", 0);
                }
            }
        });
    }

    /**
     * Reorders the list into type 0, then type 1, then type 2 entries, dropping any other type;
     * e.g. [2a, 0b, 1c, 0d] becomes [0b, 0d, 1c, 2a].
     */
    public void refreshChannels(List<JNIWallResource> list, boolean cmsDetach) {
        List<JNIWallResource> usedList = new ArrayList<>();
        for (JNIWallResource resource : list) {
            if (resource.type == 0) {
                usedList.add(resource);
            }
        }
        for (JNIWallResource resource : list) {
            if (resource.type == 1) {
                usedList.add(resource);
            }
        }

        for (JNIWallResource resource : list) {
            if (resource.type == 2) {
                usedList.add(resource);
            }
        }
        // With a selection and no cmsDetach, the trail follows the click: pop back to a clicked
        // crumb, or push a clicked list item. Otherwise the trail restarts at a fresh root.
        if (selectedResource != null && !cmsDetach) {
            if (fromCrumb) {
                crumbView.popToCrumb(selectedResource);
            } else {
                crumbView.pushCrumb(selectedResource);
            }
            chanAdapter.setItems(usedList);
        } else {
            chanAdapter.setItems(usedList);
            crumbView.resetRoot(getResources().getString(R.string.video_wall_chan));
        }
    }

    //显示 通道列表
    public void showChannelList(List<JNIWallResource> resources) {
        // 复位
        crumbView.setVisibility(GONE);
        // Search results are shown in the given order without filtering, and the crumb trail stays
        // hidden until the search text is cleared.
        chanAdapter.setItems(resources);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_key:
                resetTabs();
                keyTabLine.setSelected(true);
                numberPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_list:
                resetTabs();
                //没有请求面包屑之类的
                listTabLine.setSelected(true);
                chanListLayout.setVisibility(View.VISIBLE);
                // An empty list resets the trail and asks for the root listing.
                if (chanAdapter.isEmpty()) {
                    crumbView.resetRoot(getResources().getString(R.string.video_wall_chan));
                    panelListener.onChanSelected("", 0);
                }
                // getContext() must be an Activity, or this cast throws ClassCastException.
                LoadingManager.showWithTimeout((Activity) getContext());
                panelListener.onListShown();
                break;
            case R.id.search_btn:
                //隐藏键盘
                SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), this);
                // Trimming means whitespace-only input is rejected with a warning.
                String searchWord = searchText.getText().toString().trim();
                if (TextUtils.isEmpty(searchWord)) {
                    ToastUtils.showWarnResource(R.string.query_cannot_empty);
                    return;
                }
                LoadingManager.showWithTimeout((Activity) getContext());
                panelListener.onSearch(searchWord);
                break;
        }
    }


    public void setOnChanPanelListener(HCPanelListener chanPanelListener) {
        this.panelListener = chanPanelListener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs only when the text becomes empty. It restores the trail at the root and clears the
        // selection, so the refreshChannels that answers the root request also resets the trail.
        if(searchText.getText().toString().length() == 0){
            //显示面包屑
            crumbView.setVisibility(VISIBLE);
            crumbView.resetRoot(getResources().getString(R.string.video_wall_chan));
            selectedResource = null;
            panelListener.onChanSelected("" , 0);
        }
    }

    public void hideSoftInput(){
        SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), this);
    }

}
