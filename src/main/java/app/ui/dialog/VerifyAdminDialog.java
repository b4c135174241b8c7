/*
 * Asks for the administrator password, checks it against the stored user records and counts failed
 * attempts, locking the admin after the seventh failure within the time window. State is shared
 * through AppState: a failure count stored under the key "verifyAdmin", a lock start time, and
 * lock flags. showDialogWindow() refuses to open while the admin is locked and reports the
 * remaining time instead. Otherwise the save button runs verifyPassword(), which ends either in
 * the success listener or, on lockout, in the cancel listener and a move to LoginActivity. The
 * admin name is the localized string read in the constructor, so stored records are matched
 * against it.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.crypto.Sha256Hasher;
import app.model.UserRecord;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.PrefsUtils;
import app.util.SoftInputUtils;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.home.HomeActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.widget.CustomEditTextWithDel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

/***********************************************************************
 * 管理员验证框
 */
public class VerifyAdminDialog extends BaseDialog implements View.OnClickListener {

    private TextView errorText;
    /**
     * Called without a null check after a correct password, so it must be set before the user can
     * press save.
     */
    private OnSuccessListener successListener;
    /**
     * Optional. It is invoked on cancel, on lockout, and when showing is refused because the admin
     * is locked.
     */
    private OnCancelListener cancelListener;
    private CustomEditTextWithDel passwordEdit;
    private Activity hostActivity;
    private String adminName;

    public VerifyAdminDialog(Activity activity) {
        showDialog(activity, R.layout.dlg_admin_verify);
        hostActivity = activity;
        adminName = activity.getString(R.string.amdin_text);
    }

    private void verifyPassword() {
        //admin被锁定时，提示剩余的锁定时间
        if (LoginActivity.isUserLocked(adminName)) {
            long endTime = System.currentTimeMillis() - AppState.getInstance().getLockStartTime();
            String lockTime = AppUtil.formatRemainingTime(1800000L, endTime);
            ToastUtils.showWarn(hostActivity.getString(R.string.login_locking_user_hint) + " " + lockTime);
            return;
        }

        String inputPsw = passwordEdit.getText().toString();
        // -1 means no record matched. The check below treats any negative id the same way.
        int matchedId = -1;

        // An empty entry is rejected before any failure is counted.
        if (TextUtils.isEmpty(inputPsw)) {
            ToastUtils.showWarnResource(R.string.pwd_err_null);
            return;
        }

        //严谨性检验
        AppState.getInstance().getUsers().clear();
        // The shared user list is cleared and refilled from storage so the check uses the records
        // as they are stored now. Any other holder of that list sees the reloaded contents.
        AppState.getInstance().getStorage().loadUsers(AppState.getInstance().getUsers());
        for (UserRecord device : AppState.getInstance().getUsers()) {
            if (device.getName().equals(adminName)) {
                // The password hash is the SHA-256 of name + salt + typed password joined with no
                // separator. The loop does not stop at a match, so with several matching records
                // the last one sets matchedId.
                String token = Sha256Hasher.getInstance().hashString(device.getName() + device.getSalt() + inputPsw);
                if (device.getPasswordHash().equals(token)) {
                    matchedId = device.getId();
                }
            }
        }

        if (matchedId < 0) {
            // The window is measured from the last failure, because lockStartTime is reset to now
            // on every failed attempt. Example: stored count 5 with the previous failure 60 s ago
            // gives 6, and the hint shows 7 - 6 = 1 attempt left. After a 200 s pause the next
            // failure gives 1 and shows 6 left.
            int loginCount = AppState.getInstance().getFailCount("verifyAdmin");
            // 当时间大于180秒，loginCount自动重新从第一次开始计数
            if (System.currentTimeMillis() - AppState.getInstance().getLockStartTime() >= 180000L) {
                loginCount = 1;
            } else {
                loginCount = loginCount + 1;
            }

            Log.d("VerifyAdminDlg", "---loginCount is:: " + loginCount);
            //每次重新设置startTime时间：
            AppState.getInstance().setLockStartTime(System.currentTimeMillis());

            // At 7 the stored count is reset to 0 rather than saved as 7. The lockStartTime just
            // written is the value the lock checks later subtract from the current time.
            if (loginCount >= 7) {

                Log.d("VerifyAdminDlg", "---admin is locked!---");
                ToastUtils.showStyledResource(R.string.login_lock_user_hint, 18, 2);
                errorText.setText("");

                AppState.getInstance().setAdminLocked(true);
                AppState.getInstance().setUserLocked(true);
                AppState.getInstance().putFailCount(0, "verifyAdmin");
                dialog.dismiss();

                if (cancelListener != null) {
                    cancelListener.onCancel();
                }

                // A HomeActivity host stays where it is. Any other host opens LoginActivity,
                // passing the saved "login_history_tag" preference as the "intent_tag" extra. That
                // host is then finished unless it is itself LoginActivity, so an existing login
                // screen is not closed.
                if (!(hostActivity instanceof HomeActivity)) {
                    Intent intent =  new Intent(hostActivity, LoginActivity.class);
                    intent.putExtra("intent_tag", PrefsUtils.getInt("login_history_tag"));
                    hostActivity.startActivity(intent);

                    if (!(hostActivity instanceof LoginActivity)) {
                        hostActivity.finish();
                    }
                }

            } else {
                // Below 7 the count is stored, and the error text shows the attempts left, which
                // is 7 minus the count.
                AppState.getInstance().putFailCount(loginCount, "verifyAdmin");
                errorText.setText(hostActivity.getString(R.string.login_password_count_hint, 7 - loginCount));
            }

        } else {
            // Only the admin lock flag is cleared here; the user lock flag set at lockout is left
            // as it is. The listener runs before the keyboard is hidden and the dialog dismissed.
            AppState.getInstance().setAdminLocked(false);
            AppState.getInstance().putFailCount(0, "verifyAdmin");//重置计数器!---
            successListener.onSuccess();
            SoftInputUtils.hideKeyboardForDialog(dialog);
            dialog.dismiss();
        }
    }


