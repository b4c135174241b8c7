/*
 * Changes a password in a dialog with old, new and confirm fields and a strength indicator. A
 * watcher on the new-password field rates the text with InputValidator against the displayed user
 * name and swaps the indicator image. The save button runs its checks in a fixed order and stops
 * at the first failure with a toast. Only when all checks pass does it show a loading indicator
 * and call the presenter. Whether the old-password row is shown, and therefore checked, is decided
 * in showDialogWindow from the presenter's isDeleteMode.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.setup.security.InputValidator;
import app.setup.security.InputValidator.PasswordStrength;
import app.setup.security.ValidationResult;
import app.util.AppUtil;
import app.util.EditTextUtils;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.user.UserPresenter;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class ModifyPasswordDialog extends BaseDialog {
    private Context context;
    private LinearLayout dlgBg; // 点击背景收起键盘
    private TextView userNameText;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private LinearLayout oldPasswordLayout;
    private LinearLayout saveBtn;
    private LinearLayout cancelBtn;
    private LinearLayout pwdLevelView;
    private ImageView pwdLevelImg;
    private UserPresenter userManager;


    public ModifyPasswordDialog(Activity activity, UserPresenter userManager) {
        context = activity;
        this.userManager = userManager;
        this.showDialog(activity, R.layout.dlg_modify_password);
    }

    @Override
    protected void initDialogViews() {
    }

    @Override
    public void initDialogData() {
        dlgBg = findView(R.id.dlg_bg);
        userNameText = findView(R.id.user_name_text);
        oldPasswordEdit = findView(R.id.old_password_edit);
        newPasswordEdit = findView(R.id.new_password_edit);
        confirmPasswordEdit = findView(R.id.confirm_password_edit);
        oldPasswordLayout = findView(R.id.old_password_layout);
        saveBtn = findView(R.id.save_btn);
        cancelBtn = findView(R.id.cancel_btn);
        pwdLevelView = findView(R.id.pwd_level_view);
        pwdLevelImg = findView(R.id.pwd_level_img);

        EditTextUtils.disableAutofill(oldPasswordEdit);
        EditTextUtils.disableAutofill(newPasswordEdit);
        EditTextUtils.disableAutofill(confirmPasswordEdit);
    }

    @Override
    public void initDialogListeners() {
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The rating uses whatever user name is currently displayed, so setUserName should
                // be called before the user types.
                String userName = userNameText.getText().toString();
                String pwd = s.toString();
                pwdLevelView.setVisibility(TextUtils.isEmpty(pwd) ? View.GONE : View.VISIBLE);
                ValidationResult rs = InputValidator.checkPasswordContainsUser(pwd, userName);
                // PW_WEAK, PW_MID and PW_STRONG each get their own image. Any other strength, such
                // as PW_ERR or PW_RISK, falls back to the neutral pwd_level image.
                switch (rs.getStrength()) {
                    case PW_WEAK:
                        pwdLevelImg.setBackgroundResource(R.drawable.pwd_level_weak);
                        break;
                    case PW_MID:
                        pwdLevelImg.setBackgroundResource(R.drawable.pwd_level_middle);
                        break;
                    case PW_STRONG:
                        pwdLevelImg.setBackgroundResource(R.drawable.pwd_level_strong);
                        break;
                    default:
                        pwdLevelImg.setBackgroundResource(R.drawable.pwd_level);
                        break;
                }
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old password is required and checked only when its row is visible.
                // showDialogWindow hides that row whenever isDeleteMode is false, and saving then
                // skips straight to the new-password checks.
                if (oldPasswordLayout.getVisibility() == View.VISIBLE) {
                    String oldPassword = oldPasswordEdit.getText().toString();
                    if (TextUtils.isEmpty(oldPassword)) {
                        ToastUtils.showWarnResource(R.string.old_pwd_err_null);
                        return;
                    }
                    // 验证旧密码
                    boolean isMatch = userManager.isNameUsed(oldPassword);
                    // A false result from the presenter's isNameUsed on the old password stops the
                    // save with the old_pwd_err toast.
                    if (!isMatch) {
                        ToastUtils.showFailResource(R.string.old_pwd_err);
                        return;
                    }
                }

                String userName = userNameText.getText().toString();
                String newPassword = newPasswordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                // Checks run in order: new empty, confirm empty, then mismatch. For example, new
                // "abc" with an empty confirm field shows sure_pwd_err_null before any comparison
                // is made.
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showWarnResource(R.string.new_pwd_err_null);
                    return;
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils.showWarnResource(R.string.sure_pwd_err_null);
                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    ToastUtils.showWarnResource(R.string.err_user_psw_mismatch);
                    return;
                }

                ValidationResult rs = InputValidator.checkPasswordContainsUser(newPassword, userName);
                // Only PW_ERR and PW_RISK block the save, so a weak password is accepted. The
                // toast text is built from the validation result by AppUtil.
                if (rs.getStrength() == PasswordStrength.PW_ERR || rs.getStrength() == PasswordStrength.PW_RISK) {
                    String message = AppUtil.getPasswordRiskMessage(rs);
                    ToastUtils.showStyledText(message, 18, 3);
                    return;
                }

                LoadingManager.showWithTimeout((Activity) context);
                // confirmPassword equals newPassword here because of the earlier equality check.
                // The dialog is not dismissed at this point.
                userManager.editUserName(confirmPassword);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dlgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForDialog(dialog);
            }
        });
    }

    @Override
    public void showDialogWindow() {
        super.showDialogWindow();
        // Visibility is re-decided on every showDialogWindow call from the presenter's current
        // isDeleteMode, after the base class has shown the window.
        oldPasswordLayout.setVisibility(userManager.isDeleteMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the name used by both the live strength rating and the save-time validation. It needs
     * userNameText to have been found already.
     */
    public void setUserName(String userName) {
        userNameText.setText(userName);
    }
}
