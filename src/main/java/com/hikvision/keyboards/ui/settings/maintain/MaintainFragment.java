/*
 * Maintenance settings page that drives a MaintainPresenter. Its buttons cover configuration
 * import and export, simple and complete recovery, log export and an update check. Except for the
 * update check, each button first passes through the shared admin verification dialog, then a
 * chain of further dialogs, ending with a loading indicator and a presenter call. The USB-disk
 * buttons stop early with a warning toast when no disk is mounted. While the fragment is resumed,
 * event 4 closes any open verification, import or export dialog.
 */
package com.hikvision.keyboards.ui.settings.maintain;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ui.dialog.AdminVerifyDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.FileImportDialog;
import app.ui.dialog.FilePathDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.SetKeyDialog;
import app.ui.dialog.VerifyAdminDialog;
import app.util.AppUtil;
import app.util.EventDispatcher;
import app.logging.AppLog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseFragment;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Maintain and update operations.
 */
public class MaintainFragment extends BaseFragment implements MaintainView, View.OnClickListener {

    private LinearLayout importButton;
    private LinearLayout exportButton;
    private LinearLayout simpleRecoveryButton;
    private LinearLayout completeRecoveryButton;

    private LinearLayout exportLogButton;
    private LinearLayout checkUpdateLayout;
    private RelativeLayout singleUpdateLayout;
    /**
     * A single verification dialog is shared by all buttons. It is created lazily in
     * runWithConfirm and reused after that.
     */
    private VerifyAdminDialog confirmDialog;
    /**
     * Holds the latest file dialog so updateObserver can close it.
     */
    private FileImportDialog importTask;
    /**
     * Reassigned for both configuration export and log export. dismissProgress and updateObserver
     * act on whichever was created last.
     */
    private FilePathDialog exportTask;
    private ConfirmDialog computerUpdateDialog;
    /**
     * Kept in a field rather than captured, so the reused confirm listener reads the path from the
     * most recent showComputerUpdateDialog call.
     */
    private String computerUpdatePath;
    private MaintainPresenter presenter;

