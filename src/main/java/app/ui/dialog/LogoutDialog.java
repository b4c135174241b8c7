/*
 * Asks the user to confirm logging out: the logout button calls the LogoutListener and cancel just
 * closes the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;

public class LogoutDialog extends BaseDialog implements View.OnClickListener {

    private LogoutListener listener;

    public LogoutDialog(Activity activity) {
        showDialog(activity, R.layout.dlg_logout_ivms);

        // The window type is switched to the toast type only when showDialog produced a dialog.
        if (dialog != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }

    @Override
    protected void initDialogViews() {

    }

    @Override
    protected void initDialogData() {

    }

    @Override
    protected void initDialogListeners() {
        findView(R.id.dlg_logout).setOnClickListener(this);
        findView(R.id.dlg_cancel).setOnClickListener(this);
    }

    public void setListener(LogoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_cancel:
                dismissDialog();
                break;
            case R.id.dlg_logout:
                // The dialog is not dismissed here, and the listener must already be set because
                // it is called without a null check.
                listener.onLogout();
                break;
        }
    }

    public interface LogoutListener {
        void onLogout();
    }

}
