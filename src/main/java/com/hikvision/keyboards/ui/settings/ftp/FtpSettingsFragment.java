/*
 * Shows and edits the FTP storage settings: a switch turns FTP on or off, and four text fields
 * hold the address, path, user name and password. onCreateView inflates the layout, creates the
 * presenter, binds the views and then attaches the listeners, in that order, because the listeners
 * use both the views and the presenter. onStart asks the presenter to load the stored record,
 * which comes back through showFtpParams. The switch changes visibility at once and asks the
 * presenter to store the new state, while the OK button passes trimmed input to the presenter for
 * validation and saving.
 */
package com.hikvision.keyboards.ui.settings.ftp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.model.FtpInfo;
import app.util.ScreenUtils;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.widget.CustomEditTextWithDel;

public class FtpSettingsFragment extends Fragment implements FtpSettingsView {

    private LinearLayout ftpParamFrame;
    private CustomEditTextWithDel addrEdit;
    private CustomEditTextWithDel pathEdit;
    private CustomEditTextWithDel userNameEdit;
    private CustomEditTextWithDel pswEdit;
    private LinearLayout okLayout;
    private TextView openFtpHint;
    private Switch ftpSwitch;
    private FtpSettingsPresenter presenter;

    public static FtpSettingsFragment newInstance() {
        FtpSettingsFragment fragment = new FtpSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("set_fragment_tag_key", R.string.set_storage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showFtpParams(FtpInfo info) {
        // Returns early on a null record or on any null field, leaving the screen as it was; this
        // is also what happens when setFtpEnabled finds no stored record.
        if (info == null) {
            return;
        }
        String rtspIp = info.getAddress();
        String rtspPath = info.getPath();
        String userName = info.getUserName();
        String password = info.getPassword();
        if (null == rtspIp || null == rtspPath || null == userName || null == password) {
            return;
        }

        // A field stored as a single space is not written into its edit box, so that box keeps
        // whatever it already holds.
        if (!rtspIp.equals(" ")) {
            addrEdit.setText(rtspIp);
        }
        if (!rtspPath.equals(" ")) {
            pathEdit.setText(rtspPath);
        }
        if (!userName.equals(" ")) {
            userNameEdit.setText(userName);
        }
        if (!password.equals(" ")) {
            pswEdit.setText(password);
        }
        // openFlag 0 means FTP is on; the presenter writes 0 to enable it and -1 to disable it.
        if (info.getOpenFlag() == 0) {
            // setChecked fires the switch listener whenever it changes the state, and that
            // listener calls setFtpEnabled with the same value.
            ftpSwitch.setChecked(true);
            ftpParamFrame.setVisibility(View.VISIBLE);
            openFtpHint.setVisibility(View.GONE);
        } else {
            ftpSwitch.setChecked(false);
            ftpParamFrame.setVisibility(View.GONE);
            openFtpHint.setVisibility(View.VISIBLE);
        }
    }

    private void adjustTopMargin(View frame) {
        // Example: for a screen height of 1080 the base is 920, and the top margin becomes
        // (int)(920 * 0.15) = 138.
        int headH = ScreenUtils.getScreenHeight() - 160;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)frame.getLayoutParams();
        lp.topMargin = (int)(headH * 0.15);
        frame.setLayoutParams(lp);
    }


    void bindViews(View view) {
        ftpSwitch = view.findViewById(R.id.set_ftp_switch);
        openFtpHint = view.findViewById(R.id.open_ftp_hint);
        ftpParamFrame = view.findViewById(R.id.set_ftp_param_frame);
        addrEdit = view.findViewById(R.id.set_ftp_addr_edit);
        pathEdit = view.findViewById(R.id.set_ftp_path_edit);
        userNameEdit = view.findViewById(R.id.set_ftp_user_name_edit);
        pswEdit = view.findViewById(R.id.set_ftp_psw_edit);
        okLayout = view.findViewById(R.id.set_ftp_param_ok);
        adjustTopMargin(view.findViewById(R.id.Linear1));
    }

    void setListeners() {
        ftpSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Visibility follows the switch at once, without waiting for the background write;
                // the view is refreshed later from the record that was stored.
                ftpParamFrame.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                openFtpHint.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                presenter.setFtpEnabled(isChecked);
                SoftInputUtils.hideKeyboardForActivity(getActivity());
            }
        });

        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addrStr = addrEdit.getText().toString().trim();
                String pathStr = pathEdit.getText().toString().trim();
                String userNameStr = userNameEdit.getText().toString().trim();
                String pswStr = pswEdit.getText().toString().trim();
                // On failure the presenter has already shown a toast that names the problem, so
                // nothing more is done here.
                boolean isValidate = presenter.validateFtpParams(addrStr, pathStr, userNameStr, pswStr);

                if (isValidate) {
                    // User 1 is the one the presenter reads back with getFtpInfo(1).
                    FtpInfo info = new FtpInfo(1, addrStr, pathStr, userNameStr, pswStr, 0);
                    // Passing openFlag 0 means that saving also stores FTP as enabled.
                    presenter.saveFtpParams(info);
                }
            }
        });

        ftpParamFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForActivity(getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_set_storage, container,false);
        presenter = new FtpSettingsPresenterImpl(this);
        bindViews(root);
        setListeners();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

}
