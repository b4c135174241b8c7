/*
 * Asks for a folder name and passes the trimmed, validated name to a FolderNameListener. All
 * clicks go through one onClick that switches on the view id: the background hides the keyboard,
 * cancel dismisses, and confirm validates before handing the name on.
 */
package app.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.setup.security.InputValidator;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class NewFolderDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout dlgBg;
    private EditText folderNameEdit;
    private TextView confirmBtn;
    private TextView cancelBtn;
    private FolderNameListener listener;

    public interface FolderNameListener {
        void onNameConfirmed(String folderName);
    }

    public NewFolderDialog(Activity activity) {
        showDialog(activity, R.layout.dlg_new_folder);
    }

    @Override
    protected void initDialogViews() {
    }

    @Override
    protected void initDialogData() {
        dlgBg = findView(R.id.dlg_bg);
        folderNameEdit = findView(R.id.dlg_folder_name);
        confirmBtn = findView(R.id.dlg_confirm);
        cancelBtn = findView(R.id.dlg_cancel);
    }

    @Override
    protected void initDialogListeners() {
        dlgBg.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public void setListener(FolderNameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_bg:
                SoftInputUtils.hideKeyboardForDialog(dialog);
                break;
            case R.id.dlg_cancel:
                dismissDialog();
                break;
            case R.id.dlg_confirm:
                // Surrounding whitespace is trimmed first, so "  logs " becomes "logs" and a name
                // made only of spaces counts as empty.
                String name = folderNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showWarnResource(R.string.set_config_folder_name_empty);
                    return;
                }
                // A name containing any character InputValidator forbids in file names is refused
                // with a warning that combines the field label and the error text.
                if (InputValidator.containsFileNameForbiddenChar(name)) {
                    ToastUtils.showFormattedWarn(R.string.set_config_folder_name, R.string.err_invalid_file_chars);
                    return;
                }
                // listener has no null check, so setListener must be called before confirming. The
                // dialog stays open, leaving dismissal to the listener.
                listener.onNameConfirmed(name);
                break;
        }
    }
}
