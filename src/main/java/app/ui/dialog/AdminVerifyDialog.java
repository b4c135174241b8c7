/*
 * Asks for a password in a modal dialog and passes non-empty text to a PasswordListener before
 * closing. showDialogWindow clears the input and the error line each time the dialog opens. A tap
 * on the background only hides the soft keyboard, and cancel closes the dialog without calling the
 * listener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.widget.CustomEditTextWithDel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class AdminVerifyDialog extends BaseDialog implements View.OnClickListener {

    private CustomEditTextWithDel passwordEdit;

    private TextView titleText;
    private TextView errorText;

    /**
     * Must be set through setListener before save is pressed, because confirm calls it without a
     * null check.
     */
    private PasswordListener listener;

    public AdminVerifyDialog(Activity activity) {
        showDialog(activity, R.layout.dlg_admin_verify);
    }

    /**
     * Empty input shows a warning toast and leaves the dialog open. Otherwise the listener gets
     * the text first and the dialog is dismissed afterwards, so the listener runs while the dialog
     * is still showing.
     */
    private void confirm() {
        String username = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(username)) {
            ToastUtils.showWarnResource(R.string.input_activate_pwd);
            return;
        }

        listener.onPasswordEntered(username);
        dismissDialog();
    }

    @Override
    protected void initDialogViews() {
    }

    @Override
    public void initDialogData() {
        passwordEdit = findView(R.id.psw_edit);

        errorText = findView(R.id.pwd_err);

        titleText = findView(R.id.title_text);

        titleText.setText(R.string.set_import_cfg_key);
    }

    @Override
    public void initDialogListeners() {
        findView(R.id.dlg_bg).setOnClickListener(this);
        findView(R.id.save_btn).setOnClickListener(this);
        findView(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void showDialogWindow() {
        // With no dialog there is nothing to show, so the reset below runs only when a dialog
        // exists.
        if (dialog == null) {
            return;
        }
        // Clearing here rather than in initDialogData makes an instance that is shown again start
        // blank.
        passwordEdit.setText("");
        errorText.setText("");
        super.showDialogWindow();
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_bg:
                SoftInputUtils.hideKeyboardForDialog(dialog);
                break;
            case R.id.save_btn:
                confirm();
                break;
            case R.id.cancel_btn:
                dismissDialog();
                break;
        }
    }

    public interface PasswordListener {
        void onPasswordEntered(String password);
    }

}