    /**
     * Each dialog field is null until its flow is first used, so each is checked before it is
     * dismissed.
     */
    private Observer updateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (confirmDialog != null) {
                confirmDialog.dismissDialog();
            }
            if (importTask != null) {
                importTask.dismissDialog();
            }
            if (exportTask != null) {
                exportTask.dismissDialog();
            }
        }
    };

    public static MaintainFragment newInstance() {
        final MaintainFragment fragment = new MaintainFragment();
        Bundle args = new Bundle();
        args.putInt("set_fragment_tag_key", R.string.set_maintain);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Export step after admin verification: the user picks a directory, then exportTo asks for a
     * key before anything is exported.
     */
    private void pickExportDirectory() {
        exportTask = new FilePathDialog(activity, 2);
        exportTask.setListener(new FilePathDialog.ExportListener() {
            @Override
            public void onExport(String path) {
                exportTo(path);
            }
        });
        exportTask.showDialogWindow();
    }

    /**
     * The password typed into AdminVerifyDialog is passed to importConfig as the key, together
     * with the path the user selects.
     */
    private void importFrom(final String password) {
        importTask = new FileImportDialog(activity, 1);
        importTask.setListener(new FileImportDialog.ImportListener() {
            @Override
            public void onPathSelected(String path) {
                LoadingManager.showWithTimeout(activity);
                presenter.importConfig(password, path);
                AppLog.logDebug("onImport --> " + path);
            }
        });
        importTask.showDialogWindow();
    }

    /**
     * Asks for a key through SetKeyDialog. Only after it is set does the loading indicator show
     * and exportConfig run with that key and the chosen path.
     */
    private void exportTo(final String path) {
        SetKeyDialog setKeyDialog = new SetKeyDialog(activity);
        setKeyDialog.setListener(new SetKeyDialog.KeyListener() {
            @Override
            public void onKeySet(String key) {
                LoadingManager.showWithTimeout(activity);
                presenter.exportConfig(key, path);
                AppLog.logDebug("onExport --> " + path);
            }
        });
        setKeyDialog.showDialogWindow();
    }

    /**
     * Import chain: admin verification, then this password prompt, then file selection in
     * importFrom, then presenter.importConfig.
     */
    private void pickImportFile() {
        AdminVerifyDialog verifyAdminDialog = new AdminVerifyDialog(activity);
        verifyAdminDialog.setListener(new AdminVerifyDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                importFrom(password);
            }
        });
        verifyAdminDialog.showDialogWindow();
    }

    /**
     * The success listener is replaced on every call, so the shared dialog runs the action of the
     * button pressed last.
     */
    private void runWithConfirm(VerifyAdminDialog.OnSuccessListener listener) {
        if (confirmDialog == null) {
            confirmDialog = new VerifyAdminDialog(activity);
        }
        confirmDialog.showDialogWindow();
        confirmDialog.setSuccessListener(listener);
    }

    /**
     * The dialog and its listener are built only on the first call and reused afterwards; the
     * listener reads the path of the latest call.
     */
    public void showComputerUpdateDialog(final String filePath) {
        computerUpdatePath = filePath;
        if (computerUpdateDialog == null) {
            computerUpdateDialog = new ConfirmDialog(activity);
            computerUpdateDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    computerUpdateDialog.dismissDialog();
                }

                @Override
                public void onConfirm() {
                    AppLog.logDebug("showSingleComputerUpdateDlg  filePath: " + computerUpdatePath);
                    computerUpdateDialog.dismissDialog();
                    LoadingManager.showWithTimeout(activity);
                    presenter.updateComputer(computerUpdatePath);
                }
            });
        }
        computerUpdateDialog.show();
        computerUpdateDialog.setTitle(getString(R.string.set_computer_update));
        computerUpdateDialog.setHint(getString(R.string.computer_update_confirm));
    }

    @Override
    public void dismissProgress() {
        exportTask.reloadFiles();
    }

    @Override
    public void restartDevice() {
        // restartDevice leaves the app through AppState rather than acting on the device directly.
        AppState.getInstance().exitApp();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_maintain;
    }

    @Override
    public void initListeners() {
        // The presenter is created here, and every click path uses it, so it must exist before any
        // button handler runs.
        presenter = new MaintainPresenterImpl(MaintainFragment.this);
    }

    @Override
    public void initData() {
        importButton = findView(R.id.cfg_import_btn);
        exportButton = findView(R.id.cfg_export_btn);
        simpleRecoveryButton = findView(R.id.simple_recovery_btn);
        completeRecoveryButton = findView(R.id.complete_recovery_btn);
        exportLogButton = findView(R.id.export_log_file_btn);
        checkUpdateLayout = findView(R.id.check_update_ll);

        singleUpdateLayout = findView(R.id.single_update_Rl);
        // Hidden, and it never gets a click listener in initViews.
        singleUpdateLayout.setVisibility(View.GONE);

    }

    @Override
    protected void initViews() {
        importButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        simpleRecoveryButton.setOnClickListener(this);
        completeRecoveryButton.setOnClickListener(this);
        exportLogButton.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        VerifyAdminDialog.OnSuccessListener dialogListener;
        switch (v.getId()) {
            // Complete recovery: admin check, then a confirmation message, then loading, Wi-Fi
            // turned off, and presenter.completeRecovery.
            case R.id.complete_recovery_btn:
                dialogListener = new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        final MessageDialog messageDialog = new MessageDialog(activity);
                        messageDialog.setTitleText(R.string.set_recovery_complete);
                        messageDialog.setMessageText(R.string.set_recovery_complete_hint);
                        messageDialog.setListener(new MessageDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(MessageDialog dialog) {
                                LoadingManager.showWithTimeout(activity);
                                dialog.dismissDialog();
                                // The WifiManager is taken from the application context instead of
                                // the activity.
                                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);
                                wifiManager.setWifiEnabled(false);
                                presenter.completeRecovery();
                            }
                        });
                        messageDialog.showDialogWindow();
                    }
                };
                runWithConfirm(dialogListener);
                break;

            // Simple recovery follows the same confirmation flow but leaves Wi-Fi unchanged.
            case R.id.simple_recovery_btn:
                dialogListener = new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        final MessageDialog messageDialog = new MessageDialog(activity);
                        messageDialog.setTitleText(R.string.set_recovery_simple);
                        messageDialog.setMessageText(R.string.set_recovery_simple_hint);
                        messageDialog.setListener(new MessageDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(MessageDialog dialog) {
                                LoadingManager.showWithTimeout(activity);
                                dialog.dismissDialog();
                                presenter.simpleRecovery();
                            }
                        });
                        messageDialog.showDialogWindow();
                    }
                };
                runWithConfirm(dialogListener);
                break;

            case R.id.export_log_file_btn:
                // The USB disk is checked before verification, so with no disk the user only sees
                // the toast and no dialog opens.
                if (!AppUtil.isUDiskMounted()) {
                    ToastUtils.showWarnResource(R.string.u_disk_no_find);
                    return;
                }
                dialogListener = new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        // A new dialog replaces exportTask, so a later dismissProgress reloads
                        // this log-export dialog's files.
                        exportTask = new FilePathDialog(activity, 5);
                        exportTask.setListener(new FilePathDialog.ExportListener() {
                            @Override
                            public void onExport(String path) {
                                LoadingManager.showWithTimeout(activity);
                                presenter.exportLog(path, activity);
                                AppLog.logDebug("onExport --> " + path);
                            }
                        });
                        exportTask.showDialogWindow();
                    }
                };
                runWithConfirm(dialogListener);
                break;

            case R.id.cfg_import_btn:
                if (!AppUtil.isUDiskMounted()) {
                    ToastUtils.showWarnResource(R.string.u_disk_no_find);
                    return;
                }
                dialogListener = new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        pickImportFile();
                    }
                };
                runWithConfirm(dialogListener);
                break;

            case R.id.cfg_export_btn:
                if (!AppUtil.isUDiskMounted()) {
                    ToastUtils.showWarnResource(R.string.u_disk_no_find);
                    return;
                }
                dialogListener = new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        pickExportDirectory();
                    }
                };
                runWithConfirm(dialogListener);
                break;

            // Update check is the only action that skips admin verification. It only needs a
            // mounted USB disk.
            case R.id.check_update_ll:
                if (!AppUtil.isUDiskMounted()) {
                    ToastUtils.showWarnResource(R.string.u_disk_no_find);
                    return;
                }
                LoadingManager.showWithTimeout(activity);
                presenter.checkUpdate();
                break;

            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing on pause means event 4 does not close dialogs while the fragment is not
        // resumed.
        EventDispatcher.getInstance().unsubscribe(4, updateObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventDispatcher.getInstance().subscribe(4, updateObserver);
    }
}
