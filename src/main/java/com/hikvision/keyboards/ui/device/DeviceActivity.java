/*
 * Device-management screen that swaps its content area between the device list, channel and group
 * fragments as the left index reports a selection. It also mirrors the drawer state on the menu
 * button. It hides the soft keyboard on fragment switches, menu taps and every finger lift. It
 * relays U disk removal as event 4, which ChannelFragment listens for while resumed so it can
 * close its file dialogs.
 */
package com.hikvision.keyboards.ui.device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.util.EventDispatcher;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseKeyBoardActivity;
import com.hikvision.keyboards.ui.device.channel.ChannelFragment;
import com.hikvision.keyboards.ui.device.devicelist.DeviceFragment;
import com.hikvision.keyboards.ui.device.group.GroupFragment;

public class DeviceActivity extends BaseKeyBoardActivity
        implements DeviceIndexFragment.IndexSelectListener, BaseKeyBoardActivity.DrawerStateListener {
    private ImageView menuButton;
    private FragmentManager fragmentManager;

    public DeviceActivity() {
        // Fetched once here and reused by every showFragment call.
        fragmentManager = getFragmentManager();
    }

    private void showFragment(int index) {
        SoftInputUtils.hideKeyboardForActivity(this);
        Fragment fragment = fragmentManager.findFragmentById(R.id.device_content);
        // Skips the replace when the fragment on screen already carries this index under
        // "device_fragment_tag_key"; ChannelFragment.newInstance stores 1 there, matching index 1.
        if (fragment != null && fragment.getArguments().getInt("device_fragment_tag_key") == index) {
            return;
        }
        // Index 0 and any unknown index both fall back to the device list.
        if (index == 0) {
            fragment = DeviceFragment.newInstance();
        } else if (index == 1) {
            fragment = ChannelFragment.newInstance();
        } else if (index == 2) {
            fragment = GroupFragment.newInstance();
        } else {
            fragment = DeviceFragment.newInstance();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            transaction.replace(R.id.device_content, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onIndexSelected(int index) {
        showFragment(index);
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_device, null);
    }

    @Override
    public void onMenuClosed() {
        menuButton.setSelected(false);
    }

    @Override
    public void onMenuOpened() {
        menuButton.setSelected(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on each finger lift anywhere in the window, then dispatches the event
        // as usual.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            SoftInputUtils.hideKeyboardForActivity(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initViews() {
        super.initViews();
        menuButton = findViewById(R.id.menu_btn);
    }

    @Override
    protected void onUDiskRemoved() {
        // Sends event 4 with no payload; ChannelFragment's uDiskObserver dismisses its disk,
        // import and export dialogs on it.
        EventDispatcher.getInstance().send(4, null);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Relies on initViews having already set menuButton; registering here makes onMenuOpened
        // and onMenuClosed toggle its selected state.
        setDrawerStateListener(this);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForActivity(DeviceActivity.this);
                openDrawer();
            }
        });
    }
}
