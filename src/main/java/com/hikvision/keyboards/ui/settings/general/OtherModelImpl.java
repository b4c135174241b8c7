/*
 * Implements OtherModel by reading and writing Android system settings, HDMI sysfs files, the
 * stored PadAttr record, shared preferences, and the business layer reached through AppState.
 * Hardware and storage setters hand their work to AsyncTask, a plain Thread or AsyncRunner.
 * setScreenOffTimeout, getMaxBrightness, isVoiceEnabled and getBrightness run on the caller's
 * thread. setExResolution and setVoiceSave each fetch the PadAttr, change one field and write it
 * back with updatePadAttr; loadExResolution and isVoiceEnabled read those fields back.
 */
package com.hikvision.keyboards.ui.settings.general;

import android.netkeyboard.NetKeyboardManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import app.stream.PadAttr;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.BuzzerAlarm;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings are read and written through system settings, sysfs, stored PadAttr and the business
 * layer. Most calls run off the calling thread. ItemListener results come from onFinished after
 * runInBackground.
 */
public class OtherModelImpl implements OtherModel {
    /**
     * Fetched once at construction and used only by getMaxBrightness.
     */
    private PowerManager powerManager = (PowerManager) CustomApplication.getInstance().getSystemService(Context.POWER_SERVICE);


