/*
 * Settings screen: SetIndexFragment reports a section as a string resource id, and showSetFragment
 * puts the matching settings fragment into the set_content pane, skipping the swap when that
 * section is already shown. The launching intent's tag decides whether the back button returns to
 * the home screen or to login. Removing a USB disk is passed on as dispatcher event 4 with no
 * payload.
 */
package com.hikvision.keyboards.ui.settings;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.util.EventDispatcher;
import app.util.CallerLog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.home.HomeActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.settings.about.AboutFragment;
import com.hikvision.keyboards.ui.settings.ethernet.EthernetFragment;
import com.hikvision.keyboards.ui.settings.ftp.FtpSettingsFragment;
import com.hikvision.keyboards.ui.settings.general.OtherFragment;
import com.hikvision.keyboards.ui.settings.language.LanguageFragment;
import com.hikvision.keyboards.ui.settings.maintain.MaintainFragment;
import com.hikvision.keyboards.ui.settings.time.TimeSettingFragment;
import com.hikvision.keyboards.ui.settings.wifi.WifiSettingsFragment;

/**
 * 设置界面
 */
public class SetActivity extends BaseUsbActivity implements SetIndexFragment.OnIndexSelectedListener {

    /**
     * Taken once when the activity is constructed and used for every pane swap.
     */
    private FragmentManager fragmentManager = getFragmentManager();
    /**
     * Read in initData from home_login_set_tag, with a default of 1. A value of 100 sends the back
     * button to HomeActivity, and other values go back to login.
     */
    private int setTag;
    private ImageView backHomeBtn;

    @SuppressLint("NonConstantResourceId")
    private void showSetFragment(int index) {
        // Any fragment already in the pane must carry arguments, as they are read without a null
        // check. When its set_fragment_tag_key equals index, that section is already shown and
        // nothing is replaced.
        Fragment fragment = fragmentManager.findFragmentById(R.id.set_content);
        if (fragment != null) {
            int tag = fragment.getArguments().getInt("set_fragment_tag_key");
            if (tag == index) {
                return;
            }
        }

        // Index values are R.string ids of the section titles. Unmatched values, such as
        // R.string.set_ethernet or the 0 sent by SetIndexFragment.onAttach, show the Ethernet
        // page.
        switch (index) {
            case R.string.set_wlan:
                fragment = WifiSettingsFragment.newInstance();
                break;
            case R.string.set_lan:
                fragment = LanguageFragment.newInstance();
                break;
            case R.string.set_time:
                fragment = TimeSettingFragment.newInstance();
                break;
            case R.string.set_storage:
                fragment = FtpSettingsFragment.newInstance();
                break;
            case R.string.set_maintain:
                fragment = MaintainFragment.newInstance();
                break;
            case R.string.set_other:
                fragment = OtherFragment.newInstance();
                break;
            case R.string.set_about:
                fragment = AboutFragment.newInstance();
                break;
            default:
                fragment = EthernetFragment.newInstance();
                break;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            transaction.replace(R.id.set_content, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onIndexSelected(int index) {
        showSetFragment(index);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void initData() {
        // Without the extra the tag is 1, which the back button treats as a return to login.
        setTag = getIntent().getIntExtra("home_login_set_tag", 1);
        CallerLog.logInfoLocated("mSetTag --> " + setTag);
    }

    @Override
    protected void initViews() {
        backHomeBtn = findViewById(R.id.back_home_btn);
    }

    @Override
    protected void onUDiskRemoved() {
        EventDispatcher.getInstance().send(4, null);
    }

    @Override
    protected void initListeners() {
        backHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CallerLog.logInfoLocated("mBackHomeBtn onClick --> " + setTag);

                Intent intent;
                // Login is started with the tag in intent_tag. In both cases this activity
                // finishes, so it is not left behind the new screen.
                if (setTag == 100) {
                    intent = new Intent(SetActivity.this, HomeActivity.class);
                } else {
                    intent = new Intent(SetActivity.this, LoginActivity.class);
                    intent.putExtra("intent_tag", setTag);
                }

                startActivity(intent);
                finish();
            }
        });
    }
}
