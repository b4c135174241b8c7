/*
 * Backs the maintenance settings screen: exporting and importing the encrypted configuration
 * database, simple and complete recovery, log export, and finding and starting an MCU update file.
 * Long jobs go through AsyncRunner. runInBackground does the file and database work, and
 * onFinished dismisses the loading indicator, shows a toast and calls back into MaintainView.
 * Export, import and both recoveries share AppState's busy flag, which is set before the task
 * starts and cleared at the end of onFinished. Export and import both stage the database in a tmp
 * folder beside the live netkeyboard.db. Import checks the staged copy with checkDatabaseVersion,
 * swaps it in, and then runs resetConfigState.
 */
package com.hikvision.keyboards.ui.settings.maintain;

import android.netkeyboard.NetKeyboardManager;
import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import app.model.ServerInfo;
import app.model.UserRecord;
import app.crypto.AppCipher;
import app.logging.AppLog;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.FileUtils;
import app.util.NetUtils;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MaintainPresenterImpl implements MaintainPresenter {
    private final static String TAG = "[APP]MaintainPresenter";
    /**
     * Set only by the one-argument constructor. An instance built with the no-argument constructor
     * has no view to call back into from onFinished or the update callbacks.
     */
    private MaintainView view;
    /**
     * Created together with view in the one-argument constructor, so updateComputer needs that
     * constructor too.
     */
    private McuUpdater computerUpdater;

    public MaintainPresenterImpl() {
    }

    public MaintainPresenterImpl(MaintainView view) {
        this.view = view;
        computerUpdater = new McuUpdaterImpl();
    }

    /**
     * Starts with a slash because it is appended directly to getFilesDir() in exportLog. The same
     * string is also passed to copyFile as the name at the destination.
     */
    private String logFileName = "/keyboard_log.txt";
    /**
     * Runs after a database file swap. Storage is closed and reopened so it reads the new file.
     * The servers of types 3, 2, 1 and 4 are each cleared the same way: the password is emptied,
     * the stored row with its id (when not -1) is deleted, and the record is saved again.
     */
    private void resetConfigState() {
        AppState.getInstance().getStorage().closeDatabase();
        AppState.getInstance().getStorage().openDatabase();
        ServerInfo winChannelHDMI2 = AppState.getInstance().getStorage().getServer(3);
        if (winChannelHDMI2 != null) {
            // The id is read before the password is cleared; deleteServer takes it.
            int lastChanID = winChannelHDMI2.getId();
            winChannelHDMI2.setPassword("");
            if (winChannelHDMI2.getId() != -1) {
                AppState.getInstance().getStorage().deleteServer(lastChanID);
            }
            AppState.getInstance().getStorage().saveServer(winChannelHDMI2);
        }
        ServerInfo winChannelHDMI1 = AppState.getInstance().getStorage().getServer(2);
        if (winChannelHDMI1 != null) {
            int lastChanID = winChannelHDMI1.getId();
            winChannelHDMI1.setPassword("");
            if (winChannelHDMI1.getId() != -1) {
                AppState.getInstance().getStorage().deleteServer(lastChanID);
            }
            AppState.getInstance().getStorage().saveServer(winChannelHDMI1);
        }
        ServerInfo winChannelVGA = AppState.getInstance().getStorage().getServer(1);
        if (winChannelVGA != null) {
            int lastChanID = winChannelVGA.getId();
            winChannelVGA.setPassword("");
            if (winChannelVGA.getId() != -1) {
                AppState.getInstance().getStorage().deleteServer(lastChanID);
            }
            AppState.getInstance().getStorage().saveServer(winChannelVGA);
        }
        ServerInfo winChannelMain = AppState.getInstance().getStorage().getServer(4);
        if (winChannelMain != null) {
            int lastChanID = winChannelMain.getId();
            winChannelMain.setPassword("");
            if (winChannelMain.getId() != -1) {
                AppState.getInstance().getStorage().deleteServer(lastChanID);
            }
            AppState.getInstance().getStorage().saveServer(winChannelMain);
        }
        // The remembered user id is reset so no login choice from before the swap is carried over.
        PrefsUtils.putInt("last_user_id", 0);

        // The shared list is emptied first so that loadUsers fills it only from the newly opened
        // file.
        AppState.getInstance().getUsers().clear();
        AppState.getInstance().getStorage().loadUsers(AppState.getInstance().getUsers());
    }

    /**
     * Reads the attribute table of a candidate database and returns its unmasked version, or 0
     * when the file cannot be used. The caller treats 0 as an invalid import. Every path after the
     * null check closes db before returning.
     */
    private int checkDatabaseVersion(SQLiteDatabase db) {
        if (db == null) {
            AppLog.logErrorPair(TAG, "can not open the db file");
            return 0;
        }
        String selectQuery = "select padattrinfo.* from padattrinfo";
        Log.i(TAG, selectQuery);


        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
        } catch (SQLiteException e) {
            AppLog.logErrorWithTrace(TAG, "query pad attr info", e);
            db.close();
            return 0;
        }
        if (cursor == null) {
            AppLog.logErrorPair(TAG, "Query deviceinfo failed");
            db.close();
            return 0;
        }
        int version = 0;
        int ver = 0;
        int mg = 0;
        // When the table has several rows, the loop keeps overwriting ver and mg, so only the last
        // row's columns 0 and 2 are used.
        if (cursor.moveToFirst()) {
            do {
                ver = cursor.getInt(0);
                mg = cursor.getInt(2);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // The stored values are masked. Both the version and the marker in column 2 are passed
        // through AppCipher.xorMask before they are compared.
        version = AppCipher.xorMask(ver);

        if (AppCipher.xorMask(mg) != 0x484B5753) {
            AppLog.logErrorPair(TAG, "wrong mg!!");
            return 0;
        }
        // Only versions from 1511960 to 2298113 inclusive are accepted. For example, an unmasked
        // 1600000 passes, while 2298114 returns 0 and is logged as a wrong db.
        if (version < 1511960 || version > 2298113) {
            AppLog.logErrorPair("VER -->", " version: " + version + " wrong db!!");
            return 0;
        }
        return version;
    }

    @Override
    public void exportConfig(final String password, final String path) {
        // isBusy is a flag shared by export, import and both recoveries. A request
        // made while another is running is refused, and the flag is cleared only in onFinished.
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);

        AsyncRunner.execute(new TaskCallback() {
            boolean success = false;

            @Override
            public void runInBackground() {
                //替换db文件中的应用到usb上
                String srcStr = AppState.getInstance().getStorage().getDatabasePath();
                // The path must contain netkeyboard.db. When it does not, lastIndexOf gives -1 and
                // substring(0, -2) throws.
                int index = srcStr.lastIndexOf("netkeyboard.db");

                // index - 1 also drops the separator before the file name. For example,
                // /data/x/netkeyboard.db gives index 8, and substring(0, 7) is /data/x.
                String srcPath = srcStr.substring(0, index - 1);//db dir
                File folder = new File(srcPath + "/tmp");
                try {
                    // Any earlier tmp folder is removed first so the staged copy starts from an
                    // empty directory. If mkdir fails, success is false but the copy is still
                    // attempted.
                    FileUtils.deleteFile(folder.getPath());
                    success = folder.mkdir();
                    AppLog.logDebugPair("new Folder ", "isSuccess:" + success);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    return;
                }
                File srcFile = new File(srcStr);
                File dstFile = new File(path, "configurationData");
                String tmpSrcDB = srcPath + "/tmp/" + "netkeyboard.db";//tmp dir
                // Staging a copy lets the passwords be cleared and the file be encrypted without
                // touching the live database.
                success = FileUtils.copyFileNio(srcFile, new File(tmpSrcDB));
                AppLog.logDebugPair("copy File to tmp ", "isSuccess:" + success);
                if (!success) {
                    return;
                }
                try {
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(tmpSrcDB, null, SQLiteDatabase.OPEN_READWRITE);

                    // Passwords are cleared in the staged copy before encryption, so the exported
                    // file carries none from the live database.
                    success = AppUtil.clearUserPasswordInDb(db);
                    db.close();
                    AppLog.logDebugPair("clearTempDbAdminInfo", "isSuccess:" + success);
                    if (!success) {
                        return;
                    }
                    // encryptCfgFile works on the staged file itself. The copy sent to the
                    // destination is the encrypted one, and a return of 0 means success.
                    int ret = AppState.getInstance().getBusiness().encryptCfgFile(tmpSrcDB, password);

                    success = (ret == 0) ? true : false;
                    AppLog.logDebugPair("encryptCfgFile ", "ret:" + success);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    success = false;
                    return;
                }
                // The destination is always named configurationData inside path. importConfig uses
                // that suffix to decide whether to decrypt.
                success = FileUtils.copyFileNio(new File(tmpSrcDB), dstFile);
                AppLog.logInfoPair("copy File to dstFile ", "isSuccess:" + success);
                if (!success) {
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "copy sleep err");
                    success = false;
                    return;
                }
                long size = dstFile.length();
                // A result under 64512 bytes (63 × 1024) counts as an incomplete copy. It is
                // deleted and the export is reported as failed. An operation log entry is written
                // only for a complete file.
                if (size >= 64512) {
                    if (success == true) {
                        AppState.getInstance().getBusiness().writeLog(3, 93, "admin", OperationDescriber.describeOperation(2, ""));
                    }
                } else {
                    Log.e(TAG, "Db file uncomplete ,size:" + size);
                    dstFile.delete();
                    success = false;
                }
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                if (success) {
                    ToastUtils.showSuccessResource(R.string.set_config_export_db_success);
                    // The progress view is dismissed only on success. On failure only the loading
                    // indicator goes away.
                    view.dismissProgress();

                } else {
                    ToastUtils.showFailResource(R.string.set_config_export_db_fail);
                }
                AppState.getInstance().setBusy(false);
            }
        });
    }


    @Override
    public void updateComputer(String path) {
        // Without a network connection the request is never handed to the updater, and only a
        // warning is shown.
        if (!NetUtils.isNetworkConnected()) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            return;
        }
        // The updater reports back through the listener. Both outcomes close the loading indicator
        // and show a toast, and neither one touches the busy flag.
        computerUpdater.requestMcuUpdate(path, new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showWarnResource(R.string.computer_update_fail);

            }

            @Override
            public void onResult(Integer svrVersion) {
                LoadingManager.dismiss();
                ToastUtils.showWarnResource(R.string.computer_update_success);
            }
        });

    }


    @Override
    public void completeRecovery() {
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);
        // Preferences are cleared on the calling thread before the background work starts. This is
        // not undone if the later steps fail.
        PrefsUtils.clearAll();

        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void runInBackground() {

                // The database is closed before its file is removed by the shell rm. The result of
                // rm is only logged, and the task goes on either way.
                AppState.getInstance().getStorage().closeDatabase();
                String path = AppState.getInstance().getStorage().getDatabasePath();

                String cmd = "rm " + path + "\n";
                Log.d(TAG, "clean Db Cmd: " + cmd);
                boolean success = AppUtil.execCommand(cmd);
                Log.d(TAG, "clean Db Cmd ret: " + success);
                // The operation log entry is written after the database file has been removed.
                // Whether it is kept depends on where the business layer stores its log.
                AppState.getInstance().getBusiness().writeLog(3, 12290, "admin", OperationDescriber.describeOperation(3, ""));
                try {
                    // Dual-screen mode is turned off in system settings. Then, if a configuration
                    // is available, the keyboard service's flag is cleared and the current
                    // configuration is submitted again. A RemoteException from the activity
                    // manager is only printed.
                    boolean s = Settings.System.putInt(CustomApplication.getInstance().getContentResolver(),
                            "dual_screen_mode",
                            0);
                    CallerLog.logInfoSimple("recoverSimple dual screen result --> " + s);
                    IActivityManager mm = ActivityManagerNative.getDefault();
                    Configuration config = mm.getConfiguration();
                    if (config != null) {
                        ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).setDualScreenFlag(false);
                        mm.updateConfiguration(config);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                // The device restart is requested before the busy flag is cleared.
                view.restartDevice();
                AppState.getInstance().setBusy(false);
            }
        });
    }

    /**
     * Synchronous form of simpleRecovery. It does not check or set the busy flag, writes no
     * operation log, and always returns 0.
     */
    public int restoreSettings() {
        PrefsUtils.clearAll();
        // These two flags are written right after clearAll, so they are the only preferences left
        // afterwards.
        PrefsUtils.putBoolean("kb_save_net_tag", true);
        PrefsUtils.putBoolean("first_tag", true);//标志是恢复出厂设置
        AppState.getInstance().getStorage().resetAllTables();
        ArrayList<UserRecord> listPlayBackContainer = new ArrayList<>();
        // Users are read from the freshly reset tables into a local list, and deleteUser is
        // called with every id but 1.
        AppState.getInstance().getStorage().loadUsers(listPlayBackContainer);
        for (UserRecord playBackItem : listPlayBackContainer) {
            int channel = playBackItem.getId();
            if (channel != 1) {
                AppState.getInstance().getStorage().deleteUser(channel);//删除除了main屏外的所有网络摄像机
            }
        }
        // Stored servers are removed after the user cleanup, whatever the outcome of each
        // deleteUser.
        AppState.getInstance().getStorage().clearServers();
        try {
            boolean s = Settings.System.putInt(CustomApplication.getInstance().getContentResolver(),
                    "dual_screen_mode",
                    0);
            CallerLog.logInfoSimple("recoverSimple dual screen result --> " + s);
            IActivityManager mm = ActivityManagerNative.getDefault();
            Configuration config = mm.getConfiguration();
            if (config != null) {
                ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).setDualScreenFlag(false);
                mm.updateConfiguration(config);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Synchronous form of completeRecovery without the busy check, the operation log or the
     * restart. It always returns 0, even when rm fails.
     */
    public int resetDatabase() {
        PrefsUtils.clearAll();

        // Closed before removal so the storage layer no longer holds the file open.
        AppState.getInstance().getStorage().closeDatabase();
        String path = AppState.getInstance().getStorage().getDatabasePath();
        String cmd = "rm " + path + "\n";

        boolean success = AppUtil.execCommand(cmd);
        Log.d(TAG, "clean Db Cmd ret: " + success);

        try {
            boolean s = Settings.System.putInt(CustomApplication.getInstance().getContentResolver(),
                    "dual_screen_mode",
                    0);
            CallerLog.logInfoSimple("recoverSimple dual screen result --> " + s);
            IActivityManager mm = ActivityManagerNative.getDefault();
            Configuration config = mm.getConfiguration();
            if (config != null) {
                ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).setDualScreenFlag(false);
                mm.updateConfiguration(config);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void simpleRecovery() {
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);
        PrefsUtils.clearAll();
        PrefsUtils.putBoolean("kb_save_net_tag", true);
        PrefsUtils.putBoolean("first_tag", true);//标志是恢复出厂设置
        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void runInBackground() {
                // Runs on the background thread after the preferences were cleared and reseeded on
                // the calling thread.
                AppState.getInstance().getStorage().resetAllTables();
                // This iterates the in-memory user list, not one reloaded after resetTables.
                for (UserRecord playBackItem : AppState.getInstance().getUsers()) {
                    int channel = playBackItem.getId();
                    if (channel != 1) {
                        AppState.getInstance().getStorage().deleteUser(channel);//删除除了main屏外的所有网络摄像机
                    }
                }
                AppState.getInstance().getStorage().clearServers();
                // A different operation code is logged here than in completeRecovery, while the
                // description argument is the same.
                AppState.getInstance().getBusiness().writeLog(3, 1034, "admin", OperationDescriber.describeOperation(3, ""));
                try {
                    boolean s = Settings.System.putInt(CustomApplication.getInstance().getContentResolver(),
                            "dual_screen_mode",
                            0);
                    CallerLog.logInfoSimple("recoverSimple dual screen result --> " + s);
                    IActivityManager mm = ActivityManagerNative.getDefault();
                    Configuration config = mm.getConfiguration();
                    if (config != null) {
                        ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).setDualScreenFlag(false);
                        mm.updateConfiguration(config);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                // The app exits instead of restarting the device. The busy flag is cleared
                // afterwards.
                AppState.getInstance().exitApp();
                AppState.getInstance().setBusy(false);
            }
        });
    }

    @Override
    public void exportLog(final String path, final Activity act) {
        // Log export does not use the busy flag, so it can run alongside the other jobs.
        AsyncRunner.execute(new TaskCallback() {
            boolean success = false;

            @Override
            public void runInBackground() {
                File file = new File(act.getFilesDir() + logFileName);
                // logcat -d writes the current buffer to the file and exits. success reflects only
                // this command and not the later copy.
                success = AppUtil.execCommand(
                        "logcat -v time -d -f " + act.getFilesDir() + logFileName + "\n");
                CallerLog.logInfoDetailed("result --> " + success);
                try {
                    // Waits one second before copying. Interruption is only printed, and the copy
                    // goes ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FileUtils.copyFile(file.getAbsolutePath(), path, logFileName);
                // The local log file is deleted whether or not the copy worked.
                file.delete();
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                if (success) {
                    // The shown result depends on whether sync succeeds, which flushes the copied
                    // file to the destination. The toasts reuse the database-export strings.
                    boolean isFlushSucc = AppUtil.execCommand("sync \n");
                    if (isFlushSucc) {
                        ToastUtils.showSuccessResource(R.string.set_config_export_db_success);
                    } else {
                        ToastUtils.showFailResource(R.string.set_config_export_db_fail);
                    }
                    view.dismissProgress();
                } else {
                    ToastUtils.showFailResource(R.string.set_config_export_db_fail);
                }
            }
        });

    }

    @Override
    public void checkUpdate() {
        //从U盘检测升级包
        final String[] pathHolder = new String[1];
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                // The root comes from the stored u_disk_path preference, and the file name comes
                // from AppState.
                String root = PrefsUtils.getString("u_disk_path");
                File file = new File(root, AppState.getInstance().getMcuFileName());
                pathHolder[0] = file.getAbsolutePath();
                AppLog.logDebugPair("single_computer_filePath:", file.getAbsolutePath());
                if (file.exists()) {
                    result = 0;
                } else {
                    // 8079 is the code for a missing file. onFinished passes it to ErrorHelper to
                    // get the warning text.
                    result = 8079;
                }
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                // Only an existing file opens the update dialog, which receives the absolute path.
                if (result == 0) {
                    view.showComputerUpdateDialog(pathHolder[0]);
                } else if (result == 8079) {
                    ToastUtils.showWarn(ErrorHelper.getErrMessage(result));
                }

            }
        });
    }

    @Override
    public void importConfig(final String password, final String path) {
        if (AppState.getInstance().isBusy() ) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            String token = "";
            String label = "";
            int dbVersion;

            @Override
            public void runInBackground() {
                File remoteFile = new File(path);
                // The password hash and salt of user 1 are saved before the database is replaced.
                // onFinished writes them back after a successful import.
                UserRecord channel = AppState.getInstance().getStorage().getUser(
                        1);
                if (channel != null) {
                    token = channel.getPasswordHash();
                    label = channel.getSalt();
                }

                String srcStr = AppState.getInstance().getStorage().getDatabasePath();
                int index = srcStr.lastIndexOf("netkeyboard.db");
                String srcPath = srcStr.substring(0, index - 1);//db dir
                File folder = new File(srcPath + "/tmp");
                try {
                    FileUtils.deleteFile(folder.getPath());
                    // The mkdir outcome only goes to the log, because the copy result below
                    // overwrites result.
                    result = folder.mkdir() ? 0 : -1;
                    AppLog.logDebugPair("clean and new Folder ",
                            "ret:" + result + " path:" + folder.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String tmpSrcDB = srcPath + "/tmp/" + "netkeyboard.db";//tmp dir
                // The chosen file is copied into the staging folder, so decryption and validation
                // never change the source.
                boolean isSuc = FileUtils.copyFileNio(remoteFile, new File(tmpSrcDB));
                result = isSuc ? 0 : -1;
                AppLog.logDebugPair("copy File to tmp  ", "ret:" + result);
                if (!isSuc) {
                    return;
                }
                AppUtil.execCommand("sync \n");
                // Only a file whose name ends with configurationData, the name exportConfig
                // writes, is decrypted. Any other file is validated as it is.
                if (path.endsWith("configurationData")) {//已经导出加密的
                    AppState.getInstance().getBusiness().decryptCfgFile(tmpSrcDB, password);
                    AppUtil.execCommand("sync \n");
                }

                SQLiteDatabase sqliteDatabase=SQLiteDatabase.openDatabase(tmpSrcDB, null, SQLiteDatabase.OPEN_READONLY);
                AppLog.logDebugPair("check DB  ", "start check ");
                // A decryption failure is not checked on its own. A wrong password shows up here
                // as a version of 0.
                dbVersion=checkDatabaseVersion(sqliteDatabase);

                if (dbVersion == 0) {
                    sqliteDatabase.close();
                    // 8006 makes onFinished show the invalid-database message without exiting the
                    // app.
                    result = 8006;
                    return;
                }
                AppLog.logInfoPair("check DB  ", " check success!");
                //拷贝文件
                String CarmeraFrom= srcStr.substring(0,srcStr.lastIndexOf("netkeyboard.db")-1);
                // A backup tmp.db of the live database is made in the same folder before it is
                // overwritten.
                AppUtil.execCommand("cp " +srcStr+" "+ CarmeraFrom + "/tmp.db");

                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                File dstFile = new File(srcStr);
                isSuc = FileUtils.copyFileNio(new File(tmpSrcDB), dstFile);
                result = isSuc ? 0 : -1;
                if(result!=0 ){
                    // If overwriting fails, the backup is moved back over the live path and result
                    // stays -1.
                    AppUtil.execCommand("mv "+CarmeraFrom + "/tmp.db"+" "+srcStr);
                    AppLog.logWarnPair("MaintainPresenter2", "import db failed, but resume !");
                    return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "copy sleep err");
                    result = 8007;
                    return;

                }
                // A failed sync is reported as 8007, which onFinished treats as a general failure.
                isSuc = AppUtil.execCommand("sync \n");
                if (!isSuc) {
                    result = 8007;
                    return;
                }

                result = 0;

                //重置通道序列号并清除登录选项
                resetConfigState();

                if (result == 0) {
                    AppState.getInstance().getBusiness().
                            writeLog(3,
                                    94,
                                    "admin",
                                    OperationDescriber.
                                            describeOperation(2, ""));
                }
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                // The outcomes are 8006 for an invalid file, 0 for success, and any other value
                // (-1 or 8007) for failure. A general failure also exits the app, while an invalid
                // file leaves it running.
                if (result == 8006) {
                  ToastUtils.showWarnResource(R.string.set_config_import_db_invalid);
                } else if (result == 0) {
                    ToastUtils.showSuccessResource(R.string.set_config_import_db_success);

                    // The restore of user 1's credentials and the app exit run on a Timer thread
                    // after onFinished returns, so the busy flag is already cleared when they run.
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            //设置main token及label
                            UserRecord channel = AppState.getInstance().getStorage().
                                    getUser(1);
                            if (channel != null) {
                                channel.setPasswordHash(token);
                                channel.setSalt(label);
                                AppState.getInstance().getStorage().updateUserPassword(channel);
                            }
                            AppState.getInstance().exitApp();
                        }
                    };
                    CallerLog.logInfoSimple("importCfg " + " importDbVersion=" + dbVersion + " " +
                            " currentDbVersion=2298113");
                    // Files older than the newest accepted version wait 5000 ms, and the rest wait
                    // 1000 ms. For example, an import of version 1600000 waits 5000 ms, and one of
                    // 2298113 waits 1000 ms.
                    timer.schedule(task, dbVersion < 2298113 ? 5000 : 1000);
                } else {
                    ToastUtils.showFailResource(R.string.set_config_import_db_fail);
                    AppState.getInstance().exitApp();
                }
                AppState.getInstance().setBusy(false);
            }
        });
    }
}
