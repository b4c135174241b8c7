/*
 * Shows a save and cancel dialog and reports save through a ConfirmListener. Cancel dismisses it,
 * a background tap hides the keyboard, and save leaves the dialog open for the listener to handle.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import app.util.SoftInputUtils;

public class DownConfirmDialog extends BaseDialog implements View.OnClickListener{
    private ConfirmListener listener;

    public DownConfirmDialog(Activity context) {
        showDialog(context, R.layout.dlg_down_confirm);
    }

    @Override
    protected void initDialogViews() {
    }

    @Override
    public void initDialogData() {
    }

    @Override
    public void initDialogListeners() {
        findView(R.id.dlg_bg).setOnClickListener(this);
        findView(R.id.save_btn).setOnClickListener(this);
        findView(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void showDialogWindow() {
        if (dialog == null) return;
        super.showDialogWindow();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_bg: // 键盘消失方法
                SoftInputUtils.hideKeyboardForDialog(dialog);
                break;

            case R.id.cancel_btn:
                dismissDialog();
                break;

            case R.id.save_btn:
                // The dialog is not dismissed here, and the listener has to be set before save is
                // tapped.
                listener.onConfirm();
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
