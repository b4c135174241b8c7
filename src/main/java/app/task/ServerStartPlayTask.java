/*
 * Starts live video in one server preview window, either by keyboard channel number (play type 1)
 * or by a wall resource's device code (play type 2), and optionally hands PTZ control to that
 * source. onPreExecute shows the surface and captures its holder, and doInBackground stops a
 * running main stream, starts the new one and calls setOperateDevice. onPostExecute then records
 * channel, address, name and bitrate on the window and sets its label, or resets the window and
 * shows a toast. The ignored flag is set at the start and cleared when the task finishes; on
 * timeout the task is cancelled and cleanUi stops the window's stream.
 */
package app.task;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIWallResource;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import app.preview.PlayWindow;
import app.util.CallerLog;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class ServerStartPlayTask extends CallbackTask<Void, Void, Integer> {

    /**
     * For type 2 a negative value is passed to the start as 0, and to setOperateDevice as 0 as
     * well.
     */
    private int channelNo;
    private JNIWallResource wallResource;
    private boolean controlPtz;
    private PlayWindow serverWindow;
    private SurfaceHolder surfaceHolder;
    /**
     * 1 starts by channel number with no device object, 2 starts by wallResource.code; other
     * values skip both start calls.
     */
    private int playType;
    private int playResult;

    /**
     * Bound to the constructing thread, so the timeout cleanUi touches the views on that thread.
     * The task is cancelled, so a start that ends later goes to onCancelled, not onPostExecute.
     */
    private Handler cleanUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancel(false);
            cleanUi();
        }
    };

    public ServerStartPlayTask(int channelNo, JNIWallResource wallResource, int playType,
                               PlayWindow serverWindow, boolean controlPtz, int windowIndex) {
        this.channelNo = channelNo;
        this.wallResource = wallResource;
        this.playType = playType;
        this.serverWindow = serverWindow;
        this.controlPtz = controlPtz;
    }

    /**
     * Stops the stream and pauses its data on a new thread, then restores the add-preview button
     * and stream type 0 on the handler's thread.
     */
    private void cleanUi() {
        CallerLog.logInfoCaller("ServerStartPlayTask cleanUI ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallerLog.logInfoCaller("ServerStartPlayTask cleanUI after to stop play");
                serverWindow.getPreviewer().stopPlay(serverWindow.getWindowIndex());
                serverWindow.getPreviewer().setDataPaused(true);
            }
        }).start();

        LoadingManager.dismiss();
        serverWindow.getView().hideProgressBar();
        serverWindow.getView().hideStatusBar();
        serverWindow.getView().hideLiveSurface();
        serverWindow.getView().showAddPreviewButton();
        serverWindow.setIgnored(false);
        serverWindow.setStreamType(0);
    }

    @Override
    public void onTimeout() {
        cleanUiHandler.sendEmptyMessage(1);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (isCancelled()) {
            CallerLog.logInfoCaller("ServerStartPlayTask doInBackground isCancelled ");
            return null;
        }

        // Frees the window index by stopping its current main stream and waiting 100 ms before the
        // new start.
        if (serverWindow.isMainStream()) {
            CallerLog.logInfoSimple("ServerStartPlayTask isPlaying --> ");
            serverWindow.getPreviewer().stopPlay(serverWindow.getWindowIndex());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int result = -1;

        if (playType == 1) {
            CallerLog.logInfoDetailed("ServerStartPlayTask doInBackground keyboard chanNo --> " + channelNo);
            playResult = serverWindow.getPreviewer().startLivePlayer(serverWindow.getWindowIndex(), playType, null, channelNo, 0, surfaceHolder);
        } else if (playType == 2) {
            CallerLog.logInfoDetailed("ServerStartPlayTask doInBackground list name --> " + wallResource.name);
            // Math.max turns a negative channel, for example -1, into 0 for a resource-based
            // start.
            playResult = serverWindow.getPreviewer().startLivePlayer(serverWindow.getWindowIndex(), playType, new JNIDevObj(wallResource.code), Math.max(channelNo, 0), 0, surfaceHolder);
        }

        //控制摇杆
        CallerLog.logInfoDetailed("mIsControlPtz --> " + controlPtz);
        // PTZ control moves to the new source only when the start returned 0 and controlPtz is
        // set; a failed start clears the operate device with (null, 0).
        if (playResult == 0) {
            if (controlPtz) {
                if (playType == 1) {
                    result = AppState.getInstance().getBusiness().setOperateDevice(null, channelNo);
                } else if (playType == 2) {
                    // The nested conditional yields channelNo when it is positive and 0 otherwise,
                    // for example 3 stays 3 and -1 becomes 0.
                    result = AppState.getInstance().getBusiness().setOperateDevice(
                            new JNIDevObj(wallResource.code), channelNo > 0 ? channelNo : 1 != 1 ? channelNo : 0);
                }

                CallerLog.logInfoSimple("setOperateDevice chanNo --> " + serverWindow.getWindowIndex() + ", result--> " + result);
            }
        } else {
            AppState.getInstance().getBusiness().setOperateDevice(null, 0);
        }
        return playResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        serverWindow.getView().hideAddPreviewButton();
        serverWindow.getView().showProgressBar();
        serverWindow.getView().showLiveSurface();
        surfaceHolder = serverWindow.getView().liveSurface.getHolder();
        serverWindow.setIgnored(true);
        // Resumes the previewer's data, which cleanUi and ServerStopPlayTask pause again.
        serverWindow.getPreviewer().setDataPaused(false);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        LoadingManager.dismiss();
        CallerLog.logInfoSimple("ServerStartPlayTask onPostExecute result --> " + result);

        serverWindow.getView().hideProgressBar();
        // Null comes only from the early cancel return in doInBackground.
        if (result == null) {
            return;
        }
        if (result != 0) {
            serverWindow.setStreamType(0);
            String des;
            // Code 25 on a type-1 start gets a message naming the channel number; every other code
            // uses ErrorHelper's text.
            if (result == 25 && playType == 1) {
                des = CustomApplication.getInstance().getString(R.string.x_mon_no_exist, String.valueOf(channelNo));
            } else {
                des = ErrorHelper.getErrMessage(result);
            }
            ToastUtils.showFail(des);
            serverWindow.getView().hideStatusBar();
            serverWindow.getView().hideLiveSurface();
            serverWindow.getView().showAddPreviewButton();
            serverWindow.setDeviceAddress("");
            serverWindow.setDeviceName("");
            // After a failure a type-1 window keeps its channel number and bitrate 1, while any
            // other type goes back to channel 0 and bitrate 0.
            serverWindow.setChannelNo(playType == 1 ? channelNo : 0);
            serverWindow.setBitrate(playType == 1 ? 1 : 0);

        } else {
            serverWindow.setStreamType(1);
            serverWindow.getView().showStatusBar();
            serverWindow.getView().hideAddPreviewButton();
            // Both branches below overwrite this with 1 or 2, so the value stays only for some
            // other play type.
            serverWindow.setBitrate(playType);
            if (playType == 1) {
                serverWindow.setChannelNo(channelNo);
                serverWindow.setDeviceAddress("");
                serverWindow.setBitrate(1);
                String tempName = AppState.getInstance().getBusiness().getCamName(channelNo, null);
                CallerLog.logInfoSimple("ServerStartPlayTask keyboard mChanNo --> " + channelNo + ", camName --> " + tempName);
                // Label example: channel 12 with camera name Lobby shows 12_Lobby and is passed
                // with type 2; with no camera name, the raw channel number is passed with
                // playType.
                if (TextUtils.isEmpty(tempName)) {
                    serverWindow.setDeviceName("");
                    serverWindow.getView().setChannelText(channelNo, null, playType);
                } else {
                    serverWindow.setDeviceName(tempName);
                    serverWindow.getView().setChannelText(0, channelNo + "_" + tempName, 2);
                }
            } else if (playType == 2) {
                CallerLog.logInfoSimple("ServerStartPlayTask list onPostExecute mResource.kbCode --> " + wallResource.kbCode);
                // A kbCode of 0 is stored as channel -1. The label below shows only the name when
                // kbCode is 0 or less, otherwise kbCode_name, for example 5_Gate.
                serverWindow.setChannelNo(wallResource.kbCode == 0 ? -1 : wallResource.kbCode);
                serverWindow.setDeviceAddress(wallResource.code);
                serverWindow.setDeviceName(wallResource.name);
                JNIDevObj devObj = new JNIDevObj(wallResource.code);
                serverWindow.putDevice(serverWindow.getWindowIndex(), devObj);
                serverWindow.setBitrate(2);
                if (wallResource.kbCode <= 0) {
                    serverWindow.getView().setChannelText(0, wallResource.name, playType);
                } else {
                    serverWindow.getView().setChannelText(0, wallResource.kbCode + "_" + wallResource.name, playType);
                }
            }
            CustomApplication.getInstance().keepScreenOn();
        }
        serverWindow.setIgnored(false);
    }

    /**
     * Clears the loading dialog, progress bar and ignored flag; after a timeout, the view reset
     * itself has already been done by cleanUi.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        CallerLog.logInfoCaller("ServerStartPlayTask onCancelled ");
        LoadingManager.dismiss();
        serverWindow.getView().hideProgressBar();
        serverWindow.setIgnored(false);
    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        // A start that succeeded after its timeout stops the stream that cleanUi missed.
        if (result != null && result == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serverWindow.getPreviewer().stopPlay(serverWindow.getWindowIndex());
                }
            }).start();
        }
    }
}
