/*
 * Carries out the work behind the web callbacks: network settings, package install with a
 * scheduled reboot, database and Excel import and export, SADP status, keyboard and encoding info,
 * and the maintenance and reboot commands. Most methods return 0 for success and -1 for failure,
 * but getSadpStatus returns the stored status and the Excel and maintenance methods pass their
 * delegate's code through. File methods communicate through JNIPathObj.filePath: imports read it
 * as the uploaded file, and exports overwrite it with the path of the produced file. Shared state
 * lives in the AppState singleton (storage, hardware, busy flag) and in PrefsUtils. Shell work
 * goes through AppUtil.execCommand.
 */
package com.hikvision.keyboards.web;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hikvision.padsdk.JNIEncodePara;
import android.hikvision.padsdk.JNIPathObj;
import android.hikvision.padsdk.JNIWebKBInfo;
import android.hikvision.padsdk.JNIWebNetCfg;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.model.NetworkConfig;
import app.model.ServerInfo;
import app.model.UserRecord;
import app.stream.PadAttr;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.logging.AppLog;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.device.channel.ChannelExcelHandler;
import com.hikvision.keyboards.ui.settings.about.AboutPresenter;
import com.hikvision.keyboards.ui.settings.about.AboutPresenterImpl;
import com.hikvision.keyboards.ui.settings.ethernet.EthernetPresenter;
import com.hikvision.keyboards.ui.settings.maintain.MaintainPresenterImpl;
import com.dradavel.hardlibrary.mtd;

import java.io.File;
import java.util.Iterator;

public class WebOperations {
    /**
     * Created lazily by getInstance. The class has no other fields, so each method depends only on
     * its arguments and the shared singletons.
     */
    private static WebOperations instance;

    public static WebOperations getInstance() {
        if (instance == null) {
            instance = new WebOperations();
        }
        return instance;
    }

    protected int runDeviceCheck() {
        // Returns -1 if busy. Otherwise, while holding the busy flag, it runs
        // MaintainPresenterImpl.resetDatabase and returns its code unchanged.
        if (AppState.getInstance().isBusy()) {
            CallerLog.logInfo(" ********** 键盘本地设备忙");
            return -1;
        }
        AppState.getInstance().setBusy(true);
        MaintainPresenterImpl worker = new MaintainPresenterImpl();
        int retVal = worker.resetDatabase();
        AppState.getInstance().setBusy(false);

        return retVal;
    }

    protected int runDeviceScan() {
        // Same busy-flag pattern as runDeviceCheck, but it delegates to
        // MaintainPresenterImpl.restoreSettings.
        if (AppState.getInstance().isBusy()) {
            CallerLog.logInfo(" ********** 键盘本地设备忙");
            return -1;
        }
        AppState.getInstance().setBusy(true);
        MaintainPresenterImpl worker = new MaintainPresenterImpl();
        int retVal = worker.restoreSettings();
        AppState.getInstance().setBusy(false);

        return retVal;
    }

