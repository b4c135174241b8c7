/*
 * Lets the user browse folders and pick one as the export destination. A FilePathView holds the
 * directory trail and its top file is the current folder; a UsbFileAdapter lists that folder's
 * contents. Tapping a directory pushes it onto the trail, and tapping the trail jumps back. New
 * folders are created in the current folder on a background task. Export checks whether the target
 * file already exists, asks for confirmation if it does, and hands the current folder path to
 * ExportListener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.UsbFileAdapter;
import app.util.AsyncRunner;
import app.util.FileUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.widget.FilePathView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: 导出文件选择对话框
 */
public class FilePathDialog extends BaseDialog implements View.OnClickListener {

    private FilePathView pathView;
    private ListView fileList;

    private TextView titleText;
    private TextView newFolderButton;
    private TextView exportButton;
    private TextView cancelButton;

    /**
     * The type sets both the title and the file name used for the overwrite check: 2 is
     * configurationData, 4 is "input channel list.xls" and 5 is keyboard_log.txt. Any other value
     * keeps the layout's title and checks the bare folder path.
     */
    private int exportType;
    private ExportListener listener;

    private UsbFileAdapter fileAdapter;
    /**
     * Both child dialogs are kept in fields so that dismissDialog can close them along with this
     * one.
     */
    private NewFolderDialog newFolderDialog;
    private MessageDialog confirmDialog;

    /**
     * The type is stored before showDialog because initDialogViews reads it to choose the title.
     */
    public FilePathDialog(Activity activity, int type) {
        this.exportType = type;
        showDialog(activity, R.layout.dlg_file_path);
    }

    private void showNewFolderDialog() {
        newFolderDialog = new NewFolderDialog(activity);
        newFolderDialog.setListener(new NewFolderDialog.FolderNameListener() {
            @Override
            public void onNameConfirmed(final String name) {
                AsyncRunner.execute(new TaskCallback() {
                    boolean isSucceed = false;
                    // The current folder is captured when the name is confirmed. The new folder
                    // goes there even if the user navigates away while the task runs.
                    File topFile = pathView.getTopFile();

                    @Override
                    public void runInBackground() {
                        // The name is appended as typed. If something with that name already
                        // exists, mkdir is skipped and isSucceed stays false, so a duplicate name
                        // shows the failure toast.
                        File fp = new File(topFile.getPath() + "/" + name);
                        if (!fp.exists()) {
                            isSucceed = fp.mkdir();
                        }
                    }

                    @Override
                    public void onFinished() {
                        if (isSucceed) {
                            // After a successful mkdir the captured folder is listed again. If
                            // listFiles returns null the old list stays.
                            if (null != topFile.listFiles()) {
                                List<File> allFiles = Arrays.asList(topFile.listFiles());
                                fileAdapter.setItems(allFiles);
                            }
                        } else {
                            ToastUtils.showFailResource(R.string.set_config_new_folder_fail);
                        }

                        // The name dialog and the loading indicator are both closed on success and
                        // on failure.
                        newFolderDialog.dismissDialog();
                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onStart() {
                        LoadingManager.showWithTimeout(activity);
                    }
                });
            }
        });

        newFolderDialog.showDialogWindow();
    }

    /**
     * Any child dialog that is still open is closed as well, so none outlives this dialog.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (null != confirmDialog) {
            confirmDialog.dismissDialog();
        }
        if (null != newFolderDialog) {
            newFolderDialog.dismissDialog();
        }
    }

    /**
     * Reads titleText, which initDialogData assigns, so it must run after that method.
     */
    @Override
    protected void initDialogViews() {
        if (exportType == 2) {
            titleText.setText(R.string.set_config_export);
        } else if (exportType == 4) {
            titleText.setText(R.string.export_channel);
        } else if (exportType == 5) {
            titleText.setText(R.string.export_log_file);
        }

        newFolderButton.setVisibility(View.VISIBLE);
        exportButton.setVisibility(View.VISIBLE);
        // Resetting the trail and then reloading means the browser starts at the root every time
        // the views are set up.
        pathView.resetToRoot();
        fileAdapter.loadFiles();
    }

    @Override
    protected void initDialogData() {
        titleText = findView(R.id.dlg_title);
        newFolderButton = findView(R.id.dlg_new_folder);
        exportButton = findView(R.id.dlg_export);
        cancelButton = findView(R.id.dlg_cancel);
        fileList = findView(R.id.dlg_list);
        pathView = findView(R.id.file_path_view);

        // The adapter is attached here once; browsing later only swaps its items with setItems.
        fileAdapter = new UsbFileAdapter(activity, R.layout.item_file_list);
        fileList.setAdapter(fileAdapter);
    }

    @Override
    protected void initDialogListeners() {
        newFolderButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = fileAdapter.getItem(position);
                // Plain files and directories that cannot be listed are ignored. The folder is
                // pushed onto the trail before the list changes, so getTopFile matches what is
                // shown.
                if (file.isDirectory() && null != file.listFiles()) {
                    List<File> allFiles = Arrays.asList(file.listFiles());
                    pathView.pushFile(file);
                    fileAdapter.setItems(allFiles);
                }
            }
        });
        pathView.setItemClickListener(new FilePathView.ItemClickListener() {
            @Override
            public void onPathClick(File file) {
                if (TextUtils.isEmpty(file.getPath())) {
                    // 回到根目录, 重新加载根目录内容
                    fileAdapter.loadFiles();
                } else if (null != file.listFiles()) {
                    List<File> allFiles = Arrays.asList(file.listFiles());
                    fileAdapter.setItems(allFiles);
                }
            }
        });
    }

    /**
     * Lists the trail's top folder again for callers that changed its contents. It does nothing
     * when there is no top file or the folder cannot be listed.
     */
    public void reloadFiles() {
        File topFile = pathView.getTopFile();
        if (topFile != null && null != topFile.listFiles()) {
            List<File> allFiles = Arrays.asList(topFile.listFiles());
            fileAdapter.setItems(allFiles);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_new_folder:
                showNewFolderDialog();
                break;

            case R.id.dlg_export:
                // The file name is added only for the existence check; the listener always gets
                // the folder path. For example, with the top folder at /mnt/usb and type 5, it
                // checks /mnt/usb/keyboard_log.txt and reports /mnt/usb.
                String path = pathView.getTopFile().getPath();
                if (exportType == 2) {
                    path = path + "/" + "configurationData";
                } else if (exportType == 4) {
                    path = path + "/" + "input channel list.xls";
                } else if (exportType == 5) {
                    path = path + "/" + "keyboard_log.txt";
                }

                // When confirmed, the folder path is read again at that moment. This dialog is not
                // closed on either branch.
                if (FileUtils.fileExists(path)) {
                    confirmDialog = new MessageDialog(activity);
                    confirmDialog.setMessageText(R.string.set_config_file_multi_hint);
                    confirmDialog.setListener(new MessageDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(MessageDialog dialog) {
                            listener.onExport(pathView.getTopFile().getPath());
                            dialog.dismissDialog();
                        }
                    });
                    confirmDialog.showDialogWindow();
                } else {
                    listener.onExport(pathView.getTopFile().getPath());
                }

                break;

            case R.id.dlg_cancel:
                dismissDialog();
                break;
        }
    }

    /**
     * The export button calls the listener without a null check, so it has to be set before the
     * user can press export.
     */
    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public interface ExportListener {
        void onExport(String path);
    }
}
