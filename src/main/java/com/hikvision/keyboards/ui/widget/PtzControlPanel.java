/*
 * Manages two floating windows over an Activity, a draggable toggle button and a draggable PTZ
 * control panel, both added through the Activity's WindowManager. A tap on the button (a touch
 * that never moved more than 20 pixels) adds or removes the panel, whose tabs swap preset, patrol
 * and pattern adapters into one list. Keys, icons and adapter callbacks all report through one
 * PtzCommandListener as (control, value, index); the caller sets it, then calls showButton to add
 * the button and release to remove both windows. Icon states change through resetSelectedIcon and
 * updateIconState, not through the clicks themselves.
 */
package com.hikvision.keyboards.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.PtzPatrolAdapter;
import app.adapter.PtzPatternAdapter;
import app.adapter.PtzPresetAdapter;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;

import java.util.ArrayList;
import java.util.List;

public class PtzControlPanel implements View.OnClickListener {
    private Activity activity;
    private WindowManager windowManager;
    private ImageView toggleButton;
    private RelativeLayout panelView;
    private TextView presetTabLine;
    private TextView patrolTabLine;
    private TextView patternTabLine;
    private ListView controlList;
    private ImageView wiperIcon;
    private ImageView lampIcon;
    private ImageView autoIcon;
    private PtzPresetAdapter presetAdapter;
    private PtzPatrolAdapter patrolAdapter;
    private PtzPatternAdapter patternAdapter;

    /**
     * Tracks whether panelView is attached to the window manager; showPanel and hidePanel test it
     * so the view is never added twice or removed while absent.
     */
    private boolean panelVisible = false;
    /**
     * Set once a button touch moves past the 20-pixel threshold and read on release to tell a drag
     * from a tap.
     */
    private boolean dragged = false;

    private View.OnTouchListener keyTouchListener;
    private PtzCommandListener listener;
    private View.OnTouchListener panelDragListener;
    private View.OnTouchListener buttonDragListener;

    private WindowManager.LayoutParams buttonLayoutParams;
    private WindowManager.LayoutParams panelLayoutParams;
    /**
     * The wiper, lamp or auto icon last clicked; its selection flips only when resetSelectedIcon
     * later reports success.
     */
    private ImageView selectedIcon;

    /**
     * Touch point inside the dragged view at press time; subtracting it from the raw screen point
     * keeps the view's corner at the same offset from the finger.
     */
    private int downX = 0;
    private int downY = 0;
    private int rawX = 0;
    private int rawY = 0;
    /**
     * Raw screen point where the button touch began, used only to measure the drag threshold.
     */
    private int pressRawX = 0;
    private int pressRawY = 0;

