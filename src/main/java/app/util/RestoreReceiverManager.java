/*
 * Hooks two broadcast receivers into a context. One switches the business layer's PTZ module on or
 * off; the other runs a factory restore that only permission holders can trigger.
 * registerReceivers also writes the version label and OEM string to an info file, and
 * unregisterReceivers must later be called on the same context. The restore is guarded by the
 * AppState busy flag and clears preferences on the receiving thread. A background task then
 * deletes the database, logs the operation and resets dual-screen mode, then clears the flag and
 * exits.
 */
package app.util;

import android.netkeyboard.NetKeyboardManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.provider.Settings;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.OperationDescriber;

import java.io.File;

/**
 * 恢复管理类
 */

public class RestoreReceiverManager {

    //恢复出厂设置广播
    private static final String RESTORE_BROADCAST = "com.hikvision.ds1600k.restore";
    // Only a sender holding this signature permission (see the manifest) can trigger the restore.
    private static final String RESTORE_PERMISSION = "com.hikvision.keyboards.permission.RESTORE";
    //主程序信息文件路径
    private static String infoFilePath = "/data/user/0/mainAppInfo.txt";

    //PTZ摇杆使能广播
    private static final String PTZ_JOYSTICK = "com.hikvision.joystick.enable";

    //PTZ使能广播接收
    private static BroadcastReceiver ptzReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "enable" extra turns the module on; true maps to 1 and false
            // to 0.
            boolean enable = intent.getBooleanExtra("enable", true);
            CallerLog.logInfo("***** mPTZReceiver = " + enable);
            // An exception from the business layer is printed and does not escape onReceive.
            try {
                AppState.getInstance().getBusiness().enablePtzModule(enable ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //恢复出厂设置广播接收
    private static BroadcastReceiver restoreReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            CallerLog.logInfo("***** mRestoreReceiver = " + "Restore Start,Please wait!");
            // The intent's contents are ignored; restoreConfiguration uses the busy flag to decide
            // whether to run.
            restoreConfiguration();

        }
    };



    public static void registerReceivers(Context context) {

        IntentFilter ptzIntentFilter = new IntentFilter();
        ptzIntentFilter.addAction(PTZ_JOYSTICK);
        context.registerReceiver(ptzReceiver,ptzIntentFilter);

        IntentFilter restoreIntentFilter = new IntentFilter();
        restoreIntentFilter.addAction(RESTORE_BROADCAST);
        // A null scheduler makes onReceive run on the main thread, so restoreConfiguration starts
        // there.
        context.registerReceiver(restoreReceiver, restoreIntentFilter, RESTORE_PERMISSION, null);

        //记录主程序信息
        String versionName = AppUtil.getVersionLabel(context);
        String oemName = context.getResources().getString(R.string.oem_info);
        // The file holds one line in the form "<versionName>,<oemName>".
        FileUtils.writeStringToFile(versionName + "," + oemName,new File(infoFilePath));
    }


    private static void restoreConfiguration() {
        // A restore requested while the app is busy, including while another restore is running,
        // is dropped with a log line and not retried.
        if (AppState.getInstance().isBusy()) {
            CallerLog.logInfo("***** mRestoreReceiver = " + "Restore Configure Failed, Device is busy!");
            return;
        }
        // The flag is set before any work and cleared only in onFinished, so a second restore
        // broadcast arriving meanwhile is refused above.
        AppState.getInstance().setBusy(true);
        // Preferences are cleared synchronously on the calling thread, before the background task
        // is queued.
        PrefsUtils.clearAll();
        CallerLog.logInfo("***** mRestoreReceiver = " + "Clear SP Files!");

        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                //清除本地数据库
                AppState.getInstance().getStorage().closeDatabase();
                String dbPath = AppState.getInstance().getStorage().getDatabasePath();
                String dbCleanCmd = "rm "+dbPath +"\n";
                CallerLog.logInfo("clean Db Cmd: " +dbCleanCmd);
                // The rm result is only logged, so a failed delete does not stop the remaining
                // restore steps.
                boolean callback = AppUtil.execCommand(dbCleanCmd);
                CallerLog.logInfo("clean Db Cmd ret: " +callback);

                //记录在数据库的日志文件

                AppState.getInstance().getBusiness()
                        .writeLog(3,
                                12290, "admin",
                                OperationDescriber.describeOperation(3, ""));

                try {
                    // Writes 0 to the dual_screen_mode system setting, then clears the netkeyboard
                    // service's dual-screen flag and re-applies the current configuration. Only
                    // RemoteException is caught here.
                    boolean dualScreen = Settings.System.putInt(
                            CustomApplication.getInstance().getContentResolver()
                            , "dual_screen_mode"
                            , 0);
                    CallerLog.logInfoSimple("recoverSimple dual screen result --> " + dualScreen);
                    IActivityManager am = ActivityManagerNative.getDefault();
                    Configuration mConfig = am.getConfiguration();
                    // The flag is cleared and the configuration pushed only when the activity
                    // manager returns one.
                    if (mConfig != null) {
                        ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).setDualScreenFlag(false);
                        am.updateConfiguration(mConfig);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                CallerLog.logInfo("***** mRestoreReceiver = " + "Restore Configure Success!");


            }

            @Override
            public void onFinished() {
                // Runs after runInBackground, so the busy flag stays set for the whole restore and
                // is released just before the app exits.
                AppState.getInstance().setBusy(false);
                CallerLog.logInfo("***** mRestoreReceiver = " + "Restore Configure Finish!");
                AppState.getInstance().exitApp();
            }
        });

    }

    /**
     * Both receivers must have been registered on this context; Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public static void unregisterReceivers(Context context){
        context.unregisterReceiver(ptzReceiver);
        context.unregisterReceiver(restoreReceiver);
    }

}
