/*
 * Runs each wall and PTZ operation of the business layer inside an AsyncRunner task.
 * runInBackground does the SDK calls and stores the outcome in the task's own fields, and
 * onFinished passes that outcome to the listener. Methods that return channels flatten the
 * monitor's window layout into one list. Each window adds its cycle channels in order, so windows
 * holding [5] and [7, 8] give [5, 7, 8]. What counts as success differs by method: a non-empty
 * list, error code 0, a positive channel, or result 0.
 */
package com.hikvision.keyboards.ui.matrix;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinInfo;
import android.hikvision.padsdk.JNIWinPosition;
import android.util.Log;

import app.model.ServerInfo;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.List;

public class MatrixApiImpl implements MatrixApi {

    @Override
    public void getMonitorCams(final int monId,
                               final ItemListener<List<Integer>> listener) {
        AsyncRunner.execute(new TaskCallback() {

            // Stays -1 unless an exception supplies a code, so a missing layout fails with -1.
            int errCode = -1;

            ArrayList<Integer> chans = new ArrayList<>();

            @Override
            public void runInBackground() {
                try {
                    CallerLog.logInfoSimple("getMagMonCam monId --> " + monId);
                    JNIWinPosition singleWin =
                            AppState.getInstance().getBusiness().getSingleWin(monId);
                    if (singleWin != null) {
                        CallerLog.logInfoIfEnabled("getMagMonCam singleWin mult--> "
                                + singleWin.mult);
                        for (JNIWinInfo winInfo : singleWin.winInfo) {
                            for (JNICycleInfo cycInfo : winInfo.cycInfo) {
                                chans.add(cycInfo.chan);
                            }
                        }
                    } else {
                        // A null list marks "no such monitor"; onFinished then reports failure.
                        chans = null;
                    }
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // An empty list is also treated as failure, so a monitor whose windows have no
                // channels is reported like an invalid monitor.
                if (null != chans && chans.size() > 0) {
                    listener.onResult(chans);
                } else {
                    listener.onFailure(errCode);
                }
            }
        });
    }


    @Override
    public void setMultiWindow(final int monId, final int win,
                               final ItemListener<List<Integer>> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int errCode = -1;
            ArrayList<Integer> chans = new ArrayList<>();

            @Override
            public void runInBackground() {
                try {
                    // The layout is read again only when the change returns 0. A non-zero code
                    // leaves the list empty, and that code reaches onFailure.
                    errCode = AppState.getInstance().getBusiness().setWindowMult(monId, win);
                    if (errCode == 0) {
                        JNIWinPosition singleWin =
                                AppState.getInstance().getBusiness().getSingleWin(monId);
                        if (singleWin != null) {
                            for (JNIWinInfo winInfo : singleWin.winInfo) {
                                for (JNICycleInfo cycInfo : winInfo.cycInfo) {
                                    chans.add(cycInfo.chan);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // A zero return from setWindowMult with no window data still ends in onFailure,
                // carrying code 0.
                if (null != chans && chans.size() > 0) {
                    listener.onResult(chans);
                } else {
                    listener.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void clearPassword(final boolean isCleanPsd, final ItemListener<Integer> listener) {
        CallerLog.logInfoIfEnabled("isCleanPsd --> " + isCleanPsd);
        AsyncRunner.execute(new TaskCallback() {

            // Always delivered through onResult, never onFailure: 0 or the unbind code on success,
            // -1 when the server entry is missing or any step throws.
            int result;

            @Override
            public void runInBackground() {
                try {
                    // The unbind happens before the stored password is touched, whether or not
                    // isCleanPsd is set.
                    result = AppState.getInstance().getBusiness().unbindPlatform(1);
                    CallerLog.logInfoIfEnabled("logoutMag result --> " + result);
                    if (isCleanPsd) {
                        // With isCleanPsd set, the password of the stored type-3 server is blanked
                        // and saved. A missing entry yields -1.
                        ServerInfo item = AppState.getInstance().getStorage().getServer(3);
                        if (item != null) {
                            item.setPassword("");
                            AppState.getInstance().getStorage().saveServer(item);
                        } else {
                            result = -1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The listener still gets onResult with -1, so the caller goes on even after a
                    // failed unbind.
                    result = -1;
                }
            }

            @Override
            public void onFinished() {
                listener.onResult(result);
            }
        });
    }

    @Override
    public void switchMonitorCam(final int monId, final int winId, final int camId,
                                 final ItemListener<List<Integer>> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int errCode = -1;
            ArrayList<Integer> chans = new ArrayList<>();

            @Override
            public void runInBackground() {
                try {
                    final JNIDevObj deviceObj = AppState.getInstance().getDeviceObject();
                    Log.v("switchMagCam --> ", "monId: " + monId + " subWin: " + winId + " camId: " +
                            camId);
                    // Starts showing the camera on window winId of monitor monId, using the
                    // current device object.
                    errCode = AppState.getInstance().getBusiness().startWallPreview(
                            monId, winId, deviceObj, camId, 0, 0, 0);
                    CallerLog.logInfoLocated("startWallPreview -- > " + errCode);
                    if (errCode == 0) {
                        JNIWinPosition singleWin =
                                AppState.getInstance().getBusiness().getSingleWin(monId);
                        if (singleWin != null) {
                            for (JNIWinInfo winInfo : singleWin.winInfo) {
                                for (JNICycleInfo cycInfo : winInfo.cycInfo) {
                                    chans.add(cycInfo.chan);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Success depends on the preview code alone, so an empty channel list can still
                // reach onResult.
                if (errCode == 0) {
                    listener.onResult(chans);
                } else {
                    listener.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void switchNextPrev(final int monId, final int winId, final int camId, final int cmd,
                               final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            // Stays -1 when the SDK returns no resource, so that case fails with errCode -1 unless
            // an exception set another code.
            int chan = -1;
            int errCode = -1;

            @Override
            public void runInBackground() {
                try {
                    Log.v("switchMagNextPrev --> ", "monId: " + monId + " subWin: " + winId + " cmd: " +
                            cmd);
                    JNIWallResource resource = AppState.getInstance().getBusiness().
                            switchWallNextPrev(monId, winId, camId, cmd);
                    if (resource != null) {
                        // The new camera number comes from the resource's kbCode field.
                        chan = resource.kbCode;
                    }
                    Log.v("switchMagNextPrev --> ", "cam id: " + chan);
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Zero or negative channels count as failure, just like a null resource.
                if (chan > 0) {
                    listener.onResult(chan);
                } else {
                    listener.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void setPtzDevice(final JNIDevObj deviceObj, final int camId,
                             final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            int errCode = -1;

            @Override
            public void runInBackground() {
                try {
                    CallerLog.logInfoLocated("setPtzMode chan --> " + camId);
                    result = AppState.getInstance().getBusiness().setOperateDevice(deviceObj, camId);
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // A null listener is allowed; the presenter passes null when it only needs to set
                // or clear the PTZ target and ignores the outcome.
                if (listener != null) {
                    if (result == 0) {
                        listener.onResult(result);
                    } else {
                        listener.onFailure(errCode);
                    }
                }
            }
        });
    }
}