    /** update  */
    protected int installUpdate(JNIPathObj object) {
        // Checks run synchronously, but the install itself is only scheduled. The method returns 0
        // before anything is installed, so a later install failure is not reported to the web
        // caller.
        if (object == null || TextUtils.isEmpty(object.filePath)) {
            CallerLog.logInfoCaller("web update path is null!");
            return -1;
        }
        CallerLog.logInfo("updateApp filepath --> " + object.filePath);
        final File file = new File(object.filePath);
        if (!file.exists()) {
            CallerLog.logInfoCaller("web update file not exist!");
            return -1;
        }
        // A file that fails the APK check is deleted before returning -1.
        if (!AppUtil.checkApkFile(file)) {
            CallerLog.logInfoCaller("web update file wrong!");
            file.delete();
            return -1;
        }
        // The result decides the preference cleanup in the delayed task. With 1, all preferences
        // are cleared and then kb_save_net_tag and first_tag are stored as true again. With 2, all
        // preferences are cleared, and here user 1's remember setting is also set to -1. Any other
        // value keeps the preferences.
        final int signCheck = AppUtil.checkDowngradeApk(file);
        if (signCheck == 2) {
            // 只检查第一个设备
            Iterator<UserRecord> iterator = AppState.getInstance().getUsers().iterator();
            // Only the first user the iterator returns is examined, and it is changed only if its
            // id is 1.
            if (iterator.hasNext()) {
                UserRecord dev = iterator.next();
                if (dev.getId() == 1) {
                    dev.setRemember(-1);
                    AppState.getInstance().getStorage().updateUserNameAndRemember(dev);
                }
            }
        }

        mtd hardWare = AppState.getInstance().getHardware();
        hardWare.sys_set_decrypt_params();

        Handler handler = new Handler(Looper.getMainLooper());
        // The cleanup, install and reboot alarm run on the main looper 5000 ms later.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (signCheck == 1) {
                    PrefsUtils.clearAll();
                    PrefsUtils.putBoolean("kb_save_net_tag", true);
                    PrefsUtils.putBoolean("first_tag", true);
                } else if (signCheck == 2) {
                    PrefsUtils.clearAll();
                }
                // The path is single-quoted so that spaces or quotes in it reach pm as one
                // argument. The install runs on a separate thread, off the main looper.
                final String command = "pm install -r " + shellQuote(file.getAbsolutePath());
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        AppUtil.execCommand(command);
                    }
                }).start();

                Context context = CustomApplication.getInstance();
                Intent intent = new Intent("android.intent.action.REBOOT");
                intent.putExtra("nowait", 1);
                intent.putExtra("interval", 1);
                intent.putExtra("window", 0);
                // A one-shot REBOOT broadcast is set for 11 s after the delayed task runs, about
                // 16 s after this method returned. On API levels below 19 no alarm is set.
                PendingIntent pdIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // 11秒后重启
                if (Build.VERSION.SDK_INT >= 23) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 11, pdIntent);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 11, pdIntent);
                }
                CallerLog.logInfoCaller("************** update end!");
            }
        }, 5000);
        return 0;
    }

    /** 获取SADP状态  */
    public int getSadpStatus() {
        PadAttr info = AppState.getInstance().getStorage().getPadAttr();

        // Reads the persisted PadAttr value rather than asking the business layer; returns -1 when
        // storage has no PadAttr.
        return info == null ? -1 : info.getSadpStatus();
    }

    /** 设置SADP状态  */
    public int setSadpStatus(int status) {
        // The business layer gets the new status first, and it is persisted only when a PadAttr
        // exists. The method returns 0 even when nothing was persisted.
        AppState.getInstance().getBusiness().setSadpStatus(status);
        PadAttr info = AppState.getInstance().getStorage().getPadAttr();
        if (info != null) {
            info.setSadpStatus(status);
            AppState.getInstance().getStorage().updatePadAttr(info);
        }

        return 0;
    }

    protected int fillEncodeParams(JNIEncodePara encodeParams) {
        // A null argument is the only failure. Otherwise the four fields are copied from the
        // hardware object in place.
        if (encodeParams == null) {
            return -1;
        }
        encodeParams.language = AppState.getInstance().getHardware().getLangVal();

        encodeParams.device_class = AppState.getInstance().getHardware().getDeviceClass();
        encodeParams.oemCode = AppState.getInstance().getHardware().getOemCode();
        encodeParams.devType = AppState.getInstance().getHardware().getDevType();

        return 0;
    }

    /** 键盘信息  */
    protected void fillKbInfo(JNIWebKBInfo kbInfo) {
        AboutPresenter aboutPresenter = new AboutPresenterImpl();
        kbInfo.serialNo = PrefsUtils.getString("serial_tag"); // 序列号 serial_tag
        String devType = PrefsUtils.getString("model_tag");
        // When AppState's OEM code is 2 the model is reported as an empty string; otherwise it
        // comes from the model_tag preference.
        kbInfo.devType = AppState.getInstance().getOemCode() == 2 ? "" : PrefsUtils.getString("model_tag"); // 键盘型号 model_tag
        kbInfo.system = aboutPresenter.getSystemVersion(); // 系统版本
        kbInfo.mainCtrl = AppUtil.getVersionLabel(CustomApplication.getInstance()); // 控制程序版本
        kbInfo.android = Build.VERSION.RELEASE; // Android版本
        kbInfo.decoder = aboutPresenter.getSdkVersion(); // 解码程序版本
        String joyVersion = AppState.getInstance().getBusiness().getJoyVersion();
        // A null or empty getJoyVersion result is reported as V0.0.0.
        kbInfo.mcu = TextUtils.isEmpty(joyVersion) ? "V0.0.0" : joyVersion; // MCU程序版本
    }

    /** 获取网络配置    */
    protected int readNetCfg(JNIWebNetCfg cfg) {
        if (cfg == null) {
            return -1;
        }
        // Any exception while reading the Ethernet state is logged and turned into -1, including a
        // null NetworkConfig. dhcp value 1 maps to bUseDhcp true.
        try {
            EthernetPresenter ethernetPresenter = new EthernetPresenter(CustomApplication.getInstance());
            NetworkConfig deviceConfig = ethernetPresenter.getNetworkState();

            cfg.kbIpMask = deviceConfig.netmask; //子网掩码
            cfg.kbIp = deviceConfig.ip; //静态IP时，键盘IP地址
            cfg.kbGateway = deviceConfig.gateway; //网关
            cfg.bUseDhcp = deviceConfig.dhcp == 1; // 0-静态IP时，1-DHCP
            cfg.kbMac = deviceConfig.mac; // MAC地址
        } catch (Exception e) {
            CallerLog.logInfoCaller("getNetCfg error" + e.getMessage());
            return -1;
        }
        return 0;
    }

    /** 设置网络配置    */
    protected int writeNetCfg(JNIWebNetCfg cfg) {
        try {
            EthernetPresenter ethernetPresenter = new EthernetPresenter(CustomApplication.getInstance());
            // DHCP mode ignores the address fields in cfg. Static mode starts from the current
            // state, so fields not set here, such as mac, keep their values, then forces dhcp to
            // 0. A null cfg throws inside the try and yields -1.
            if (cfg.bUseDhcp) {
                ethernetPresenter.switchToDhcp();
            } else {
                NetworkConfig deviceConfig = ethernetPresenter.getNetworkState();

                deviceConfig.ip = cfg.kbIp; //静态IP时，键盘IP地址
                deviceConfig.gateway = cfg.kbGateway; //网关
                deviceConfig.netmask = cfg.kbIpMask; //子网掩码
                deviceConfig.dhcp = 0; // 0-静态IP时，1-DHCP

                if (!ethernetPresenter.applyStaticIp(deviceConfig)) {
                    return -1;
                }
            }
        } catch (Exception e) {
            CallerLog.logInfoCaller("setNetCfg error" + e.getMessage());
            return -1;
        }
        return 0;
    }

    /** 导入数据库文件并解析  */
    protected int importConfigFile(JNIPathObj pathObj) {
        String filePath = pathObj.filePath;
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            CallerLog.logInfoCaller(" web importCfg db file not exist!");
            return -1;
        }
        // Permissions are opened with chmod 777 before the version is read, and the path is quoted
        // for the shell.
        AppUtil.execCommand("chmod 777 " + shellQuote(filePath));
        int version = AppUtil.readDbVersion(file);
        // A version of 0 rejects the file before the live database is touched.
        if (version == 0) {
            CallerLog.logInfoCaller(" db file invalid!");
            return -1;
        }
        boolean b = importDatabase(version, file.getAbsolutePath());
        return b ? 0 : -1;
    }

    private boolean importDatabase(int importDbVersion, String filePath) {
        // User 1's password hash and salt are captured before the database file is replaced. They
        // are written back at the end, so user 1 keeps its current credentials after any import.
        UserRecord importChannel = AppState.getInstance().getStorage().getUser(1);
        String tempToken = "";
        String tempLabel = "";
        if (importChannel != null) {
            tempToken = importChannel.getPasswordHash();
            tempLabel = importChannel.getSalt();
        }

        String dbPath = AppState.getInstance().getStorage().getDatabasePath();
        // Strips the separator and file name. For example, /data/app/databases/netkeyboard.db
        // gives dbDir /data/app/databases, and tmp.db is created beside the live file.
        String dbDir = dbPath.substring(0, dbPath.lastIndexOf("netkeyboard.db") - 1);
        AppUtil.execCommand("cp " + dbPath + " " + dbDir + "/" + "tmp.db"); // 备份一份，防止导入失败后无法回退
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        File dstFile = new File(dbPath);
        File srcFile = new File(filePath);
        // If the NIO copy fails, the backup is moved back over the live database and the uploaded
        // file is deleted. On success this method does not remove tmp.db.
        if (!FileUtils.copyFileNio(srcFile, dstFile)) { //复制文件
            AppUtil.execCommand("mv " + dbDir + "/" + "tmp.db" + " " + dbPath);
            CallerLog.logInfoCaller("************ import db failed, but resume !");
            srcFile.delete();
            return false;
        }

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            CallerLog.logInfoCaller("copy sleep err");
            srcFile.delete();
            return false;
        }

        if (!AppUtil.execCommand("sync \n")) { // 同步到文件系统
            srcFile.delete();
            return false;
        }

        // Closing and reopening storage makes the following queries read the newly copied file
        // instead of the old handle.
        AppState.getInstance().getStorage().closeDatabase();
        AppState.getInstance().getStorage().openDatabase();

        // 清空服务器的password信息
        final ServerInfo adminChannel = AppState.getInstance().getStorage().getServer(3);
        // The same steps repeat for server ids 3, 2, 1 and 4: clear the password, delete the
        // record under its old id unless the id is -1, then save it again. A missing server is
        // skipped.
        if (adminChannel != null) {
            int oldChanId = adminChannel.getId();
            adminChannel.setPassword("");
            if (adminChannel.getId() != -1) {
                AppState.getInstance().getStorage().deleteServer(oldChanId);
            }
            AppState.getInstance().getStorage().saveServer(adminChannel);
        }
        final ServerInfo lightChannel = AppState.getInstance().getStorage().getServer(2);
        if (lightChannel != null) {
            int oldChanId = lightChannel.getId();
            lightChannel.setPassword("");
            if (lightChannel.getId() != -1) {
                AppState.getInstance().getStorage().deleteServer(oldChanId);
            }
            AppState.getInstance().getStorage().saveServer(lightChannel);
        }
        final ServerInfo commonChannel = AppState.getInstance().getStorage().getServer(1);
        if (commonChannel != null) {
            int oldChanId = commonChannel.getId();
            commonChannel.setPassword("");
            if (commonChannel.getId() != -1) {
                AppState.getInstance().getStorage().deleteServer(oldChanId);
            }
            AppState.getInstance().getStorage().saveServer(commonChannel);
        }
        final ServerInfo calibrationChannel = AppState.getInstance().getStorage().getServer(4);
        if (calibrationChannel != null) {
            int oldChanId = calibrationChannel.getId();
            calibrationChannel.setPassword("");
            if (calibrationChannel.getId() != -1) {
                AppState.getInstance().getStorage().deleteServer(oldChanId);
            }
            AppState.getInstance().getStorage().saveServer(calibrationChannel);
        }
        PrefsUtils.putInt("last_user_id", 0);

        // The uploaded file is deleted on each return path that follows the copy attempt.
        srcFile.delete();

        CallerLog.logInfoSimple("importDbFile  importDbVersion=" + importDbVersion + "  currentDbVersion=" + 2298113);
        // Imports whose version is below 2298113, the value logged as current, wait an extra 5 s
        // before user 1's credentials are restored.
        if (importDbVersion < 2298113) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 恢复导入前的token和label
        UserRecord newLoggedChannel = AppState.getInstance().getStorage().getUser(1);
        // If the imported database has no user 1, nothing is restored and the import still returns
        // true.
        if (newLoggedChannel != null) {
            newLoggedChannel.setPasswordHash(tempToken);
            newLoggedChannel.setSalt(tempLabel);
            AppState.getInstance().getStorage().updateUserPassword(newLoggedChannel);
        }
        return true;
    }

    /** 导入EXCEL文件并解析导入  */
    public int importExcel(JNIPathObj pathObj) {
        String filePath = pathObj.filePath;
        if (TextUtils.isEmpty(filePath)) {
            CallerLog.logInfoCaller(" web excel TextUtils.isEmpty!");
            return -1;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            CallerLog.logInfoCaller(" web excel  file not exist!");
            return -1;
        }
        ChannelExcelHandler excelHandler = new ChannelExcelHandler();
        // The uploaded file is deleted after parsing whatever the handler returns, and that code
        // is returned unchanged.
        int result = excelHandler.importChannelsFromFile(pathObj.filePath);
        file.delete();
        return result;
    }

    /** 导出input_channel_list.xls表格 */
    public int exportInputChannelList(JNIPathObj pathObj) {
        // The incoming filePath only has to be non-null. Output always goes to AppState's temp
        // directory, and on success filePath becomes tmpDir/input_channel_list.xls.
        if (pathObj.filePath == null) {
            return -1;
        }
        String destDir = AppState.getInstance().getTmpDir();
        if (TextUtils.isEmpty(destDir)) {
            return -1;
        }
        File dir = new File(destDir);
        if (!dir.exists()) {
            return -1;
        }
        AppUtil.execCommand("chmod 777 " + shellQuote(destDir));
        ChannelExcelHandler excelHandler = new ChannelExcelHandler();

        int ret = excelHandler.exportChannelsToFile(destDir);
        // A nonzero code from the exporter is returned as it is, before the output file is
        // checked.
        if (ret != 0) {
            return ret;
        }

        destDir += "/input_channel_list.xls";
        File destFile = new File(destDir);
        if (!destFile.exists()) {
            return -1;
        }
        pathObj.filePath = destDir;

        return 0;
    }

    /** 导出netkeyboard.db文件 */
    protected int exportDatabase(JNIPathObj pathObj) {
        if (pathObj.filePath == null) {
            return -1;
        }
        String destDir = AppState.getInstance().getTmpDir();
        if (TextUtils.isEmpty(destDir)) {
            return -1;
        }
        File dir = new File(destDir);
        if (!dir.exists()) {
            return -1;
        }
        String dbPath = CustomApplication.getInstance().getDatabasePath("netkeyboard.db").getAbsolutePath();
        // The live database is copied into the temp directory, and only the copy is opened to
        // clear user passwords. The device keeps its own passwords, and the exported file carries
        // none.
        String command =  "cp " + shellQuote(dbPath) + " " + shellQuote(destDir) + "\n";
        AppUtil.execCommand(command);

        destDir += "/netkeyboard.db"; //拼接文件名
        File file = new File(destDir);
        if (!file.exists()) {
            CallerLog.logInfo(" db file not exist.");
            return -1;
        }
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(destDir, null, SQLiteDatabase.OPEN_READWRITE);
            boolean isSuccess = AppUtil.clearUserPasswordInDb(db);
            db.close();
            AppLog.logDebugPair("clearTempDbAdminInfo", "isSuccess:" + isSuccess);
            // Failing to clear passwords in the copy, or any exception while opening it, returns
            // -1, and filePath is not updated.
            if (isSuccess != true) {
                return -1;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            return -1;
        }
        pathObj.filePath = file.getAbsolutePath();

        return 0;
    }

    /** 重启    */
    protected int rebootDevice() {
        // Returns -1 if busy. Otherwise the result reflects only whether execCommand reported
        // success for the reboot command.
        if (AppState.getInstance().isBusy()) {
            CallerLog.logInfo(" ********** 键盘本地设备忙");
            return -1;
        }
        AppState.getInstance().setBusy(true);
        boolean isSuccess = AppUtil.execCommand("reboot\n");
        AppState.getInstance().setBusy(false);

        return isSuccess ? 0 : -1;
    }

    private static String shellQuote(String arg) {
        // Wraps arg in single quotes and rewrites each embedded quote as '\'' (close, escaped
        // quote, reopen), so the shell sees one literal word. Example: a'b becomes 'a'\''b'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }
}
