/*
 * Edits NTP settings: an address field and a list of repeat periods, both prefilled from saved
 * preferences. initDialogData creates the adapter and finds the views that initDialogViews then
 * fills, so it must run first. Saving validates the address, shows a loading indicator, and starts
 * NtpTimeSync with the chosen period and the listener, then dismisses the dialog.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.SpinnerValueAdapter;
import app.setup.security.InputValidator;
import app.util.NtpTimeSync;
import app.util.PrefsUtils;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.ModeConstants;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.widget.CustomEditTextWithDel;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.Arrays;

public class NtpSetDialog extends BaseDialog implements View.OnClickListener {
    private ListView listView;
    SpinnerValueAdapter adapter;
    private CustomEditTextWithDel ipEdit;
    private ActionListener listener;

    public NtpSetDialog(Activity activity) {
        showDialog(activity, R.layout.dlg_ntp_set);
    }

    @Override protected void initDialogViews() {
        ipEdit.setText(PrefsUtils.getString("npt_ip_set_key"));
        // Moves the cursor to the end of the restored address so that typing appends to it.
        ipEdit.setSelection(ipEdit.getText().length());
        adapter.setItems(Arrays.asList(
                activity.getResources().getStringArray(R.array.ntp_time_repeat)));

        // With no saved period, ModeConstants.currentState is preselected.
        final int delay = PrefsUtils.getIntOr("npt_during_set_key",
                ModeConstants.currentState);
        adapter.setSelectedValue(delay);
    }

    @Override public void initDialogData() {
        listView = findView(R.id.dlg_list);
        ipEdit = findView(R.id.ip_edit);

        adapter = new SpinnerValueAdapter(activity, R.layout.item_set_spinner_list);
        listView.setAdapter(adapter);
    }

    @Override public void initDialogListeners() {
        findView(R.id.dlg_bg).setOnClickListener(this);
        findView(R.id.save_btn).setOnClickListener(this);
        findView(R.id.cancel_btn).setOnClickListener(this);

        // 监听列表选择
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row position becomes the selected value, which save later reads back
                // as the delay passed to startSync.
                adapter.setSelectedValue(i);
            }
        });
    }

    @Override
    public void showDialogWindow() {
        // Returns early when the dialog was never created instead of calling the base method.
        if(null == dialog) {
            return;
        }
        super.showDialogWindow();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.save_btn) {
            String address = ipEdit.getText().toString();
            // An invalid address shows err_device_address and returns before dismissDialog, so the
            // dialog stays open for correction.
            if (!InputValidator.isValidIpAddress(address, false, false)) {
                ToastUtils.showWarnResource(R.string.err_device_address);
                return;
            }
            final int delay = adapter.getSelectedValue();
            LoadingManager.showWithTimeout(activity);
            // After startSync, the branch falls through to the shared dismissDialog below and
            // closes the dialog; the loading indicator is not hidden here.
            NtpTimeSync.getInstance().startSync(true, ipEdit.getText().toString(),
                    delay, listener);
        } else if (i == R.id.dlg_bg) {
            SoftInputUtils.hideKeyboardForDialog(dialog);
            return;
        } else if (i != R.id.cancel_btn) {
            return;
        }
        dismissDialog();
    }

    public interface ActionListener {
        void onAction();
    }
}
