/*
 * Collects a new user's name, password and password confirmation and, once local checks pass,
 * opens a device list dialog and hands the user to the UserPresenter. initDialogData looks up the
 * views that initDialogListeners then dereferences, so the views must be found before the
 * listeners are wired. Text watchers remove Chinese characters from the name and password as they
 * are typed, and the password watcher also updates a strength image. onClick runs the add checks
 * in a fixed order and stops at the first failure with a warning toast.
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

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.user.UserPresenter;
import com.hikvision.keyboards.ui.widget.ToastUtils;
import app.setup.security.InputValidator;
import app.setup.security.InputValidator.PasswordStrength;
import app.setup.security.ValidationResult;
import app.util.AppUtil;
import app.util.EditTextUtils;
import app.util.SoftInputUtils;

public class AddUserDialog extends BaseDialog implements View.OnClickListener{
    private Context context;

    private EditText userNameEdit;
    private EditText passwordEdit;
    private LinearLayout pwdLevelView;
    private ImageView pwdLevelImg;
    private EditText confirmPwdEdit;

    private LinearLayout dlgBg;
    private LinearLayout addDeviceBtn;
    private LinearLayout cancelBtn;
    /**
     * Holds the DeviceListDialog created by a successful add; the same instance is attached to the
     * presenter.
     */
    private DeviceListDialog addTask;


    /**
     * Presenter used both to test whether a name is taken and to submit the new user.
     */
    private UserPresenter userManager;

    public AddUserDialog(Activity context, UserPresenter userManager) {
        // Kept so that onClick can build the DeviceListDialog with the same context.
        this.context = context;
        this.userManager = userManager;
        showDialog(context, R.layout.dlg_add_user);
    }

    @Override
    protected void initDialogViews() {
    }

    @Override
    public void initDialogData() {
        dlgBg = findView(R.id.dlg_bg);
        userNameEdit = findView(R.id.user_name_edit);
        passwordEdit = findView(R.id.password_edit);
        pwdLevelView = findView(R.id.pwd_level_view);
        confirmPwdEdit = findView(R.id.confirm_pwd_edit);
        addDeviceBtn = findView(R.id.add_device_btn);
        cancelBtn = findView(R.id.cancel_btn);
        pwdLevelImg = findView(R.id.pwd_level_img);
    }

    @Override
    public void initDialogListeners() {
        addDeviceBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        dlgBg.setOnClickListener(this);

        EditTextUtils.applyInputFilter(userNameEdit);
        EditTextUtils.applyInputFilter(passwordEdit);
        EditTextUtils.applyInputFilter(confirmPwdEdit);

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString().trim();
                int textLength = input.length();
                if (textLength > 0) {
                    // The index is taken from the untrimmed text, so it matches positions in the
                    // Editable even when there are leading spaces; the trimmed copy only decides
                    // whether to search.
                    int lastPos = chineseIndex(editable.toString());
                    // If any Chinese character appears, the first one is cut. Editing
                    // the Editable re-enters this watcher, so cutting repeats until no Chinese
                    // character is left.
                    if (InputValidator.containsChinese(input) && lastPos >= 0) {
                        // Deleting the code point's char count removes both halves of a surrogate
                        // pair, so no half character is left behind.
                        editable.delete(lastPos, lastPos + Character.charCount(Character.codePointAt(editable, lastPos))); //删掉刚输入的汉字
                    }
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String name = userNameEdit.getText().toString().trim();
                String input = editable.toString().trim();
                int textLength = input.length();
                if (textLength > 0) {
                    // Returning after the delete lets the re-entered watcher update the strength
                    // image from the cleaned text instead of from this stale copy.
                    int lastPos = chineseIndex(editable.toString());
                    if (InputValidator.containsChinese(input) && lastPos >= 0) {
                        editable.delete(lastPos, lastPos + Character.charCount(Character.codePointAt(editable, lastPos))); //删掉刚输入的汉字
                        return;
                    }
                }
                // 密码等级
                if (!TextUtils.isEmpty(input)) {
                    // An empty password hides the level view, but the strength is still computed
                    // and the image still set below.
                    pwdLevelView.setVisibility(View.VISIBLE);
                } else {
                    pwdLevelView.setVisibility(View.GONE);
                }
                ValidationResult retValue = InputValidator.checkPasswordStrength(input);
                // The plain image is the fallback: PW_ERR, PW_RISK and any value not listed keep
                // it, while only PW_WEAK, PW_MID and PW_STRONG pick their own image.
                int imgResource = R.drawable.pwd_level;
                switch (retValue.getStrength()) {
                    case PW_ERR:
                        break;
                    case PW_MID: //中
                        imgResource = R.drawable.pwd_level_middle;
                        break;
                    case PW_STRONG: //强
                        imgResource = R.drawable.pwd_level_strong;
                        break;
                    case PW_RISK: //含有风险字符
                        break;
                    case PW_WEAK: //弱
                        imgResource = R.drawable.pwd_level_weak;
                        break;
                }
                pwdLevelImg.setBackgroundResource(imgResource);

            }
        });

        EditTextUtils.applyInputFilter(userNameEdit);
        EditTextUtils.applyInputFilter(passwordEdit);
        EditTextUtils.applyInputFilter(confirmPwdEdit);
    }

    /**
     * Walks the text one code point at a time, tests each code point on its own, and returns the
     * UTF-16 index of the first Chinese one, or -1 when there is none or the text is empty.
     * Example: for "ab中c" the loop tests "a" at 0 and "b" at 1, then matches at 2 and returns 2.
     */
    private static int chineseIndex(String text) {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (InputValidator.containsChinese(text.substring(i, text.offsetByCodePoints(i, 1)))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void showDialogWindow() {
        super.showDialogWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismissDialog();
                break;

            case R.id.add_device_btn:
                // When AppUtil.isRapidClick reports true, the tap is dropped before any check or
                // toast runs.
                if (AppUtil.isRapidClick()) return;
                String user = userNameEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                String sure_pwd = confirmPwdEdit.getText().toString();
                // A name made only of spaces gets its own message here. The chain below then
                // reports, in this order, an empty name, password or confirmation, a taken name,
                // or a mismatch; the first failure wins.
                if (TextUtils.isEmpty(user.trim())) {
                    ToastUtils.showWarnResource(R.string.user_name_err_only_space);
                    break;
                }

                if (TextUtils.isEmpty(user)) {
                    ToastUtils.showWarnResource(R.string.user_name_err_null);
                    break;
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showWarnResource(R.string.set_pwd_err_null);
                    break;
                } else if (TextUtils.isEmpty(sure_pwd)) {
                    ToastUtils.showWarnResource(R.string.sure_pwd_err_null);
                    break;
                } else if (userManager.validateName(user)) {
                    ToastUtils.showWarnResource(R.string.user_name_exist);
                    break;
                } else if (pwd.equals(sure_pwd) == false) {
                    ToastUtils.showWarnResource(R.string.err_user_psw_mismatch);
                    break;
                }

                // 密码等级检查
                ValidationResult retValue = InputValidator.checkPasswordContainsUser(pwd, user);
                if (retValue.getStrength() == PasswordStrength.PW_ERR ||
                        retValue.getStrength() == PasswordStrength.PW_RISK) {
                    ToastUtils.showStyledText(AppUtil.getPasswordRiskMessage(retValue),
                            18, 3);
                    break;
                }

                // The device list dialog is shown and attached to the presenter before updateUser
                // is called, so the presenter already holds it when the update starts; at this
                // point sure_pwd equals pwd.
                addTask = new DeviceListDialog(context, userManager, 0);
                addTask.show();
                userManager.attachDialog(addTask);
                userManager.updateUser(user, sure_pwd);
                break;

            case R.id.dlg_bg:
                // Tapping the dialog background only hides the soft keyboard.
                SoftInputUtils.hideKeyboardForDialog(dialog);
                break;
        }
    }
}