    /**
     * The three touch listeners are built before the views so the init calls below can attach
     * them.
     */
    public PtzControlPanel(Activity activity) {
        this.keyTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int m = e.getAction();
                // On press each focus or aperture key sends its control code (aperture add 9,
                // aperture reduce 10, focus add 7, focus reduce 8) with value 5; on release it
                // sends the same code with value 6, so every press is paired with a release
                // message for the same control.
                if(m == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    switch (v.getId()) {
                        case R.id.ptz_aperture_add_btn: {
                            listener.onCommand(9, 5, 0);
                            break;
                        }
                        case R.id.ptz_aperture_reduce_btn: {
                            listener.onCommand(10, 5, 0);
                            break;
                        }
                        case R.id.ptz_focus_add_btn: {
                            listener.onCommand(7, 5, 0);
                            break;
                        }
                        case R.id.ptz_focus_reduce_btn: {
                            listener.onCommand(8, 5, 0);
                            break;
                        }
                    }
                }
                else if(m == MotionEvent.ACTION_UP) {
                    v.setPressed(false);
                    switch (v.getId()) {
                        case R.id.ptz_aperture_add_btn: {
                            listener.onCommand(9, 6, 0);
                            break;
                        }
                        case R.id.ptz_aperture_reduce_btn: {
                            listener.onCommand(10, 6, 0);
                            break;
                        }
                        case R.id.ptz_focus_add_btn: {
                            listener.onCommand(7, 6, 0);
                            break;
                        }
                        case R.id.ptz_focus_reduce_btn: {
                            listener.onCommand(8, 6, 0);
                            break;
                        }
                    }
                }
                // Returning true consumes the whole gesture, so the key keeps receiving events up
                // to ACTION_UP and its click handling never runs.
                return true;
            }
        };
        this.panelDragListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                rawX = (int) e.getRawX();
                rawY = (int) e.getRawY();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) e.getX();
                        downY = (int) e.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a press at (30, 10) inside the panel followed by a finger at
                        // raw (500, 400) puts the panel's top-left corner at (470, 390).
                        panelLayoutParams.x = rawX - downX;
                        panelLayoutParams.y = rawY - downY;
                        windowManager.updateViewLayout(panelView, panelLayoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        panelLayoutParams.x = rawX - downX;
                        panelLayoutParams.y = rawY - downY;
                        break;
                }
                return true;
            }
        };
        this.buttonDragListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                rawX = (int) e.getRawX();
                rawY = (int) e.getRawY();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) e.getX();
                        downY = (int) e.getY();
                        pressRawX = (int) e.getRawX();
                        pressRawY = (int) e.getRawY();
                        dragged = false;
                        toggleButton.setPressed(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 移动超过20像素后才视为拖动
                        if(Math.abs(rawX - pressRawX) > 20 || Math.abs(rawY - pressRawY)>20 || dragged) {
                            dragged = true;
                            buttonLayoutParams.x = rawX - downX;
                            buttonLayoutParams.y = rawY - downY;
                            windowManager.updateViewLayout(toggleButton, buttonLayoutParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        buttonLayoutParams.x = rawX - downX;
                        buttonLayoutParams.y = rawY - downY;
                        toggleButton.setPressed(false);
                        // A release without a drag counts as a tap and shows or hides the panel.
                        if(!dragged) {
                            togglePanel();
                        }
                        break;
                }
                return true;
            }
        };
        this.activity = activity;
        this.windowManager = activity.getWindowManager();
        initToggleButton();
        initPanelViews();
        bindListeners();
    }

    private void initPanelViews() {
        this.panelLayoutParams = new WindowManager.LayoutParams();
        // Inflated once with no parent; the same view is added and removed on each show and hide,
        // so its tab and list state survive between openings.
        this.panelView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_ptz_control_toolbar, null);
        presetTabLine = panelView.findViewById(R.id.tab_preset_bottom_line);
        patrolTabLine = panelView.findViewById(R.id.tab_patrol_bottom_line);
        patternTabLine = panelView.findViewById(R.id.tab_pattern_bottom_line);
        controlList = panelView.findViewById(R.id.ptz_control_list);
        wiperIcon = panelView.findViewById(R.id.ptz_wiper_iv);
        lampIcon = panelView.findViewById(R.id.ptz_lamp_iv);
        autoIcon = panelView.findViewById(R.id.ptz_auto_iv);
        presetTabLine.setSelected(true);
        // The lists hold 1 to 300 presets, 1 to 8 patrols and 1 to 4 patterns, and the preset tab
        // is the one selected initially.
        presetAdapter = new PtzPresetAdapter(activity, buildNumberList(300), R.layout.item_ptz_preset);
        patrolAdapter = new PtzPatrolAdapter(activity, buildNumberList(8), R.layout.item_ptz_patrol);
        patternAdapter = new PtzPatternAdapter(activity, buildNumberList(4), R.layout.item_ptz_pattern);
        controlList.setAdapter(presetAdapter);
    }

    private void bindListeners() {
        panelView.setOnTouchListener(panelDragListener);
        panelView.findViewById(R.id.ptz_panel_close_btn).setOnClickListener(this);
        panelView.findViewById(R.id.tab_preset).setOnClickListener(this);
        panelView.findViewById(R.id.tab_patrol).setOnClickListener(this);
        panelView.findViewById(R.id.tab_pattern).setOnClickListener(this);
        wiperIcon.setOnClickListener(this);
        lampIcon.setOnClickListener(this);
        autoIcon.setOnClickListener(this);
        panelView.findViewById(R.id.ptz_focus_add_btn).setOnTouchListener(keyTouchListener);
        panelView.findViewById(R.id.ptz_focus_reduce_btn).setOnTouchListener(keyTouchListener);
        panelView.findViewById(R.id.ptz_aperture_add_btn).setOnTouchListener(keyTouchListener);
        panelView.findViewById(R.id.ptz_aperture_reduce_btn).setOnTouchListener(keyTouchListener);
        // Adapter callbacks are forwarded with control 1 for presets, 2 for patrols and 3 for
        // patterns, passing the adapter's value and the row position as index.
        presetAdapter.setPresetListener(new PtzPresetAdapter.PtzPresetListener() {
            @Override
            public void onPtzCommand(int value, int position) {
                listener.onCommand(1, value, position);
            }
        });
        patrolAdapter.setPatrolListener(new PtzPatrolAdapter.PtzPatrolListener() {
            @Override
            public void onPtzCommand(int value, int position) {
                listener.onCommand(2, value, position);
            }
        });
        patternAdapter.setPatternListener(new PtzPatternAdapter.PtzPatternListener() {
            @Override
            public void onPtzCommand(int value, int position) {
                listener.onCommand(3, value, position);
            }
        });
    }

    private void addToggleButton() {
        // The button is a non-focusable TYPE_PHONE window placed 36 pixels from the left and 280
        // pixels above the screen bottom, so key input focus stays with the windows behind it.
        this.buttonLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        this.buttonLayoutParams.format = 1;
        this.buttonLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.buttonLayoutParams.gravity = Gravity.START | Gravity.TOP;
        this.buttonLayoutParams.x = 36;
        this.buttonLayoutParams.y = ScreenUtils.getScreenHeight()-280;
        this.buttonLayoutParams.width = 124;
        this.buttonLayoutParams.height = 124;
        this.windowManager.addView(this.toggleButton, this.buttonLayoutParams);
        this.toggleButton.setOnTouchListener(buttonDragListener);
    }

    private void showPanel() {
        // Each opening resets x and y to 260 from the left and 714 above the screen bottom at 392
        // by 634 pixels, so a position dragged earlier is not kept.
        if (!panelVisible) {
            this.panelLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            this.panelLayoutParams.format = 1;
            this.panelLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.panelLayoutParams.gravity = Gravity.START | Gravity.TOP;
            this.panelLayoutParams.x = 260;
            this.panelLayoutParams.y = ScreenUtils.getScreenHeight()-714;
            this.panelLayoutParams.width = 392;
            this.panelLayoutParams.height = 634;
            windowManager.addView(this.panelView, this.panelLayoutParams);
            this.panelVisible = true;
        }
    }

    private void togglePanel() {
        if(this.panelVisible) {
            this.hidePanel();
        }
        else {
            this.showPanel();
        }
    }

    private void clearTabSelection() {
        presetTabLine.setSelected(false);
        patrolTabLine.setSelected(false);
        patternTabLine.setSelected(false);
    }

    /**
     * Returns the values 1 through count in order; a count of zero or less gives an empty list.
     */
    private List<Integer> buildNumberList(int count) {
        List<Integer> mIds = new ArrayList<>();
        for(int i = 1; i <= count; ++i) {
            mIds.add(i);
        }
        return mIds;
    }

    /**
     * Removes the button window and clears panelVisible.
     */
    private void removeToggleButton() {
        this.windowManager.removeViewImmediate(this.toggleButton);
        panelVisible = false;
    }

    private void initToggleButton() {
        this.toggleButton = new ImageView(this.activity);
        this.toggleButton.setBackgroundResource(R.drawable.ptz_control_btn_selector);
        this.buttonLayoutParams = new WindowManager.LayoutParams();
    }

    public void release() {
        // hidePanel must run first: removeToggleButton clears panelVisible, after which hidePanel
        // would leave the panel window attached.
        hidePanel();
        removeToggleButton();
    }

    public void showButton() {
        addToggleButton();
    }

    /**
     * Completes a click on an icon: when the command succeeded the icon's selection flips, and in
     * every case the pending icon is cleared so a later result cannot flip it again.
     */
    public void resetSelectedIcon(boolean success) {
        if(selectedIcon != null && success) {
            selectedIcon.setSelected(!selectedIcon.isSelected());
        }
        selectedIcon = null;
    }

    /**
     * The same flag goes to both adapters' setControlsHidden while the auto icon receives its
     * inverse, so true disables the auto icon.
     */
    public void setControlsEnabled(boolean enabled) {
        presetAdapter.setControlsHidden(enabled);
        patternAdapter.setControlsHidden(enabled);
        autoIcon.setEnabled(!enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The wiper, lamp and auto icons send control 4, 5 or 6 with value 2 when already
            // selected and 1 otherwise, and only remember the icon; the visible state changes
            // later through resetSelectedIcon or updateIconState.
            case R.id.ptz_auto_iv: {
                selectedIcon = autoIcon;
                if(autoIcon.isSelected()) {
                    listener.onCommand(6, 2, 0);
                }
                else {
                    listener.onCommand(6, 1, 0);
                }
                break;
            }
            case R.id.ptz_lamp_iv: {
                selectedIcon = lampIcon;
                if(lampIcon.isSelected()) {
                    listener.onCommand(5, 2, 0);
                }
                else {
                    listener.onCommand(5, 1, 0);
                }
                break;
            }
            case R.id.ptz_wiper_iv: {
                selectedIcon = wiperIcon;
                if(wiperIcon.isSelected()) {
                    listener.onCommand(4, 2, 0);
                }
                else {
                    listener.onCommand(4, 1, 0);
                }
                break;
            }
            case R.id.ptz_panel_close_btn: {
                this.hidePanel();
                break;
            }
            // Each tab clears all three underline selections, marks its own and swaps the adapter
            // shown in the shared list.
            case R.id.tab_patrol: {
                this.clearTabSelection();
                this.patrolTabLine.setSelected(true);
                this.controlList.setAdapter(this.patrolAdapter);
                break;
            }
            case R.id.tab_pattern: {
                this.clearTabSelection();
                this.patternTabLine.setSelected(true);
                this.controlList.setAdapter(this.patternAdapter);
                break;
            }
            case R.id.tab_preset: {
                this.clearTabSelection();
                this.presetTabLine.setSelected(true);
                this.controlList.setAdapter(this.presetAdapter);
                break;
            }
        }
    }

    /**
     * Mirrors a reported command onto the icons: controls 1 to 3 and 7 to 10 clear the auto icon,
     * while 4, 5 and 6 select the wiper, lamp or auto icon only when value is 1; example: (5, 2)
     * deselects the lamp, and any other control changes nothing.
     */
    public void updateIconState(int command, int value) {
        switch(command) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10: {
                this.autoIcon.setSelected(false);
                break;
            }
            case 4: {
                if(value == 1) {
                    this.wiperIcon.setSelected(true);
                }
                else {
                    this.wiperIcon.setSelected(false);
                }
                break;
            }
            case 5: {
                if(value == 1) {
                    this.lampIcon.setSelected(true);
                }
                else {
                    this.lampIcon.setSelected(false);
                }
                break;
            }
            case 6: {
                if(value == 1) {
                    this.autoIcon.setSelected(true);
                }
                else {
                    this.autoIcon.setSelected(false);
                }
                break;
            }
        }
    }

    /**
     * Must be set before the user touches any key, icon or list row, because every handler calls
     * it without a null check.
     */
    public void setListener(PtzCommandListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while the panel is not attached.
     */
    public void hidePanel() {
        if (panelVisible) {
            windowManager.removeViewImmediate(this.panelView);
            panelVisible = false;
        }
    }

    /**
     * Receives every command as (control, value, index), where index is the list row position for
     * controls 1 to 3 and 0 for all others.
     */
    public interface PtzCommandListener {
        void onCommand(int control, int value, int index);
    }
}