    @Override
    protected void initDialogViews() {

    }

    @Override
    public void initDialogData() {
        // showDialogWindow() and verifyPassword() use these two fields directly.
        passwordEdit = findView(R.id.psw_edit);
        errorText = findView(R.id.pwd_err);
    }

    @Override
    public void initDialogListeners() {
        // All three clicks go to onClick(View), which tells them apart by view id.
        findView(R.id.dlg_bg).setOnClickListener(this);
        findView(R.id.save_btn).setOnClickListener(this);
        findView(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void showDialogWindow() {
        if (dialog == null) {
            return;
        }

        // Same lock test as in verifyPassword(). When locked, the dialog is not shown and the
        // cancel listener is called, so the caller learns that verification did not take place.
        if (LoginActivity.isUserLocked(adminName)) {
            long endTime = System.currentTimeMillis() - AppState.getInstance().getLockStartTime();
            String lockedTime = AppUtil.formatRemainingTime(1800000L, endTime);

            ToastUtils.showWarn(hostActivity.getString(R.string.login_locking_user_hint) + " " + lockedTime);
            CallerLog.logInfoSimple("debug switch --> show--isLockUser");
            if (cancelListener != null) {
                cancelListener.onCancel();
                CallerLog.logInfoSimple("debug switch --> show--onVerityCancle");
            }
            return;
        }

        // Clears text left over from an earlier showing before the dialog appears again.
        passwordEdit.setText("");
        errorText.setText("");
        super.showDialogWindow();
    }

    public void setCancelListener(final OnCancelListener onCancelListener) {
        this.cancelListener = onCancelListener;
    }

    public void setSuccessListener(final OnSuccessListener onSuccessListener) {
        this.successListener = onSuccessListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_bg:
                SoftInputUtils.hideKeyboardForDialog(dialog);
                break;
            case R.id.save_btn:
                verifyPassword();
                break;

            // Cancel dismisses first, then calls the cancel listener if one is set.
            case R.id.cancel_btn:
                dismissDialog();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                break;
        }
    }

    //-------------------------------------------------------------
    public interface OnSuccessListener {
        /**
         * Called once after a matching password, before the dialog is dismissed.
         */
        void onSuccess();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
