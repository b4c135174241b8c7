/*
 * Takes a key typed twice, removes Chinese characters as they are typed, shows a strength image
 * for the first field, and on save passes the key to a KeyListener and dismisses the dialog.
 * initDialogData labels the dialog with the set_export_cfg_key string and finds the views that
 * initDialogListeners then wires. setListener must be called before save is tapped, because the
 * save handler calls the listener directly.
 */
package app.ui.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.widget.CustomEditTextWithDel;
import com.hikvision.keyboards.ui.widget.ToastUtils;
import app.setup.security.InputValidator;
import app.setup.security.InputValidator.PasswordStrength;
import app.setup.security.ValidationResult;
import app.util.AppUtil;
import app.util.SoftInputUtils;

public class SetKeyDialog extends BaseDialog{
    private KeyListener keyListener;
    private TextView activeText;
    private TextView activateBtn;
    private CustomEditTextWithDel pwdEdit, confirmPwdEdit;
    private LinearLayout pwdLevelView, dlgBg;
    private ImageView pwdLevelImg;

    public SetKeyDialog(Activity context) {
        this.activity = context;
        showDialog(context, R.layout.dlg_set_key);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (dialog != null) dialog.dismiss();
    }

    @Override
    protected void initDialogViews() {

    }

    @Override
    public void initDialogData() {
        dlgBg = findView(R.id.dlg_bg);
        pwdEdit = dialog.findViewById(R.id.user_pwd);
        confirmPwdEdit = dialog.findViewById(R.id.again_user_pwd);
        activateBtn = dialog.findViewById(R.id.activate_btn);
        pwdLevelView = dialog.findViewById(R.id.pwd_level_view);
        pwdLevelImg = dialog.findViewById(R.id.pwd_level_img);
        activeText = dialog.findViewById(R.id.active_text);
        // When the layout has no active_text view, the label is left unchanged.
        if (activeText != null) {
            activeText.setText(R.string.set_export_cfg_key);
        }
    }

    @Override
    public void initDialogListeners() {
        dlgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForDialog(dialog);
            }
        });
        findView(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                int textLength = input.length();
                if (textLength > 0) {
                    // Cuts each Chinese character where it stands. The delete
                    // re-enters this watcher until none is left.
                    for (int i = 0; i < textLength; i++) {
                        if (InputValidator.containsChinese(String.valueOf(input.charAt(i)))) {
                            // Returning after the delete means the strength image is set only on
                            // the re-entered pass, from the cleaned text.
                            editable.delete(i, i + 1); //删掉刚输入的汉字
                            return;
                        }
                    }
                }
                // 密码等级
                if (!TextUtils.isEmpty(input)) {
                    pwdLevelView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the level view's space when the field is empty, so the
                    // layout does not shift.
                    pwdLevelView.setVisibility(View.INVISIBLE);
                }
                // The live image rates the input against the fixed name "admin", while save uses
                // checkPasswordStrength, so the image and the save check come from different
                // checks.
                ValidationResult retValue = InputValidator.checkPasswordContainsUser(input, "admin");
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

        // The confirmation field only has Chinese characters removed; it has no strength image.
        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                int textLength = input.length();
                if (textLength > 0) {
                    for (int i = 0; i < textLength; i++) {
                        if (InputValidator.containsChinese(String.valueOf(input.charAt(i)))) {
                            editable.delete(i, i + 1); //删掉刚输入的汉字
                            return;
                        }
                    }
                }
            }
        });
        findView(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdEdit.getText().toString();
                String sure_pwd = confirmPwdEdit.getText().toString();
                // Checks in order: an empty key, an empty confirmation, then a mismatch; each
                // failure shows a warning and keeps the dialog open.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showWarnResource(R.string.pwd_err_null);
                    return;
                } else if (TextUtils.isEmpty(sure_pwd)) {
                    ToastUtils.showWarnResource(R.string.sure_pwd_err_null);
                    return;
                } else if (sure_pwd.equals(pwd) == false) {
                    ToastUtils.showWarnResource(R.string.err_user_psw_mismatch);
                    return;
                }

                // 密码等级检查
                ValidationResult retValue = InputValidator.checkPasswordStrength(sure_pwd);
                // Only PW_ERR and PW_RISK block the save, so a weak key is accepted.
                if (retValue.getStrength() == PasswordStrength.PW_ERR || retValue.getStrength() == PasswordStrength.PW_RISK) {
                    ToastUtils.showStyledText(AppUtil.getPasswordRiskMessage(retValue),
                            18, 3);
                    return;
                }

                // The dialog is dismissed only after the listener has received the key.
                keyListener.onKeySet(pwd);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showDialogWindow() {
        super.showDialogWindow();
    }

    public void setListener(KeyListener listener) {
        this.keyListener = listener;
    }

    public interface KeyListener {
        void onKeySet(String key);
    }
}
