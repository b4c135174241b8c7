/*
 * Collects a user name and password and passes them to the DeviceView's addSadpDevice, after a
 * loading indicator with a timeout is shown. The constructor stores the context and view, then
 * calls showDialog with the dlg_auto_add_dev layout. initDialogData looks up the views that
 * initDialogListeners then wires, so the lookups must come first. A text watcher strips Chinese
 * characters from the user name as they are typed. Tapping the background hides the keyboard, and
 * cancel dismisses the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.setup.security.InputValidator;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.device.devicelist.DeviceView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class AutoAddDeviceDialog extends BaseDialog {
    private Context context;
    private DeviceView deviceManager;
    private LinearLayout dlgBg; // 点击背景收起键盘
    private EditText userNameEdit;
    private EditText passwordEdit;
    private LinearLayout addDeviceBtn;
    private LinearLayout cancelBtn;

    /**
     * The context is cast to Activity here for showDialog and again for the loading indicator, so
     * a context that is not an Activity throws ClassCastException at construction.
     */
    public AutoAddDeviceDialog(Context context, DeviceView deviceManager) {
        this.context = context;
        this.deviceManager = deviceManager;
        this.showDialog((Activity) context, R.layout.dlg_auto_add_dev);
    }

    @Override
    protected void initDialogViews() {
    }

    @Override
    public void initDialogData() {
        // Fills every field that initDialogListeners dereferences, so this lookup has to run
        // before the listeners are wired.
        dlgBg = findView(R.id.dlg_bg);
        userNameEdit = findView(R.id.user_name_edit);
        passwordEdit = findView(R.id.password_edit);
        addDeviceBtn = findView(R.id.add_device_btn);
        cancelBtn = findView(R.id.cancel_btn);
    }

    @Override
    public void initDialogListeners() {
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes the last Chinese character whenever the text contains Chinese. The
                // delete fires this watcher again, so removal repeats until containsChinese is false.
                CharSequence result = s.toString();
                if (result.length() > 0 && InputValidator.containsChinese(result.toString())) {
                    for (int i = s.length() - 1; i >= 0; i--) {
                        if (InputValidator.containsChinese(String.valueOf(s.charAt(i)))) {
                            s.delete(i, i + 1);
                            return;
                        }
                    }
                }
            }
        });
        addDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userNameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // The user name is checked before the password, so with both empty only the
                // user-name warning appears. Whitespace-only input is not empty to
                // TextUtils.isEmpty and passes.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showWarnResource(R.string.user_name_err_null);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showWarnResource(R.string.pwd_err_null);
                    return;
                }
                // The dialog stays open after the request starts, and nothing here hides the
                // loading indicator; that is left to its timeout or to other code.
                LoadingManager.showWithTimeout((Activity) context);
                deviceManager.addSadpDevice(userName, password);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dlgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dialog background only hides the soft keyboard; the dialog stays
                // open.
                SoftInputUtils.hideKeyboardForDialog(dialog);
            }
        });
    }

    @Override
    public void showDialogWindow() {
        super.showDialogWindow();
    }
}
