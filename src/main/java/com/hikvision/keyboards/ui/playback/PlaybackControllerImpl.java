/*
 * Implements PlaybackController by doing each native call in a background step and turning its
 * integer code into an ItemListener callback when the task finishes. Most methods use AsyncRunner
 * with a TaskCallback, whose fields carry the result from runInBackground to onFinished;
 * writeRecordData uses an AsyncTask instead. Native work goes through AppState's business object
 * or the chosen PlaybackWindow's controller. Where an exception is caught, ErrorHelper turns it
 * into a code. Where a second or external window is passed, it is used instead of the main one.
 */
package com.hikvision.keyboards.ui.playback;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIStorageCfg;
import android.hikvision.padsdk.JNITimeSeg;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.DateUtils;
import app.util.TaskCallback;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import app.playback.PlaybackWindow;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.Calendar;

public class PlaybackControllerImpl implements PlaybackController {
    @Override
    public void startPreview(final PlaybackWindow playWindow, final PlaybackWindow secondWindow, final int streamType,
                             final ItemListener<Integer> listener) {
        // Captures from secondWindow when given, otherwise from playWindow. Unless a sleep is
        // interrupted, the fixed pauses add 800 ms to the capture time before the listener hears
        // back. A zero code goes to onResult and any other code to onFailure.
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                PlaybackWindow window = secondWindow == null ? playWindow : secondWindow;
                result = window.getController().capturePicture(streamType);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void stopRecord(final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;

            @Override
            public void runInBackground() {
                try {
                    // Exceptions from the business layer are caught and turned into a code, so
                    // onFinished still reports through onFailure and the task does not fail.
                    result = AppState.getInstance().getBusiness().stopRecord(1);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void fetchRecordFiles(final PlaybackWindow playWindow, final InputChannel info,
                                 final String dateText, final ItemListener<JNITimeSeg[]> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNITimeSeg[] recordSegments;
            // Starts at -1, so any path that finds no segments without an exception reports
            // onFailure(-1). Examples are an empty or unparsable dateText, or an empty result
            // array.
            int result = -1;

            @Override
            public void runInBackground() {
                // Any window mode other than 0 has its current playback stopped before the search.
                if (playWindow.getWindowMode() != 0) {
                    playWindow.getController().stopPlayback();
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(dateText)) {
                    // dateText must be yyyy-MM-dd; a null parse result skips the search and leaves
                    // recordSegments null.
                    Calendar startTime = DateUtils.parseDate(dateText, "yyyy-MM-dd");
                    if (startTime != null) {
                        JNITimeSeg timeSegment = new JNITimeSeg(startTime);
                        try {
                            recordSegments = AppState.getInstance().getBusiness().findRecFile(
                                    info.getDevice().toNativeDevice(), info.getChanNo(), timeSegment);
                            Thread.sleep(100);

                            // recordSegments.length throws if findRecFile returned null, and the
                            // catch then sets result from that exception.
                            CallerLog.logInfoIfEnabled("mRecFileArray -->" + recordSegments.length);
                        } catch (Exception e) {
                            result = ErrorHelper.getErrCode(e);
                            CallerLog.logInfoCaller("getRecFile onPostExecute catch onFail e --> " + result);
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                // Null and zero-length arrays both count as failure, so onResult only ever
                // receives at least one segment.
                if (recordSegments == null || recordSegments.length <= 0) {
                    CallerLog.logInfoCaller("getRecFile onPostExecute onFail code --> " + result);
                    listener.onFailure(result);
                } else {
                    listener.onResult(recordSegments);
                    recordSegments = null;
                }
            }
        });
    }

    @Override
    public void startRecord(final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;

            @Override
            public void runInBackground() {
                try {
                    JNIStorageCfg storageCfg = new JNIStorageCfg();

                    // fillStorageConfig fills storageCfg and returns a code. The config is passed
                    // to setStorageCfg even when that code is non-zero. Recording only starts when
                    // the code is 0; otherwise the non-zero code reaches onFailure.
                    result = AppUtil.fillStorageConfig(storageCfg);
                    AppState.getInstance().getBusiness().setStorageCfg(storageCfg);
                    Log.v("setStorageInfo -- > ", "result: " + result + " storageCfg: " + storageCfg);

                    if (result != 0) {
                        return;
                    }

                    result = AppState.getInstance().getBusiness().startRecord(1);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void writeRecordData(final byte[] data, final ItemListener<Integer> listener) {
        // Unlike the other methods this uses an AsyncTask, whose onPostExecute receives the value
        // returned by doInBackground.
        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
            int result;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // A null data array throws here on data.length and becomes an ErrorHelper code
                    // rather than escaping the task.
                    result = AppState.getInstance().getBusiness().WriteRecordData(data, data.length);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // This parameter shadows the result field; both hold the same value, because
                // doInBackground returns the field.
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        };

        task.execute();
    }

    @Override
    public void seekLocalPlayback(final Calendar calendar, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                // The segment starts and ends at the same instant. It is sent with the constant
                // 100, and nothing here catches an exception, so a thrown one is not turned into a
                // code.
                JNITimeSeg timeSegment = new JNITimeSeg(calendar, calendar);
                result = AppState.getInstance().getBusiness().localPlaybackCtrl(100, timeSegment);
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void startPlayback(final PlaybackWindow mainWindow, final PlaybackWindow externalWindow, final InputChannel info,
                              final JNITimeSeg timeSegment, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int playResult = 0;
            int errorCode = 0;
            SurfaceHolder surfaceHolder;

            @Override
            public void onStart() {
                super.onStart();
                mainWindow.getPlayWindowView().hideProgressBar();

                PlaybackWindow window = mainWindow;

                // When externalWindow is given, its surface is shown and mainWindow's live surface
                // is hidden.
                if (externalWindow != null) {
                    mainWindow.getPlayWindowView().hideLiveSurface();
                    externalWindow.getPlayWindowView().hideProgressBar();
                    externalWindow.getPlayWindowView().showLiveSurface();
                    window = externalWindow;
                } else {
                    mainWindow.getPlayWindowView().showLiveSurface();
                }

                // The holder comes from the same window that runInBackground later asks to start
                // playback, so the stream goes to the surface that was made visible.
                surfaceHolder = window.getPlayWindowView().liveSurface.getHolder();
            }

            @Override
            public void runInBackground() {
                // A missing channel, a missing device and an offline device all end as playResult
                // -1, so onFailure(-1) is reported and playback is never tried.
                if (info == null) {
                    playResult = -1;
                    CallerLog.logInfoCaller("startPlayback info is null");
                    return;
                }
                Device infoDevice = info.getDevice();
                if (infoDevice == null) {
                    playResult = -1;
                    CallerLog.logInfoCaller("startPlayback device is null");
                    return;
                }

                JNIDevObj device = infoDevice.toNativeDevice();
                playResult = AppState.getInstance().getBusiness().isDeviceOnline(device);
                if (playResult != 0) {
                    CallerLog.logInfoCaller("startPlayback isDeviceOnline is not 0 ");
                    // The code from isDeviceOnline is replaced by -1, so the caller cannot tell it
                    // apart from the null checks.
                    playResult = -1;
                    return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Stays -1 if the query throws, which skips the key check below.
                int isSecretStatus = -1;
                try {
                    isSecretStatus = AppState.getInstance().getBusiness().getHcSecretStatus(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CallerLog.logInfoLocated("dev isSecret status --> " + isSecretStatus);
                if (isSecretStatus == 1) {
                    String secKey = AppState.getInstance().getBusiness().getHcSecretKey(device);
                    CallerLog.logInfoLocated("dev secret key --> " + (secKey == null ? "null" : "***"));

                    String validateCode = device.validateCode;
                    // An empty validateCode, or a key that differs from it, sets errorCode 8086,
                    // but playback still starts. A null key with a non-empty validateCode sets
                    // nothing.
                    if (TextUtils.isEmpty(validateCode) || (secKey != null && !secKey.equals(validateCode))) {
                        errorCode = 8086;
                    }
                }

                PlaybackWindow window = externalWindow == null ? mainWindow : externalWindow;
                // Makes the same window choice as onStart: externalWindow when present, else
                // mainWindow.
                playResult = window.getController().startPlayback(device, info.getChanNo(), timeSegment, surfaceHolder);
                CallerLog.logInfoCaller("startPlayback model result --> " + playResult);
            }

            @Override
            public void onFinished() {
                // errorCode only matters when playback succeeded. playResult 0 with errorCode 8086
                // calls onResult(8086), while a non-zero playResult such as -1 calls onFailure(-1)
                // whatever errorCode holds.
                if (playResult == 0) {
                    if (errorCode == 0) {
                        listener.onResult(playResult);
                    } else {
                        listener.onResult(errorCode);
                    }
                } else {
                    listener.onFailure(playResult);
                }
            }
        });
    }
}
