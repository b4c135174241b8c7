/*
 * Implements PlaybackService by running each video-wall SDK request on AsyncRunner.
 * runInBackground calls the business object from AppState and stores a result and an error code in
 * the task's own fields, and onFinished reads them to call either onResult or onFailure on the
 * ItemListener. Exceptions are converted to codes by ErrorHelper, so callers learn of failures
 * only through onFailure. Empty SDK replies are mapped to fixed codes (8088, 8087, 14).
 * queryRecordFiles also stops what the window is showing and starts playback of the first found
 * segment, while playRecord reconfigures a window and then resumes it or seeks it. The class keeps
 * no state between calls.
 */
package com.hikvision.keyboards.ui.hcserver.hcback;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNITimeSeg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWallTvms;
import android.hikvision.padsdk.JNIWinPosition;
import android.text.TextUtils;

import app.model.win.VideoWinStruct;
import app.playback.RecordSegment;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoWallBackModelImpl implements PlaybackService {

    @Override
    public void queryWallResources(final String filter,final ItemListener<List<JNIWallResource>> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int errCode = 0;

            JNIWallResource[] datas;
            List<JNIWallResource> result;

            @Override
            public void runInBackground() {
                try {
                    datas = AppState.getInstance().getBusiness().getSearchResult(filter);

                    // A null or empty search reply counts as success with an empty list, and
                    // errCode stays 0.
                    if (ListUtils.isEmpty(datas)) {
                        result = new ArrayList<JNIWallResource>();
                    } else {
                        // Arrays.asList returns a fixed-size list backed by the SDK array, so
                        // listeners cannot add or remove entries.
                        result = Arrays.asList(datas);
                    }
                    errCode = 0;
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    listener.onResult(result);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + errCode);
                    listener.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void queryWindowInfo(final int hWin, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {

            // Starts at -1, so when getSingleWin returns null without throwing, the failure is
            // still reported, with code -1.
            int errCode = -1;

            VideoWinStruct winStruct;
            @Override
            public void runInBackground() {
                try {

                    JNIWinPosition singleWin = AppState.getInstance().getBusiness().getSingleWin(hWin);
                    if (singleWin != null) {
                        winStruct = new VideoWinStruct(singleWin, 4);
                        CallerLog.logInfoIfEnabled("VideoWallBackModel --> getSingleWin" + winStruct.getCurrentCam().id);
                    }
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (winStruct != null) {
                    listener.onResult(winStruct);
                } else {
                    listener.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void queryErrorCode(final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int errCode = -1;

            @Override
            public void runInBackground() {
                // The code from updateResList is passed on as-is: 0 goes to onResult as the value,
                // and anything else to onFailure.
                errCode = AppState.getInstance().getBusiness().updateResList();
            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    listener.onResult(errCode);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + errCode);
                    listener.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void queryChanResources(final String filter, final int startIndex, final ItemListener<List<JNIWallResource>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int errCode = 0;

            List<JNIWallResource> result;
            @Override
            public void runInBackground() {
                try {
                    String ip = null;
                    int port = 0;

                    JNIWallTvms[] execute = AppState.getInstance().getBusiness().getWallTvms();

                    // With no terminal reported, the task fails with 8088 before any wall resource
                    // is requested.
                    if (ListUtils.isEmpty(execute)) {
                        errCode = 8088;
                        return;
                    }

                    // the last terminal's address is used
                    for (JNIWallTvms item : execute) {
                        ip = item.ip;
                        port = item.port;
                    }

                    CallerLog.logInfoIfEnabled("ip --> " + ip + ", port --> " + port);

                    // The display setup for the chosen terminal's address is sent before the
                    // resources are read. Its return value is not checked.
                    AppState.getInstance().getBusiness().getWallDlp(0, ip, port);

                    JNIWallResource[] datas;
                    // An empty or null filter always reads from index 0 and ignores startIndex.
                    // For example, a filter of "" with startIndex 20 calls getWallResource(0, ""),
                    // while "cam" with 20 calls getWallResource(20, "cam").
                    if (TextUtils.isEmpty(filter)) {
                        datas = AppState.getInstance().getBusiness().getWallResource(0, "");
                    } else {
                        datas = AppState.getInstance().getBusiness().getWallResource(startIndex, filter);
                    }

                    // An empty reply fails with 8087 and result stays null.
                    if (ListUtils.isEmpty(datas)) {
                        errCode = 8087;
                    } else {
                        result = Arrays.asList(datas);
                        errCode = 0;
                    }
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    listener.onResult(result);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + errCode);
                    listener.onFailure(errCode);
                }

            }
        });
    }
    @Override
    public void queryRecordFiles(final VideoWinStruct winInfo, final int devID, final JNITimeSeg recTimeSeg, final ItemListener<List<RecordSegment>>  listener) {
        AsyncRunner.execute(new TaskCallback() {

            List<RecordSegment> result;
            int errCode = -1;
            @Override
            public void runInBackground() {
                try {
                    CallerLog.logInfoSimple("startPlayByCam findRecFile --> dev Id: " + devID + " TimeSeg: " + String.valueOf(recTimeSeg));
                    // 调用查找远程录像文件 方法
                    JNIDevObj info = new JNIDevObj();
                    JNITimeSeg[] execute = AppState.getInstance().getBusiness().findRecFile(info, devID, recTimeSeg);

                    CallerLog.logInfoSimple("startPlayByCam findRecFile -->  JNITimeSeg.length=" + (execute == null ? 0 : execute.length));

                    // With no segments found it fails with 14, and nothing is stopped or started
                    // on the window.
                    if (ListUtils.isEmpty(execute)) {
                        errCode = 14;
                        return;
                    }

                    result = new ArrayList<RecordSegment>();
                    if (!ListUtils.isEmpty(execute)) {
                        for (JNITimeSeg item : execute) {
                            // Each SDK segment becomes a RecordSegment built from its file type,
                            // start time and stop time, in the order the SDK returned them.
                            RecordSegment record = new RecordSegment(item.fileType, item.getStartTime() , item.getStopTime());
                            result.add(record);
                        }
                    }

                    int subType = winInfo.getCurrentCam().type;
                    CallerLog.logInfoSimple("startPlayByCam winInfo.getSubWin().mType=" + subType);

                    // Before the new playback, the window's current content is stopped. Type 1
                    // stops the wall preview. Type 3 stops playback with control 2, aborts with
                    // 101 if that stop returns 101, and writes operation log 3082 with the camera
                    // label, or a fixed text when the label is empty. Other types stop nothing.
                    if (subType == 1) {
                        int startRet = AppState.getInstance().getBusiness().stopWallPreview(winInfo.winId, winInfo.currentIndex);
                        CallerLog.logInfoSimple("startPlayByCam stopWallPreview --> stopRet=" + startRet);
                    } else if (subType == 3) {
                        int stopRet = AppState.getInstance().getBusiness().windowPlaybackCtrl(winInfo.winId, winInfo.currentIndex, 2, 0);
                        CallerLog.logInfoSimple("startPlayByCam PlaybackCtrl:stop --> stopRet=" + stopRet);

                        if (stopRet == 101) {
                            errCode = 101;
                            return;
                        }
                        String currSearchEndTime = winInfo.getCurrentCam().label;

                        if (TextUtils.isEmpty(currSearchEndTime)) {
                            currSearchEndTime = "Can't get the end time";
                        }
                        int operationLog = AppState.getInstance().getBusiness().writeOperationLog(winInfo.getCurrentCam().id, 3082, currSearchEndTime);

                        CallerLog.logInfoSimple("startPlayByCam writeOperationLog--Stop- --> operationLog=" + operationLog + "  winInfo.getSubWin().mId=" + winInfo.getCurrentCam().id);
                    }


                    if (!ListUtils.isEmpty(execute)) {
                        // Only the first found segment, converted by getVWPlaySeg, configures the
                        // window. The config result is only logged.
                        JNITimeSeg jniTimeSeg = JNITimeSeg.getVWPlaySeg(execute[0]);
                        int cfgResult = AppState.getInstance().getBusiness().windowPlaybackCfg(winInfo.winId, winInfo.currentIndex, null, devID, 0, jniTimeSeg);
                        CallerLog.logInfoSimple("startPlayByCam PlaybackCfg -->  playRet=" + cfgResult);
                    }

                    // The start control's return becomes the task's code, so a failed start fails
                    // the whole query even though segments were found.
                    errCode = AppState.getInstance().getBusiness().windowPlaybackCtrl(winInfo.winId, winInfo.currentIndex, 1, 0);
                    CallerLog.logInfoSimple("startPlayByCam PlaybackCtrl:start --> code=" + errCode);


                    // The start log, code 3081, uses the first segment's start text and is written
                    // only after a successful start.
                    if (!ListUtils.isEmpty(result) && errCode == 0) {
                        int startOperationLog = AppState.getInstance().getBusiness().writeOperationLog(devID, 3081, result.get(0).getStartTimeText());
                        CallerLog.logInfoSimple("startPlayByCam writeOperationLog--start--startOperationLog===" + startOperationLog);
                    }


                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoCaller("startPlayByCam throw Exception code=" + errCode);
                }
            }

            @Override
            public void onFinished() {

                if (errCode == 44) {
                    listener.onFailure(errCode);
                    return;
                }
                // Success needs both a non-empty segment list and a zero code. Anything else,
                // including 101 from the stop step, goes to onFailure with the stored code.
                if ((result != null) && (result.size() > 0) && (errCode == 0)) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void playRecord(final VideoWinStruct winInfo, final int devID, final JNITimeSeg recTimeSeg, final boolean replayByDrag, final int playStatus, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int errCode = -1;
            @Override
            public void runInBackground() {
                try {

                    // The window is configured with the given time segment first. That result is
                    // only logged, and the outcome comes from the control calls below.
                    int cfgResult = AppState.getInstance().getBusiness().windowPlaybackCfg(winInfo.winId, winInfo.currentIndex, null, devID, 0, recTimeSeg);
                    CallerLog.logInfoSimple("startPlayByTime PlaybackCfg -->cfgRet=" + cfgResult);

                    // On a drag in play status 3, control 4 is sent before control 8, and only
                    // control 8's result is kept. A drag in any other status sends only control 8.
                    // A non-drag request sends control 4 alone.
                    if (replayByDrag) {
                        if (playStatus == 3) {
                            errCode = AppState.getInstance().getBusiness().windowPlaybackCtrl(winInfo.winId, winInfo.currentIndex, 4, 0);
                            CallerLog.logInfoSimple("startPlayByTime PlaybackCtrl:replay --> playStatus=" + playStatus + "  replayByContinue=" + errCode);
                        }
                        errCode = AppState.getInstance().getBusiness().windowPlaybackCtrl(winInfo.winId, winInfo.currentIndex, 8, 0);
                        CallerLog.logInfoSimple("startPlayByTime PlaybackCtrl:replay --> replayByDrag=" + errCode);

                    } else {
                        errCode = AppState.getInstance().getBusiness().windowPlaybackCtrl(winInfo.winId, winInfo.currentIndex, 4, 0);
                        CallerLog.logInfoSimple("startPlayByTime PlaybackCtrl:replay --> replayByContinue=" + errCode);
                    }
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoCaller("startPlayByTime throw Exception code=" + errCode);
                }
            }

            @Override
            public void onFinished() {
                // A zero code is delivered to onResult as the value itself. Any other code,
                // including one from an exception, goes to onFailure.
                if (errCode == 0) {
                    listener.onResult(errCode);
                } else {
                    listener.onFailure(errCode);
                }
            }
        });
    }
}
