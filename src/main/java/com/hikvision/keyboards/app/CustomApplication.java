/*
 * Sets up the keyboard device when the process starts: it starts the web server and the SADP
 * service in the background, opens storage, sets the input method, and installs the crash handler,
 * preferences and a file logger. It also prepares a wake lock, blocks status bar expansion, and
 * hooks native exception callbacks and broadcasts for network exceptions and locale changes. Last,
 * it restores NTP sync, creates working directories and applies the joystick sensitivity. Network
 * exception broadcasts start or stop BuzzerAlarm, and a switch to language code 1 turns off voice
 * recognition. onTerminate stops the service, closes the database and unregisters the receivers
 * that onCreate set up.
 */
package com.hikvision.keyboards.app;

import android.app.Application;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hikvision.padsdk.JNIExceptCallBack;
import android.netkeyboard.NetKeyboardManager;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.asr.AsrManager;
import app.model.NetworkConfig;
import app.stream.PadAttr;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.FileUtils;
import app.util.NtpTimeSync;
import app.util.PrefsUtils;
import app.util.RestoreReceiverManager;
import app.util.ScreenUtils;
import app.util.TaskCallback;
import app.util.WebAppInstaller;
import app.logging.AppLog;
import base.app.core.util.logging.LogFileWriter;

import com.hikvision.keyboards.sadp.SADPService;
import com.hikvision.keyboards.ui.settings.ethernet.EthernetPresenter;
import com.hikvision.keyboards.web.WebService;

import java.io.File;

import org.MediaPlayer.PlayM4.Player;

public class CustomApplication extends Application {

    /**
     * Set as the first step of onCreate and null before it; getInstance returns it for static
     * access.
     */
    private static CustomApplication instance;
    private Intent sadpServiceIntent;
    private Thread sadpThread;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private IntentFilter exceptionFilter;
    private IntentFilter localeFilter;

