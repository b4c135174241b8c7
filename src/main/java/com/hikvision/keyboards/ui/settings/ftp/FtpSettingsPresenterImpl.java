/*
 * Backs the FTP settings screen by reading and writing the FTP record stored for user 1 and
 * mirroring it into AppState. Loading, saving and toggling run as AsyncRunner tasks. Each task's
 * runInBackground keeps its result in a field of the task, and onFinished hands that field to the
 * view or uses it to pick a toast. Validation runs directly on the calling thread and reports the
 * first problem it finds as a toast.
 */
package com.hikvision.keyboards.ui.settings.ftp;

import android.text.TextUtils;

import app.model.FtpInfo;
import app.setup.security.InputValidator;
import app.util.AsyncRunner;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class FtpSettingsPresenterImpl implements FtpSettingsPresenter {

    private FtpSettingsView view;

    public FtpSettingsPresenterImpl(FtpSettingsView view) {
        this.view = view;
    }

    @Override
    public void start() {
        AsyncRunner.execute(new TaskCallback() {

            // Set in the background step and read in onFinished; it stays null when storage has no
            // record, and showFtpParams ignores a null record.
            FtpInfo info;

            @Override
            public void runInBackground() {
                info = AppState.getInstance().getStorage().getFtpInfo(1);
            }

            @Override
            public void onFinished() {
                view.showFtpParams(info);
            }
        });
    }

    @Override
    public boolean validateFtpParams(String ip, String path, String userName, String psw) {
        // The checks run in order and stop at the first failure, so only one toast is shown. The
        // path and the password may be empty, because only forbidden characters are rejected in
        // them.
        if (TextUtils.isEmpty(ip)) {
            ToastUtils.showFailResource(R.string.err_addr_null);
            return false;
        }

        // The address must pass both the dotted-format check and the address validity check.
        if (!InputValidator.isDottedIpFormat(ip) || !InputValidator.isValidIpAddress(ip, false, false)) {
            ToastUtils.showFailResource(R.string.err_addr_invalid);
            return false;
        }

        if (InputValidator.containsPathForbiddenChar(path)) {
            ToastUtils.showFormattedWarn(R.string.set_ftp_path, R.string.err_invalid_chars);
            return false;
        }

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showFailResource(R.string.err_username_null);
            return false;
        }

        if (InputValidator.containsPathForbiddenChar(userName)) {
            ToastUtils.showFormattedWarn(R.string.user_name, R.string.err_invalid_chars);
            return false;
        }

        if (InputValidator.containsPathForbiddenChar(psw)) {
            ToastUtils.showFormattedWarn(R.string.login_pwd_text, R.string.err_invalid_chars);
            return false;
        }

        return true;
    }

    @Override
    public void saveFtpParams(final FtpInfo ftpDev) {
        AsyncRunner.execute(new TaskCallback() {

            // Starts as false, so the failure toast is shown unless updateFtpInfo returns true.
            boolean saved = false;

            @Override
            public void runInBackground() {
                saved = AppState.getInstance().getStorage().updateFtpInfo(ftpDev);
                // The FTP info is set even when updateFtpInfo returns false.
                AppState.getInstance().setFtpInfo(ftpDev);
            }

            @Override
            public void onFinished() {
                if (saved) {
                    ToastUtils.showSuccessResource(R.string.ftp_param_save_succ);
                } else {
                    ToastUtils.showFailResource(R.string.ftp_param_save_fail);
                }
            }
        });
    }

    @Override
    public void setFtpEnabled(final boolean checked) {
        AsyncRunner.execute(new TaskCallback() {

            FtpInfo info;

            @Override
            public void runInBackground() {
                info = AppState.getInstance().getStorage().getFtpInfo(1);
                // With no stored record for user 1 nothing is saved; the view then receives null and
                // keeps its state.
                if (info == null) {
                    return;
                }
                // 0 marks enabled and -1 disabled, matching the openFlag check in showFtpParams.
                info.setOpenFlag(checked ? 0 : -1);
                // The update result is not checked here, so the view is shown the modified record
                // in either case.
                AppState.getInstance().getStorage().updateFtpInfo(info);
                AppState.getInstance().setFtpInfo(info);
            }

            @Override
            public void onFinished() {
                view.showFtpParams(info);
            }
        });
    }


}