    /**
     * Runs on AsyncTask's executor. It sets the backlight through the netkeyboard service and also
     * stores the value in the current user's system settings, which is where getBrightness reads
     * it back.
     */
    @Override
    public void setBrightness(final int brightness) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).setBacklightBrightness(brightness);
                Settings.System.putIntForUser(CustomApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness, UserHandle.USER_CURRENT);
            }
        });
    }

    /**
     * Writes the mode string to the HDMI sysfs mode file, then rewrites /cache/display.cfg with
     * one line, and finally stores the mode in PadAttr. Any exception skips the remaining steps.
     * If the first write throws, rFile still refers to the first file, so the finally block closes
     * it.
     */
    @Override
    public void setExResolution(final String resolution) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile rFile = null;
                try {
                    rFile = new RandomAccessFile("/sys/class/display/HDMI/mode", "rw");
                    rFile.writeBytes(resolution); // Set HDMI resolution ratio
                    rFile.close();

                    rFile = new RandomAccessFile("/cache/display.cfg", "rw");
                    // Truncating first means a shorter new line leaves no bytes of an older,
                    // longer line behind.
                    rFile.setLength(0);
                    CallerLog.logInfo("setExResolution --> display=1,iface=4,enable=1,mode=" + resolution);
                    rFile.writeBytes("display=1,iface=4,enable=1,mode=" + resolution + "\n");

                    // The mode is also kept through PadAttr.setResolution, which
                    // loadExResolution reads back. Without stored PadAttr it is not kept.
                    PadAttr info = AppState.getInstance().getStorage().getPadAttr();
                    if (info != null) {
                        info.setResolution(resolution);
                        AppState.getInstance().getStorage().updatePadAttr(info);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (rFile != null)
                            rFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Unlike the other setters, this writes synchronously on the calling thread.
     */
    @Override
    public void setScreenOffTimeout(final int timeout) {
        Settings.System.putInt(CustomApplication.getInstance().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    @Override
    public void loadScreenOffTimeout(final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // Kept as 60000 ms (60 s) when the setting is missing, since the exception is only
            // logged.
            int timeout = 60000;
            @Override
            public void runInBackground() {
                try {
                    timeout = Settings.System.getInt(CustomApplication.getInstance().getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                listener.onResult(timeout);
            }
        });
    }

    @Override
    public int getMaxBrightness() {
        // Returns synchronously from PowerManager; the fragment uses it as the brightness
        // SeekBar's max.
        return powerManager.getMaximumScreenBrightnessSetting();
    }

    /**
     * Passes level 3 for enabled and 2 for disabled to the business layer. The result code is only
     * logged, and onFinished is empty, so callers get no confirmation.
     */
    @Override
    public void setDebugLevel(final boolean enabled) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    int resultCode = AppState.getInstance().getBusiness()
                            .setDebugLevel(enabled ? 3 : 2);
                    CallerLog.logInfoSimple("setDebugLevel--resultCode==" + resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallerLog.logInfoCaller("setDebugLevel--Exception==" + e.toString());
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Runs on a new Thread. Turning off stops the buzzer alarm even when no PadAttr is stored.
     */
    @Override
    public void setVoiceSave(final boolean enabled) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PadAttr info = AppState.getInstance().getStorage().getPadAttr();
                if (info != null) {
                    // The voice-save flag is stored as PadAttr alarm, 1 or 0. isVoiceEnabled
                    // reads it back.
                    info.setAlarm(enabled ? 1 : 0);
                    AppState.getInstance().getStorage().updatePadAttr(info);
                }

                if (!enabled) {
                    BuzzerAlarm.getInstance().stopAlarm();
                }
            }
        }).start();
    }

    @Override
    public void setJoystickSensitivity(final int sensitivity, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // Starts at -1 and is replaced by the business result or by ErrorHelper's code for the
            // exception thrown.
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().setJoySens(sensitivity);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Only 0 counts as success; then the level is saved under joystick_sensitivity and
                // the listener gets 0. Any other code goes to onFailure unchanged.
                if (result == 0) {
                    PrefsUtils.putInt("joystick_sensitivity", sensitivity);
                    listener.onResult(0);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void loadResolutionModes(final ItemListener<List<String>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            List<String> modes = null;

            @Override
            public void runInBackground() {
                File file = new File("sys/class/display/HDMI/modes");
                // The list is created before reading, so an IO failure still leads to onResult
                // with an empty or partial list. Each line gets its newline added back.
                modes = new ArrayList<>();
                FileReader fr = null;
                BufferedReader br = null;
                String read;
                try {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);
                    while ((read = br.readLine()) != null) {
                        modes.add(read + "\n");
                    }

                } catch (IOException e) {
                    Log.e("OtherModel", "IO Exception");
                    e.printStackTrace();

                } finally {
                    try {
                        if (fr != null) {
                            fr.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFinished() {
                if (modes != null) {
                    listener.onResult(modes);
                } else {
                    listener.onFailure(-1);
                }
            }
        });

    }

    @Override
    public boolean isVoiceEnabled() {
        PadAttr streamInfo = AppState.getInstance().getStorage().getPadAttr();
        // Missing PadAttr counts as disabled.
        return streamInfo != null && streamInfo.getAlarm() == 1;
    }

    @Override
    public int getBrightness() {
        // Falls back to 100 when the current user has no stored brightness.
        return Settings.System.getIntForUser(CustomApplication.getInstance().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 100, UserHandle.USER_CURRENT);
    }

    @Override
    public void setDualScreenMode(final boolean enabled, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {
            boolean result = false;
            @Override
            public void runInBackground() {
                try {
                    // result holds only whether the dual_screen_mode write (1 or 0) succeeded. The
                    // netkeyboard flag and configuration update that follow do not affect what the
                    // listener receives.
                    result = enabled ? Settings.System.putInt(CustomApplication.getInstance().getContentResolver(),
                            "dual_screen_mode", 1) :
                            Settings.System.putInt(CustomApplication.getInstance().getContentResolver(),
                            "dual_screen_mode", 0);
                    IActivityManager activityManager = ActivityManagerNative.getDefault();
                    Configuration config = activityManager.getConfiguration();
                    // When a configuration is available, the dual screen flag is set on the
                    // netkeyboard service before the same configuration is pushed back through
                    // updateConfiguration.
                    if (config != null) {
                        ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).setDualScreenFlag(enabled);
                        activityManager.updateConfiguration(config);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFinished() {
                listener.onResult(result);
            }
        });
    }

    @Override
    public void loadExResolution(final ItemListener<String> listener) {
        AsyncRunner.execute(new TaskCallback() {
            String address = null;
            @Override
            public void runInBackground() {
                // Reads the resolution that setExResolution stored in PadAttr.
                PadAttr info = AppState.getInstance().getStorage().getPadAttr();
                if (info != null) {
                    address = info.getResolution();
                }
            }

            @Override
            public void onFinished() {
                // With no PadAttr or no stored value, the listener is never called.
                if (address != null) {
                    listener.onResult(address);
                }
            }
        });
    }
}