    /**
     * Reads the EXCEPTION extra with default 0, a type that handleNetworkException ignores.
     */
    private BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.android.netkeyboard.action.Exception")) {
                    int type = intent.getIntExtra("EXCEPTION", 0);
                    AppLog.logInfo(" --> Network exception type = " + type);
                    handleNetworkException(type);
                }
            }
        }
    };

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                // Only code 1 has a case; for any other code the receiver does nothing.
                int code = AppUtil.getLanguageCode();
                switch (code) {
                    case 1: // 英文
                        AppLog.logInfo(" --> Change to English!");
                        if (AppState.getInstance().isVoiceControlEnabled()) {
                            AsrManager.getInstance().stopRecord();
                            AppState.getInstance().setVoiceControlEnabled(false);
                            AppLog.logInfo(" --> stop ASR!");
                        }
                        break;
                }
            }
        }
    };

    /**
     * 解密二进制配置文件
     */
    private void decryptAsrModels() {
        // The copy and the decryption run on their own thread. A failed copy is only printed, and
        // decryption of both files is still attempted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.copyAssetsDir(CustomApplication.getInstance(),
                            "asrfile",
                            "/data");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AppState.getInstance().getBusiness().decryptAsrFile("/data/asrconfig/kws.bin");
                AppState.getInstance().getBusiness().decryptAsrFile("/data/asrconfig/vad.bin");
            }
        }).start();
    }


    /**
     * 重新启动之后恢复NPT连接
     */
    private void restoreNptConnection() {
        boolean nptSwitch = PrefsUtils.getBooleanOr("npt_switch_set_key", false);
        String serverIp = PrefsUtils.getString("npt_ip_set_key");
        // Sync restarts only when the switch is on and a server address is stored; the interval
        // falls back to ModeConstants.currentState.
        if (nptSwitch && !serverIp.isEmpty()) {
            int during = PrefsUtils.getIntOr("npt_during_set_key", ModeConstants.currentState);
            NtpTimeSync.getInstance().startSync(false, serverIp, during, null);
        }
    }


    public static CustomApplication getInstance() {
        return instance;
    }


    private void applyJoystickSensitivity() {
        AsyncRunner.executeFallback(new TaskCallback() {
            // Stays -1 unless the background call returns a value; onFinished logs any nonzero
            // result as a failure.
            int sensitivityResult = -1;

            @Override
            public void runInBackground() {
                // On first run no level is stored (-1), so ModeConstants.primaryState is applied
                // and saved, and later starts apply the saved level.
                if (PrefsUtils.getIntOrMinusOne("joystick_sensitivity") == -1) {
                    sensitivityResult = AppState.getInstance().getBusiness().setJoySens(ModeConstants.primaryState);
                    PrefsUtils.putInt("joystick_sensitivity", ModeConstants.primaryState);
                } else {
                    int level = PrefsUtils.getIntOrMinusOne("joystick_sensitivity");
                    sensitivityResult = AppState.getInstance().getBusiness().setJoySens(level);
                }
            }

            @Override
            public void onFinished() {
                if (0 != sensitivityResult) {
                    CallerLog.logInfoSimple("设置灵敏度失败 result = " + sensitivityResult);
                }
            }
        });
    }

    private void startWebServer() {
        // Installs the web app and starts the native server, waits 200 ms, and only then, in
        // onFinished, starts WebService.
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                WebAppInstaller.installWebApp();
                AppState.getInstance().getBusiness().startWebServer();
                CallerLog.logInfo("****** start web server ****");
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                Intent intent = new Intent(CustomApplication.getInstance(), WebService.class);
                CustomApplication.this.startService(intent);
            }
        });
    }


    private void handleNetworkException(int type) {
        PadAttr camera = AppState.getInstance().getStorage().getPadAttr();
        // Acts only when stored pad attributes exist with alarm 1. Types 1 and 2 start the buzzer and
        // write a log, type 3 stops it, and other types are ignored.
        if (camera != null && camera.getAlarm() == 1) {
            if (type == 1) {
                BuzzerAlarm.getInstance().startAlarm();
                AppState.getInstance().getBusiness().writeLog(2, 39, "", "");

            } else if (type == 2) {
                BuzzerAlarm.getInstance().startAlarm();
                // Type 2 reads the current network state so that its ip goes into the log
                // description.
                NetworkConfig config = new EthernetPresenter(getInstance()).getNetworkState();
                AppState.getInstance().getBusiness().writeLog(2, 38, "",
                        OperationDescriber.describeOperation(26, config.ip));
            } else if (type == 3) {
                BuzzerAlarm.getInstance().stopAlarm();
            }
        }
    }

    public void cancelKeepScreenOn() {
        // Checking isHeld keeps acquire and release from being repeated. wakeLock is created in
        // onCreate, so both methods must be called after it.
        if (wakeLock.isHeld()) {
            AppLog.logInfo("--> cancleKeepScreenOn");
            wakeLock.release();
        }
    }

    public void keepScreenOn() {
        if (!wakeLock.isHeld()) {
            AppLog.logInfo("--> keepScreenOn");
            wakeLock.acquire();
        }
    }

    public void setDefaultInputMethod() {
        String inputName = "com.google.android.inputmethod.pinyin/.PinyinIME";
        // Stores the Pinyin IME as the default in secure settings, logs whether the write
        // succeeded, then clears that IME's app data.
        boolean isSuccess = Settings.Secure.putString(CustomApplication.getInstance().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, inputName);
        AppLog.logInfo("setDefaultIME isSuccess --> " + isSuccess);
        AppUtil.clearAppData("com.google.android.inputmethod.pinyin");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the storage init and background tasks that call getInstance later
        // in onCreate get this object.
        instance = this;

        Log.i("Application -->", " ====================================================");
        Log.i("Application --> ", "Keyboard App is started ...");

        // Runs on AsyncRunner, so it proceeds alongside the storage init below.
        startWebServer();

        AppState.getInstance().initStorage(CustomApplication.getInstance());
        AppState.getInstance().getStorage().openDatabase();

        setDefaultInputMethod();

        // Auto refresh is on only for language code 2.
        AppState.getInstance().setAutoRefresh(AppUtil.getLanguageCode() == 2);

        sadpServiceIntent = new Intent(this, SADPService.class);
        // The check and start run off the main thread, and the service is started only when it is
        // not already running.
        sadpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!AppUtil.isServiceRunning(CustomApplication.this.getApplicationContext(),
                        "com.hikvision.keyboards.sadp.SADPService")) {
                    startService(sadpServiceIntent);
                }
            }
        });
        sadpThread.start();

        CrashHandler.getInstance().init(getApplicationContext());

        // PrefsUtils must be ready before restoreNptConnection and applyJoystickSensitivity, which
        // read preferences, run further down.
        PrefsUtils.init(this);
        ScreenUtils.init(this);

        /*
         * 实时的日志数据写到硬盘
         */
        String filename = FileUtils.joinPath(getApplicationInfo().dataDir, "log.txt");
        LogFileWriter filePrinter = LogFileWriter.create(filename);
        // Log output rotates across at most 30 files, each capped at 50 in LogFileWriter's size
        // unit.
        filePrinter.setMaxFileCount(30);
        filePrinter.setMaxFileSize(50);
        AppLog.setPrinter(filePrinter);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when keepScreenOn acquires the lock.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                CustomApplication.class.getName());

        //不允许下拉起状态栏
        StatusBarManager statusBarManager = (StatusBarManager) this.getSystemService("statusbar");
        if (statusBarManager != null) {
            // DISABLE_EXPAND stops the user from pulling down the status bar.
            statusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
        }

        // Runs "stop adbd" and logs the command's result.
        AppLog.logInfo("stop adbd flag --> " + AppUtil.execCommand("stop adbd"));
        AppState.getInstance().getBusiness().startException(new JNIExceptCallBack() {
            @Override
            public void fCallBack(int what, int arg1, int arg2) {
                AppLog.logInfoPair(" receive jni post Exception -->", " type = " + what);
                // Types 1 to 3 are dropped, and so are 101 to 199; any other type, including 0 and
                // negatives, is posted as a Message through EventDispatcher on channel 2. For
                // example, 150 is dropped and 200 is forwarded.
                if (what == 1 || what == 2 || what == 3) return;

                if (what <= 100 || what > 199) {
                    Message m = new Message();
                    m.what = what;
                    EventDispatcher.getInstance().send(2, m);
                }
            }
        });

        Player player = Player.getInstance();
        if (player != null) {
            // Caps hardware decoding at 16 ports when a Player instance is available.
            player.setMaxHardDecodePort(16);
        }

        decryptAsrModels();

        NetKeyboardManager service = (NetKeyboardManager) getSystemService("netkeyboard");

        if (service != null) {
            // Asks the netkeyboard service to watch for exceptions; exceptionReceiver, registered
            // below, handles the exception broadcasts.
            service.startWatchException();
        }


        exceptionFilter = new IntentFilter();
        exceptionFilter.addAction("com.android.netkeyboard.action.Exception");

        localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(exceptionReceiver, exceptionFilter);
        registerReceiver(localeReceiver, localeFilter);

        // Drives the buzzer off at startup so it does not stay sounding.
        BuzzerAlarm.getInstance().setBuzzer(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registration runs on its own thread, so it may finish after onCreate returns.
                RestoreReceiverManager.registerReceivers(CustomApplication.getInstance());
            }
        }).start();

        /*
         * 重新启动之后恢复NPT连接
         */
        restoreNptConnection();

        // Uses a tmp directory beside the files directory. mkdir creates only one level and its
        // result is ignored, and the path is stored in AppState either way.
        String tmp = getFilesDir().getParent() + "/tmp";
        File tempFile = new File(tmp);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        AppState.getInstance().setTmpDir(tmp);

        File apkDir = new File("/sdcard/Keyboard");
        if (!apkDir.exists()) {
            apkDir.mkdir();
        }

        // Deletes any DS-1600K.apk left in /sdcard/Keyboard on each start.
        String apkPath = "/sdcard/Keyboard" + "/DS-1600K.apk";
        File apk = new File(apkPath);
        if (apk.exists()) {
            apk.delete();
        }

        AppState.getInstance().setDebugEnabled(false);
        // App-side debug is turned off, and the native business layer is set to debug level 2.
        AppState.getInstance().getBusiness().setDebugLevel(2);

        AppState.getInstance().setMcuFileName("DS-30207.bin");

        applyJoystickSensitivity();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLog.logInfo("--> onLowMemory!");
    }

    @Override
    public void onTerminate() {
        // Undoes the onCreate setup: interrupts the SADP thread, stops its service, closes the
        // database and unregisters all three sets of receivers.
        sadpThread.interrupt();
        sadpThread = null;
        stopService(sadpServiceIntent);
        AppState.getInstance().getStorage().closeDatabase();
        super.onTerminate();

        unregisterReceiver(exceptionReceiver);
        unregisterReceiver(localeReceiver);
        RestoreReceiverManager.unregisterReceivers(this);

        AppLog.logInfo("--> onTerminate");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AppLog.logInfo("--> onTrimMemory! level = " + level);
    }

}
