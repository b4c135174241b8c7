/*
 * Browses folders with a UsbFileAdapter list and a FilePathView breadcrumb, and after a
 * confirmation dialog passes the chosen file's path to an ImportListener. Mode 1 imports a
 * configuration database and checks the file's name and size first. Mode 3 imports a channel file
 * with no checks, and in any other mode tapping a file does nothing. The adapter holds the listed
 * files and the path view holds the folder stack; opening a folder updates both.
 */
package app.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.UsbFileAdapter;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.widget.FilePathView;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileImportDialog extends BaseDialog {

    private TextView titleText;
    private TextView cancelBtn;
    private FilePathView pathView;
    private ListView fileList;

    private UsbFileAdapter fileAdapter;

    /**
     * Kept so that dismissing this dialog also closes a confirmation still on screen. Each file
     * tap replaces it with a new one.
     */
    private MessageDialog confirmDialog;

    private ImportListener listener;
    /**
     * 1 selects the configuration-database import and 3 the channel import.
     */
    private int mode;

    /**
     * mode is assigned before showDialog so that any init hook it triggers already sees it.
     */
    public FileImportDialog(Activity activity, int mode) {
        this.mode = mode;
        showDialog(activity, R.layout.dlg_file_path);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (confirmDialog != null) {
            confirmDialog.dismissDialog();
        }
    }

    @Override
    protected void initDialogViews() {
        // Relies on initDialogData having set the views and the adapter. Any mode other than 1 or
        // 3 keeps the layout's title. Each call resets the breadcrumb to its root and reloads the
        // root listing.
        if (mode == 1) {
            titleText.setText(R.string.set_config_import);
        } else if (mode == 3) {
            titleText.setText(R.string.import_channel);
        }
        pathView.resetToRoot();
        fileAdapter.loadFiles();
    }

    @Override
    protected void initDialogData() {
        titleText = findView(R.id.dlg_title);
        cancelBtn = findView(R.id.dlg_cancel);

        fileList = findView(R.id.dlg_list);
        pathView = findView(R.id.file_path_view);
        fileAdapter = new UsbFileAdapter(activity, R.layout.item_file_list);
        fileList.setAdapter(fileAdapter);
    }

    @Override
    protected void initDialogListeners() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final File file = fileAdapter.getItem(position);
                if (file.isDirectory()) {
                    // listFiles returns null for a folder that cannot be read, and then the tap is
                    // ignored and neither the breadcrumb nor the list changes. Otherwise files
                    // appear in the order listFiles returns them.
                    if (file.listFiles() != null) {
                        List<File> files = Arrays.asList(file.listFiles());
                        pathView.pushFile(file);
                        fileAdapter.setItems(files);
                    }
                } else {
                    if (mode == 1) {
                        Log.d("FileImportDialog", "onImport --> " + file.getPath());
                        // Only these two exact names pass. Any other name, including one that
                        // differs only in letter case, is rejected with a toast.
                        if (!file.getName().equals("netkeyboard.db") && !file.getName().equals("configurationData")) {
                            Log.e("FileImportDialog", "db file's name wrong!");
                            ToastUtils.showWarnResource(R.string.set_config_import_db_invalid);
                            return;
                        }
                        // The minimum is 63 * 1024 = 64512 bytes. A 60 KB file (61440 bytes) is
                        // rejected, while a 64 KB file (65536 bytes) passes.
                        if (file.length() < 63 * 1024) {
                            Log.e("FileImportDialog", "db file's size wrong!");
                            ToastUtils.showWarnResource(R.string.set_config_import_db_invalid);
                            return;
                        }
                        confirmDialog = new MessageDialog(activity);
                        confirmDialog.setTitleText(R.string.set_config_import_db_title);
                        confirmDialog.setMessageText(R.string.set_config_import_db_hint);
                        confirmDialog.setListener(new MessageDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(MessageDialog confirmDialog) {
                                // Without a listener the confirmation stays open. With one, the
                                // path is sent first and only the confirmation closes, leaving the
                                // browser open.
                                if (listener != null) {
                                    listener.onPathSelected(file.getPath());
                                    confirmDialog.dismissDialog();
                                }
                            }
                        });
                        confirmDialog.showDialogWindow();
                    } else if (mode == 3) {
                        // Channel import skips the name and size checks and goes straight to the
                        // confirmation.
                        confirmDialog = new MessageDialog(activity);
                        confirmDialog.setTitleText(R.string.set_config_import_xls_title);
                        confirmDialog.setMessageText(R.string.set_config_import_xls_hint);
                        confirmDialog.setListener(new MessageDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(MessageDialog confirmDialog) {
                                if (listener != null) {
                                    listener.onPathSelected(file.getPath());
                                    confirmDialog.dismissDialog();
                                }
                            }
                        });
                        confirmDialog.showDialogWindow();
                    }
                }
            }
        });

        pathView.setItemClickListener(new FilePathView.ItemClickListener() {
            @Override
            public void onPathClick(File file) {
                // An empty path marks the root crumb and reloads the root listing. Any other crumb
                // lists its folder, and that click is ignored when listFiles returns null.
                if (TextUtils.isEmpty(file.getPath())) {
                    fileAdapter.loadFiles();
                    return;
                }

                if (file.listFiles() != null) {
                    List<File> files = Arrays.asList(file.listFiles());
                    fileAdapter.setItems(files);
                }
            }
        });
    }

    public void setListener(ImportListener listener) {
        this.listener = listener;
    }

    public interface ImportListener {
        void onPathSelected(String path);
    }

}
