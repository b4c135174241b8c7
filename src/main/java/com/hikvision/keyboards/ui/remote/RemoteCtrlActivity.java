/*
 * Full-screen keypad that forwards button presses to a remote device as integer key codes through
 * a RemoteController presenter, next to a list of devices to pick from. Views are looked up and
 * sized in initViews, the presenter is created and started in initData, and initListeners wires
 * every button back into this activity. Clicks (number keys, the PTZ toggle) send one code, while
 * touch-driven buttons send a code on press and some send a second code on release. The
 * ptzPanelOff flag is shared by the two panel-layout methods, the click and touch paths, device
 * switching and onStop, and it decides which labels the same buttons show.
 */
package com.hikvision.keyboards.ui.remote;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.wall.model.DeviceHolder;
import app.adapter.RemoteDeviceAdapter;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseKeyBoardActivity;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;

/**
 * 远程控制面板activity
 */
public class RemoteCtrlActivity extends BaseKeyBoardActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RemoteView,
        BaseKeyBoardActivity.DrawerStateListener {
    /**
     * Opens the drawer on click, and its selected state tracks the drawer through onMenuOpened and
     * onMenuClosed.
     */
    private LinearLayout topbarMenuFrame;
    /**
     * Assigned in initData, so every handler that calls sendKey, selectDevice or stopControl
     * relies on initData having run first.
     */
    RemoteController presenter;
    private TextView devNameView;
    private TextView addressView;
    private TextView chanNumView;
    private ListView deviceList;
    private TextView ptzTextView;
    private ImageView ptzBtn;
    /**
     * Filled in initViews from numberButtonIds by position, so both arrays must keep the same
     * length of 16.
     */
    private TextView[] numberButtons = new TextView[16];
    private TextView menuBtn;
    private TextView recordBtn;
    private TextView playBtn;
    private TextView zoomPlusBtn;
    private LinearLayout zoomReduceFrame;
    private TextView focusPlusBtn;
    private TextView focusReduceBtn;
    private TextView irisPlusBtn;
    private TextView irisReduceBtn;
    private TextView f1Btn;
    private TextView f2Btn;
    private TextView exitBtn;
    private TextView mainBtn;
    private View mainSpotDivider;
    private TextView spotBtn;
    private ImageView upBtn;
    private ImageView downBtn;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private FrameLayout directionFrame;
    private ImageView enterFrame;
    private RemoteDeviceAdapter deviceAdapter;
    /**
     * Adapter position of the currently selected device; set by the presenter through
     * updateDeviceList and by onItemClick when the user switches.
     */
    private int currentIndex;
    /**
     * Entry i is the layout id for numberButtons[i]; the key code each id sends is chosen in
     * onClick, not by its position here.
     */
    private int[] numberButtonIds = {R.id.dvr_panel_num_1_btn, R.id.dvr_panel_num_2_btn,
            R.id.dvr_panel_num_3_btn, R.id.dvr_panel_num_4_btn,
            R.id.dvr_panel_num_5_btn, R.id.dvr_panel_num_6_btn,
            R.id.dvr_panel_num_7_btn, R.id.dvr_panel_num_8_btn,
            R.id.dvr_panel_num_9_btn, R.id.dvr_panel_num_10_btn,
            R.id.dvr_panel_num_11_btn, R.id.dvr_panel_num_12_btn,
            R.id.dvr_panel_num_13_btn, R.id.dvr_panel_num_14_btn,
            R.id.dvr_panel_num_15_btn, R.id.dvr_panel_num_16_btn};
    /**
     * True once showPtzOffPanel has swapped in the preset/zoom/focus/iris labels, false for the
     * menu/record/play labels. It starts false, so a first showPtzOnPanel call does nothing and
     * the inflated layout's labels stay in place.
     */
    private boolean ptzPanelOff = false;


    @Override
    protected View createContentView() {
        // Inflated with no parent, so the base activity decides where the returned view is
        // attached.
        return View.inflate(this, R.layout.activity_remote_ctrl, null);
    }

    /**
     * Each call resizes only its own frame, so the order of these calls has no effect; the first
     * argument picks which screen-height fraction applyFrameMargin uses.
     */
    private void setupFrameMargins() {
        applyFrameMargin(1, findViewById(R.id.number_frame));
        applyFrameMargin(2, findViewById(R.id.number_frame2));
        applyFrameMargin(3, findViewById(R.id.remote_frame));
        applyFrameMargin(4, findViewById(R.id.ptz_frame1));
        applyFrameMargin(6, findViewById(R.id.dvr_panel_direction_frame));
        applyFrameMargin(5, findViewById(R.id.ptz_frame2));
        applyFrameMargin(7, findViewById(R.id.remote_ctrl_dev_frame));
        applyFrameMargin(8, findViewById(R.id.topbar_menu_frame));
    }

    /**
     * Sizes one frame as a fraction of the screen height so the layout scales with the display.
     * The frame must exist and carry MarginLayoutParams, or the lookup or the cast fails.
     */
    private void applyFrameMargin(int id, View frame) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        // The int cast truncates: on a 1080-pixel-high screen margin1 is 27, margin2 is 40 (from
        // 40.5), margin3 108, margin4 248, margin5 32, margin6 194, margin7 135 and margin8 97.
        int margin1 = (int)(ScreenUtils.getScreenHeight() * 0.025);
        int margin2 = (int)(ScreenUtils.getScreenHeight() * 0.0375);
        int margin3 = (int)(ScreenUtils.getScreenHeight() * 0.1);
        int margin4 = (int)(ScreenUtils.getScreenHeight() * 0.23);
        int margin5 = (int)(ScreenUtils.getScreenHeight() * 0.03);
        int margin6 = (int)(ScreenUtils.getScreenHeight() * 0.18);
        int margin7 = (int)(ScreenUtils.getScreenHeight() * 0.125);
        int margin8 = (int)(ScreenUtils.getScreenHeight() * 0.09);
        // Ids 1 to 6 set the top margin, while 7 and 8 set the frame's height instead; any other
        // id leaves the params unchanged.
        switch (id) {
            case 1:
                layoutParams.topMargin = margin1;
                break;
            case 2:
                layoutParams.topMargin = margin2;
                break;
            case 3:
                layoutParams.topMargin = margin3;
                break;
            case 4:
                layoutParams.topMargin = margin4;
                break;
            case 5:
                layoutParams.topMargin = margin5;
                break;
            case 6:
                layoutParams.topMargin = margin6;
                break;
            case 7:
                layoutParams.height = margin7;
                break;
            case 8:
                layoutParams.height = margin8;
                break;
            default:
                break;
        }
        // Setting the params again is what makes the view re-layout with the changed values.
        frame.setLayoutParams(layoutParams);
    }

    /**
     * Returns early when already in this layout, so repeated calls are harmless. It changes
     * exactly the widgets showPtzOnPanel restores, so a widget changed here must also be reset
     * there.
     */
    @Override
    public void showPtzOffPanel() {
        if (ptzPanelOff) {
            return;
        }
        ptzPanelOff = true;
        ptzBtn.setImageResource(R.drawable.turn_on);
        ptzTextView.setText(R.string.remote_ctrl_panel_ptz_off);
        // A disabled view does not receive its touch listener, so the exit button's press code
        // cannot be sent in this layout.
        exitBtn.setEnabled(false);
        exitBtn.setText("");
        recordBtn.setText(R.string.remote_ctrl_panel_preset);
        playBtn.setText(R.string.remote_ctrl_panel_auto);
        zoomPlusBtn.setText(R.string.remote_ctrl_panel_zoom_plus);
        // Enabled here because showPtzOnPanel disables it; while disabled its zoom codes cannot be
        // sent.
        zoomPlusBtn.setEnabled(true);
        focusPlusBtn.setText(R.string.remote_ctrl_panel_focus_plus);
        irisPlusBtn.setText(R.string.remote_ctrl_panel_aperture_plus);
        menuBtn.setText(R.string.remote_ctrl_panel_wiper);
        f1Btn.setText(R.string.remote_ctrl_panel_light);
        f2Btn.setText(R.string.remote_ctrl_panel_assistant);
        mainBtn.setText(R.string.remote_ctrl_panel_zoom_reduce);
        // The spot button is hidden together with its divider and shown again by showPtzOnPanel.
        mainSpotDivider.setVisibility(View.GONE);
        spotBtn.setVisibility(View.GONE);
        focusReduceBtn.setText(R.string.remote_ctrl_panel_focus_reduce);
        irisReduceBtn.setText(R.string.remote_ctrl_panel_aperture_reduce);
        // Like zoom-plus, iris-minus is only usable in this layout.
        irisReduceBtn.setEnabled(true);
    }

    @Override
    public void onMenuClosed() {
        // Drawer callback registered in initListeners; clears the menu frame's highlight when the
        // drawer closes.
        topbarMenuFrame.setSelected(false);
    }

    @Override
    public void onMenuOpened() {
        // Highlights the menu frame while the drawer is open.
        topbarMenuFrame.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // numbers are the key codes sent to the remote device
        switch (v.getId()) {
            case R.id.topbar_menu_frame:
                openDrawer();
                break;
            // The PTZ toggle only sends a key; the layout itself changes when the presenter calls
            // showPtzOffPanel or showPtzOnPanel. Code 14 matches the exit button's press code and
            // 24 the iris-minus press code.
            case R.id.remote_ctrl_ptz_btn:
                if (ptzPanelOff) {
                    presenter.sendKey(14);
                } else {
                    presenter.sendKey(24);
                }
                break;
            // Keys 1 to 10 send their own number as the key code.
            case R.id.dvr_panel_num_1_btn:
                presenter.sendKey(1);
                break;
            case R.id.dvr_panel_num_2_btn:
                presenter.sendKey(2);
                break;
            case R.id.dvr_panel_num_3_btn:
                presenter.sendKey(3);
                break;
            case R.id.dvr_panel_num_4_btn:
                presenter.sendKey(4);
                break;
            case R.id.dvr_panel_num_5_btn:
                presenter.sendKey(5);
                break;
            case R.id.dvr_panel_num_6_btn:
                presenter.sendKey(6);
                break;
            case R.id.dvr_panel_num_7_btn:
                presenter.sendKey(7);
                break;
            case R.id.dvr_panel_num_8_btn:
                presenter.sendKey(8);
                break;
            case R.id.dvr_panel_num_9_btn:
                presenter.sendKey(9);
                break;
            case R.id.dvr_panel_num_10_btn:
                presenter.sendKey(10);
                break;
            // Keys 11 to 16 do not continue at 11: they map to 44 to 49, so for example key 13
            // sends 46.
            case R.id.dvr_panel_num_16_btn:
                presenter.sendKey(49);
                break;
            case R.id.dvr_panel_num_15_btn:
                presenter.sendKey(48);
                break;
            case R.id.dvr_panel_num_14_btn:
                presenter.sendKey(47);
                break;
            case R.id.dvr_panel_num_13_btn:
                presenter.sendKey(46);
                break;
            case R.id.dvr_panel_num_12_btn:
                presenter.sendKey(45);
                break;
            case R.id.dvr_panel_num_11_btn:
                presenter.sendKey(44);
                break;
        }
    }

    /**
     * Switching is refused while AppState reports pending commands, and clicking the current row
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppState.getInstance().getPendingCommands() != 0) {
            ToastUtils.showWarnResource(R.string.remote_ctrl_busy);
            return;
        }
        if (currentIndex == position) {
            return;
        }
        // Control of the previous device is stopped before another is selected when the PTZ layout
        // is up.
        if (ptzPanelOff) {
            presenter.stopControl();
        }
        // The row is read from the adapter's list by the clicked position, so the list must still
        // match what the ListView shows.
        DeviceHolder handler = deviceAdapter.getItems()
                .get(position);
        if (handler != null) {
            // The picked row's loading flag is cleared before the presenter receives it.
            handler.setLoading(false);
            presenter.selectDevice(handler);
            if (handler.getDevice() != null) {
                devNameView.setText(handler.getDevice().getName());
                // A null address shows as an empty host, for example ":8000" for port 8000; the
                // port and channel count are printed as they are.
                String address = handler.getDevice().getAddress() != null ? handler
                        .getDevice().getAddress() : "";
                addressView.setText(address + ":" + handler.getDevice().getPort());
                chanNumView.setText(String.valueOf(handler.getDevice().getInputChanCount()));
                // Marked selected before the old row is cleared below; because position differs
                // from currentIndex, clearing the old row cannot undo this.
                handler.setSelected(true);
            }
        }
        // Runs even when the picked row is null, so the previous selection is always cleared once
        // the switch goes ahead.
        deviceAdapter.getItems().get(currentIndex).setSelected(false);
        currentIndex = position;
        // After every switch the panel returns to the non-PTZ layout; notifyDataSetChanged then
        // redraws the rows with their new selected flags.
        showPtzOnPanel();
        ptzPanelOff = false;
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Leaving the screen while the PTZ layout is up stops control, just as switching devices
        // does.
        super.onStop();
        if (ptzPanelOff) {
            presenter.stopControl();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // press and release of a button send separate key codes
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The four arrows share one background on directionFrame, so a press swaps in the
                // image for that direction instead of selecting the arrow view itself.
                if (v.getId() == R.id.dvr_panel_up_btn) {
                    directionFrame.setBackgroundResource(R.drawable.up_sel);
                } else if (v.getId() == R.id.dvr_panel_down_btn) {
                    directionFrame.setBackgroundResource(R.drawable.down_sel);
                } else if (v.getId() == R.id.dvr_panel_left_btn) {
                    directionFrame.setBackgroundResource(R.drawable.left_sel);
                } else if (v.getId() == R.id.dvr_panel_right_btn) {
                    directionFrame.setBackgroundResource(R.drawable.right_sel);
                } else {
                    v.setSelected(true);
                }
                // Every listed button sends a code on press; only those also listed in the
                // ACTION_UP switch send a second code on release.
                switch (v.getId()) {
                    // Codes 24 (iris-minus) and 14 (exit) are also what the PTZ toggle sends.
                    case R.id.dvr_panel_menu_btn:
                        presenter.sendKey(12);
                        break;
                    case R.id.dvr_panel_record_btn:
                        presenter.sendKey(23);
                        break;
                    case R.id.dvr_panel_play_btn:
                        presenter.sendKey(22);
                        break;
                    case R.id.dvr_panel_zoom_plus_btn:
                        presenter.sendKey(40);
                        break;
                    case R.id.dvr_panel_zoom_reduce_frame:
                        presenter.sendKey(42);
                        break;
                    case R.id.dvr_panel_focus_plus_btn:
                        presenter.sendKey(26);
                        break;
                    case R.id.dvr_panel_focus_reduce_btn:
                        presenter.sendKey(25);
                        break;
                    case R.id.dvr_panel_iris_plus_btn:
                        presenter.sendKey(19);
                        break;
                    case R.id.dvr_panel_iris_reduce_btn:
                        presenter.sendKey(24);
                        break;
                    case R.id.dvr_panel_F1_btn:
                        presenter.sendKey(27);
                        break;
                    case R.id.dvr_panel_F2_btn:
                        presenter.sendKey(28);
                        break;
                    case R.id.dvr_panel_exit_btn:
                        presenter.sendKey(14);
                        break;
                    case R.id.dvr_panel_up_btn:
                        presenter.sendKey(15);
                        break;
                    case R.id.dvr_panel_down_btn:
                        presenter.sendKey(16);
                        break;
                    case R.id.dvr_panel_left_btn:
                        presenter.sendKey(17);
                        break;
                    case R.id.dvr_panel_right_btn:
                        presenter.sendKey(18);
                        break;
                    case R.id.dvr_panel_enter_frame:
                        presenter.sendKey(13);
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any arrow's release restores the plain direction background, whichever arrow was
                // pressed.
                if (v.getId() == R.id.dvr_panel_up_btn
                        || v.getId() == R.id.dvr_panel_down_btn
                        || v.getId() == R.id.dvr_panel_left_btn
                        || v.getId() == R.id.dvr_panel_right_btn) {
                    directionFrame
                            .setBackgroundResource(R.drawable.dvr_panel_big_direction_bg);
                } else {
                    v.setSelected(false);
                }
                // Release codes exist only for zoom, focus, iris and the four arrows; menu,
                // record, play, F1, F2, exit and enter are sent once on press only. For example,
                // zoom-plus sends 40 on press and 41 on release.
                switch (v.getId()) {
                    case R.id.dvr_panel_zoom_plus_btn:
                        presenter.sendKey(41);
                        break;
                    case R.id.dvr_panel_zoom_reduce_frame:
                        presenter.sendKey(43);
                        break;
                    case R.id.dvr_panel_focus_plus_btn:
                        presenter.sendKey(38);
                        break;
                    case R.id.dvr_panel_focus_reduce_btn:
                        presenter.sendKey(39);
                        break;
                    case R.id.dvr_panel_iris_plus_btn:
                        presenter.sendKey(36);
                        break;
                    case R.id.dvr_panel_iris_reduce_btn:
                        presenter.sendKey(37);
                        break;
                    case R.id.dvr_panel_up_btn:
                        presenter.sendKey(32);
                        break;
                    case R.id.dvr_panel_down_btn:
                        presenter.sendKey(33);
                        break;
                    case R.id.dvr_panel_left_btn:
                        presenter.sendKey(34);
                        break;
                    case R.id.dvr_panel_right_btn:
                        presenter.sendKey(35);
                        break;
                    default:
                        break;
                }
                break;
            // Only DOWN and UP are handled; any other action, including CANCEL, changes no view
            // state and sends no code.
            default:
                break;
        }
        // Returning true consumes every event, so these views' own click handling does not run.
        return true;
    }

    /**
     * Unlike onItemClick, this guards the name as well as the address against null, printing an
     * empty string for each.
     */
    @Override
    public void showDeviceInfo(DeviceHolder handler) {
        if (handler == null || handler.getDevice() == null) {
            return;
        }
        String name = handler.getDevice().getName() != null ? handler
                .getDevice().getName() : "";
        String address = handler.getDevice().getAddress() != null ? handler
                .getDevice().getAddress() : "";
        devNameView.setText(name);
        addressView.setText(address + ":" + handler.getDevice().getPort());
        chanNumView.setText(String.valueOf(handler.getDevice().getInputChanCount()));
    }

    @Override
    protected void initData() {
        super.initData();
        // The activity is passed in as the RemoteView, so presenter callbacks such as
        // updateDeviceList touch views found in initViews.
        presenter = new RemoteCtrlPresenter(this);
        presenter.startControl();
    }

    @Override
    public void updateDeviceList(ArrayList<DeviceHolder> handlers,
                                 boolean isSel, int index) {
        // Stored before the adapter is rebuilt so a later onItemClick compares and clears against
        // this index.
        currentIndex = index;
        // Because both panel methods return early when already in the requested state, the flag
        // only changes when the layout actually flips.
        if (isSel) {
            showPtzOffPanel();
        } else {
            showPtzOnPanel();
        }
        // A new adapter is built on every update; row selection comes from the handlers' own
        // flags, not from the old adapter.
        deviceAdapter = new RemoteDeviceAdapter(RemoteCtrlActivity.this,
                handlers, R.layout.item_remote_ctrl_dev_list);
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        topbarMenuFrame = findViewById(R.id.topbar_menu_frame);
        devNameView = findViewById(R.id.remote_ctrl_dev_name);
        addressView = findViewById(R.id.remote_ctrl_address);
        chanNumView = findViewById(R.id.remote_ctrl_chan_num);
        deviceList = findViewById(R.id.remote_ctrl_device_list);
        ptzTextView = findViewById(R.id.remote_ctrl_ptz_text);
        ptzBtn = findViewById(R.id.remote_ctrl_ptz_btn);
        // Relies on numberButtons and numberButtonIds having equal length.
        for (int i = 0; i < numberButtons.length; i++) {
            numberButtons[i] = findViewById(numberButtonIds[i]);
        }
        menuBtn = findViewById(R.id.dvr_panel_menu_btn);
        recordBtn = findViewById(R.id.dvr_panel_record_btn);
        playBtn = findViewById(R.id.dvr_panel_play_btn);
        zoomPlusBtn = findViewById(R.id.dvr_panel_zoom_plus_btn);
        zoomReduceFrame = findViewById(R.id.dvr_panel_zoom_reduce_frame);
        focusPlusBtn = findViewById(R.id.dvr_panel_focus_plus_btn);
        focusReduceBtn = findViewById(R.id.dvr_panel_focus_reduce_btn);
        irisPlusBtn = findViewById(R.id.dvr_panel_iris_plus_btn);
        irisReduceBtn = findViewById(R.id.dvr_panel_iris_reduce_btn);
        f1Btn = findViewById(R.id.dvr_panel_F1_btn);
        f2Btn = findViewById(R.id.dvr_panel_F2_btn);
        exitBtn = findViewById(R.id.dvr_panel_exit_btn);
        mainBtn = findViewById(R.id.dvr_panel_main);
        mainSpotDivider = findViewById(R.id.dvr_panel_main_spot_divider);
        spotBtn = findViewById(R.id.dvr_panel_spot);
        upBtn = findViewById(R.id.dvr_panel_up_btn);
        downBtn = findViewById(R.id.dvr_panel_down_btn);
        leftBtn = findViewById(R.id.dvr_panel_left_btn);
        rightBtn = findViewById(R.id.dvr_panel_right_btn);
        directionFrame = findViewById(R.id.dvr_panel_direction_frame);
        enterFrame = findViewById(R.id.dvr_panel_enter_frame);
        // Sizing runs last so every frame it looks up has been found after the content view is in
        // place.
        setupFrameMargins();
    }

    /**
     * Returns early unless the PTZ layout is showing; it restores exactly the widgets
     * showPtzOffPanel changed.
     */
    @Override
    public void showPtzOnPanel() {
        if (!ptzPanelOff) {
            return;
        }
        ptzPanelOff = false;
        ptzBtn.setImageResource(R.drawable.turn_off);
        ptzTextView.setText(R.string.remote_ctrl_panel_ptz_on);
        exitBtn.setEnabled(true);
        exitBtn.setText(R.string.remote_ctrl_panel_exit);
        recordBtn.setText(R.string.remote_ctrl_panel_record);
        playBtn.setText(R.string.remote_ctrl_panel_play);
        // Zoom-plus and iris-minus are blanked and disabled here, so their touch listener does not
        // fire and they send no codes in this layout.
        zoomPlusBtn.setText("");
        zoomPlusBtn.setEnabled(false);
        focusPlusBtn.setText(R.string.remote_ctrl_panel_input_method);
        irisPlusBtn.setText(R.string.remote_ctrl_panel_edit);
        menuBtn.setText(R.string.remote_ctrl_panel_menu);
        f1Btn.setText(R.string.remote_ctrl_panel_F1);
        f2Btn.setText(R.string.remote_ctrl_panel_F2);
        mainBtn.setText(R.string.remote_ctrl_panel_main);
        mainSpotDivider.setVisibility(View.VISIBLE);
        spotBtn.setVisibility(View.VISIBLE);
        // The spot label is set again because this layout shows the button that showPtzOffPanel
        // hid.
        spotBtn.setText(R.string.remote_ctrl_panel_spot);
        focusReduceBtn.setText(R.string.remote_ctrl_panel_multi_screen);
        irisReduceBtn.setText("");
        irisReduceBtn.setEnabled(false);
    }

    @Override
    protected void initListeners() {
        // Dereferences fields set in initViews, so initViews must already have run.
        super.initListeners();
        setDrawerStateListener(this);
        topbarMenuFrame.setOnClickListener(this);
        // Number keys and the PTZ toggle use click listeners: one code per completed tap.
        for (TextView button : numberButtons) {
            button.setOnClickListener(this);
        }
        // The remaining keys use touch listeners so a press and a release can send separate codes.
        menuBtn.setOnTouchListener(this);
        recordBtn.setOnTouchListener(this);
        playBtn.setOnTouchListener(this);
        zoomPlusBtn.setOnTouchListener(this);
        zoomReduceFrame.setOnTouchListener(this);
        focusPlusBtn.setOnTouchListener(this);
        focusReduceBtn.setOnTouchListener(this);
        irisPlusBtn.setOnTouchListener(this);
        irisReduceBtn.setOnTouchListener(this);
        f1Btn.setOnTouchListener(this);
        f2Btn.setOnTouchListener(this);
        exitBtn.setOnTouchListener(this);
        upBtn.setOnTouchListener(this);
        downBtn.setOnTouchListener(this);
        leftBtn.setOnTouchListener(this);
        rightBtn.setOnTouchListener(this);
        enterFrame.setOnTouchListener(this);
        ptzBtn.setOnClickListener(this);
        deviceList.setOnItemClickListener(this);
    }

}
