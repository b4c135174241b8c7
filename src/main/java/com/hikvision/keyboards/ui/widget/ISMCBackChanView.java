/*
 * The same two-tab layout as the HC panel, used for ISMC resources, where groups are type 0 and
 * selectable resources are type 1. Pad input is wrapped in a new JNIWallResource that carries only
 * kbCode and is passed to onResourceSelected. Clicking a group or a crumb asks the owner for that
 * group's children through onChanCodeSelected, and the owner answers with refreshChannels. When
 * cmsDetach is true, refreshChannels instead makes the list's first element the crumb root and
 * clears the list, and later root-level requests use that root's code.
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

import app.adapter.IsmcResourceAdapter;
import app.util.ListUtils;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 后端 和物理键盘左侧面板
 */
public class ISMCBackChanView extends RelativeLayout implements View.OnClickListener, TextWatcher {

    //对外接口
    public interface ISMCPanelListener {

        /**
         * Receives either a type-1 list item or a bare resource whose kbCode is the typed number,
         * or -1 when the pad input is empty.
         */
        void onResourceSelected(JNIWallResource resource);

        void onConfirm();

        void onBackspace();

        /**
         * The code of the group whose children should be listed.
         */
        void onChanCodeSelected(String code);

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
    private IsmcResourceAdapter chanAdapter;
    private ISMCPanelListener panelListener;

    private JNIWallResource selectedResource;
    //导览列表是否是 点击面包屑返回的
    private boolean fromCrumb = false;


    private NumberPanelView.PanelClickListener panelClickListener = new NumberPanelView.PanelClickListener() {
        @Override
        public void onMonSelected(String code) {

        }

        @Override
        public void onCamSelected(String code) {
            JNIWallResource resource = new JNIWallResource();
            // A non-numeric code makes Integer.valueOf throw NumberFormatException.
            resource.kbCode = TextUtils.isEmpty(code) ? -1 : Integer.valueOf(code);
            panelListener.onResourceSelected(resource);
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

    public ISMCBackChanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ISMCBackChanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void resetTabs() {
        keyTabLine.setSelected(false);
        listTabLine.setSelected(false);
        numberPanel.setVisibility(GONE);
        chanListLayout.setVisibility(GONE);
    }

    private void initViews() {
        inflate(getContext(), R.layout.hc_back_chan_panel, this);
        bindViews();
        bindListeners();
        initAdapter();
    }

    private void initAdapter() {
        keyTabLine.setSelected(true);
        crumbView.resetRoot(getResources().getString(R.string.video_wall_chan));
        chanAdapter = new IsmcResourceAdapter(getContext(), R.layout.item_tv_wall_list);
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
                // Only types 1 and 0 act on a click; selectedResource is replaced for any type.
                if (selectedResource.type == 1) {
                    //后端键盘码类型
                    panelListener.onResourceSelected(selectedResource);
                } else if (selectedResource.type == 0) {
                    panelListener.onChanCodeSelected(selectedResource.code);
                }
            }
        });
        crumbView.setItemClickListener(new ISMCCrumbView.CrumbClickListener() {
            @Override
            public void onCrumbClicked(JNIWallResource resource) {
                fromCrumb = true;
                selectedResource = resource;
                if (resource.type == 0) {
                    //通道分组
                    panelListener.onChanCodeSelected(resource.code);
                } else if (resource.type == -1) {
                    // A type -1 crumb asks for the children of whatever getRoot currently returns.
                    panelListener.onChanCodeSelected(crumbView.getRoot().code);
                }
            }
        });
    }

    /**
     * Groups come first and then type-1 entries, and other types are dropped; e.g. [1a, 0b, 1c]
     * becomes [0b, 1a, 1c].
     */
    public void refreshChannels(List<JNIWallResource> list, boolean cmsDetach) {
        List<JNIWallResource> usedList = new ArrayList<>();
        //先添加组 再添加 通道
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
        // With cmsDetach, the first element of the raw list becomes the crumb root and the list is
        // emptied; an empty list changes nothing.
        if (cmsDetach) {
            if (!ListUtils.isEmpty(list)) {
                crumbView.setRoot(list.get(0));
                chanAdapter.clear();
            }
        } else {
            if (selectedResource != null) {
                // A crumb click pops back to that crumb; a list click pushes only groups, because
                // a type-1 click does not move down a level.
                if (fromCrumb) {
                    crumbView.popToCrumb(selectedResource);
                } else if (selectedResource.type == 0) {
                    crumbView.pushCrumb(selectedResource);
                }
                // Clearing the selection means a later refresh with no new click leaves the trail
                // as it is.
                selectedResource = null;

            }
            chanAdapter.setItems(usedList);
        }
    }

    //显示 通道列表
    public void showChannelList(List<JNIWallResource> resources) {
        // 复位
        crumbView.setVisibility(GONE);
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
                // An empty list asks for the root group's children; unlike the HC panel, no
                // loading indicator is shown here.
                if (chanAdapter.isEmpty())
                    panelListener.onChanCodeSelected(crumbView.getRoot().code);
                break;
            case R.id.search_btn:
                //隐藏键盘
                SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), this);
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


    public void setOnChanPanelListener(ISMCPanelListener chanPanelListener) {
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
        // Runs only when the text becomes empty; it asks for the root listing but, unlike the HC
        // panel, keeps the current trail and selection.
        if (searchText.getText().toString().length() == 0) {
            //显示面包屑
            crumbView.setVisibility(VISIBLE);
            panelListener.onChanCodeSelected(crumbView.getRoot().code);
        }
    }

    public void hideSoftInput() {
        SoftInputUtils.hideKeyboardForView(CustomApplication.getInstance(), this);
    }

}
