/*
 * Implements PlaybackSource for a video wall by running every request through AsyncRunner with an
 * anonymous TaskCallback. runInBackground calls the business object from AppState and stores
 * results and status codes in that callback's own fields. onFinished then reads those fields and
 * calls ItemListener.onResult or onFailure. Exceptions are never rethrown; ErrorHelper.getErrCode
 * turns them into codes. Loading wall resources selects a TVMS endpoint before fetching. Record
 * queries configure the window with the first record found, stop its current output by camera
 * type, then start playback.
 */
package com.hikvision.keyboards.ui.ismc.ismcback;

import android.hikvision.padsdk.JNICycleInfo;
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

/**
 * Has no fields of its own, so per-call state lives only inside each TaskCallback and separate
 * calls share nothing here.
 */
public class VideoWallBackModel implements PlaybackSource {

    /**
     * A null or empty search result becomes an empty ArrayList, so success always delivers a
     * non-null list. A non-empty result is an Arrays.asList view of the returned array, which is
     * fixed-size: add or remove on it throws UnsupportedOperationException.
     */
    @Override
    public void searchWallResources(final String keyword, final ItemListener<List<JNIWallResource>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource[] wallResources;
            List<JNIWallResource> resources;
            int resultCode = 0;

            @Override
            public void runInBackground() {
                try {
                    wallResources = AppState.getInstance().getBusiness().getSearchResult(keyword);
                    if (ListUtils.isEmpty(wallResources)){
                        resources = new ArrayList<JNIWallResource>();
                    } else {
                        resources = Arrays.asList(wallResources);
                    }
                    resultCode = 0;
                } catch (Exception e) {
                    resultCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    callback.onResult(resources);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + resultCode);
                    callback.onFailure(resultCode);
                }
            }
        });
    }

    /**
     * Success is decided by whether winStruct was built, not by errCode. If getSingleWin returns
     * null without throwing, the listener gets onFailure with the initial -1.
     */
    @Override
    public void queryCycleInfo(final int winIndex, final ItemListener<VideoWinStruct> callback) {
        AsyncRunner.execute(new TaskCallback() {
            VideoWinStruct winStruct;

            int errCode = -1;

            @Override
            public void runInBackground() {
                try {
                    JNIWinPosition jniWinPosition = AppState.getInstance().getBusiness().getSingleWin(winIndex);
                    if(null != jniWinPosition){
                        winStruct = new VideoWinStruct(jniWinPosition, 4);
                        CallerLog.logInfoIfEnabled("VideoWallBackModel --> getSingleWin" + winStruct.getCurrentCam().id);
                    }
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (null != winStruct){
                    callback.onResult(winStruct);
                    return;
                }else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * Fails with 8088 when no TVMS entries exist and with 8087 when the wall resource list is
     * empty. Any exception yields ErrorHelper's code instead. Only resultCode 0 delivers the list.
     */
    @Override
    public void loadWallResources(final String wallName, final ItemListener<List<JNIWallResource>> callback) {

        AsyncRunner.execute(new TaskCallback() {
            int resultCode = 0;

            String ip;
            int port;

            JNIWallResource[] resources;
            List<JNIWallResource> resourceList;

            @Override
            public void runInBackground() {
                try {

                    JNIWallTvms[] wallTvms = AppState.getInstance().getBusiness().getWallTvms();
                    if ( ListUtils.isEmpty(wallTvms) ) {
                        // no wall TVMS entries available
                        resultCode = 8088;

                        return;
                    }

                    // With a configured ISMC server IP, only an entry whose ip equals it is used.
                    // Otherwise the first entry is used. When no entry matches, ip stays null and
                    // port 0 when getWallDlp is called.
                    String tag = AppState.getInstance().getIsmcServerIp();
                    if(!TextUtils.isEmpty(tag)){
                        for(JNIWallTvms vmsItem : wallTvms){
                            // A non-null entry with a null ip throws here, and the catch turns
                            // that into the reported error code.
                            if ( vmsItem != null && vmsItem.ip.equals(tag) ) {
                                ip = tag;
                                port = vmsItem.port;
                                break;
                            }
                        }
                    }else {
                        if ( wallTvms.length >= 1 ) {
                            ip   = wallTvms[0].ip;
                            port = wallTvms[0].port;
                        }
                    }

                    CallerLog.logInfoIfEnabled("ip --> " + ip + ", port --> " + port);
                    // Its return value is not checked, so only an exception thrown by it stops the
                    // load before resources are requested.
                    AppState.getInstance().getBusiness().getWallDlp(0, ip, port);

                    // Both branches pass 1, and a null or empty wallName is sent as "", so
                    // getWallResource never receives null for the name.
                    if (TextUtils.isEmpty(wallName)) {
                        resources = AppState.getInstance().getBusiness().getWallResource(1,  "");
                    } else {
                        resources = AppState.getInstance().getBusiness().getWallResource(1, wallName);
                    }

                    if (ListUtils.isEmpty(resources)) {
                        // wall resource list is empty
                        resultCode = 8087;
                        return;
                    }

                    // Like the search path, the delivered list is a fixed-size view over the
                    // returned array.
                    resourceList = Arrays.asList(resources);
                    resultCode = 0;
                } catch (Exception e) {
                    resultCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    callback.onResult(resourceList);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + resultCode);
                    callback.onFailure(resultCode);
                }
            }
        });
    }

    /**
     * Configures the window for playback, then sends one or two control codes. The reported code
     * is the return of the last control call, and only 0 counts as success.
     */
    @Override
    public void startPlayback(final VideoWinStruct winStruct, final JNICycleInfo cycleInfo, final JNITimeSeg timeSeg, final boolean dragTimeSeg, final int  playBackStatus, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int resultCode = -1;
            @Override
            public void runInBackground() {
                try {
                    JNIDevObj devObj = new JNIDevObj(cycleInfo);
                    // The channel number is sent only when cycleInfo.device is null or empty. For
                    // example, device "" with chan 5 gives 5, while any non-empty device gives 0.
                    int chanCode = TextUtils.isEmpty(cycleInfo.device) ? cycleInfo.chan : 0;
                    int recFile = 0;


                    // playRet is only logged, so a non-zero configuration result still lets the
                    // control step run.
                    int playRet = AppState.getInstance().getBusiness().windowPlaybackCfg(winStruct.winId, winStruct.currentIndex, devObj, chanCode, recFile, timeSeg);
                    CallerLog.logInfoSimple("startPlayByTime->PlaybackCfg -->" +
                                                    "startPlayByTime" +
                                                    "  playRet: " + playRet
                    );

                    // When dragging from status 3, a continue is sent first and its return is only
                    // logged. For example, continue returning 7 and drag returning 0 still reports
                    // success.
                    if (dragTimeSeg) {
                        if(playBackStatus == 3) {
                            // control code 4: continue
                            int replayByContinue = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                                    winStruct.winId, winStruct.currentIndex,
                                    4, 0 );

                            CallerLog.logInfoSimple("startPlayByTime PlaybackCtrl:replay --> playStatus=" + playBackStatus + "  replayByContinue=" + replayByContinue
                            );
                        }

                        // control code 8: drag
                        int replayByDrag = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                                winStruct.winId, winStruct.currentIndex,
                                8, 0 );

                        // Only the drag call decides the outcome of the drag path.
                        resultCode = replayByDrag;

                        CallerLog.logInfoSimple("startPlayByTime PlaybackCtrl:replay --> replayByDrag=" + replayByDrag
                        );
                    } else {
                        int replayByContinue = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                                winStruct.winId, winStruct.currentIndex,
                                4, 0 );

                        resultCode = replayByContinue;

                        CallerLog.logInfoSimple("startPlayByTime PlaybackCtrl:replay --> replayByContinue=" + replayByContinue
                        );

                    }
                } catch (Exception e) {
                    resultCode = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoCaller("startPlayByTime->throw error "
                                                    + " --> code: " + resultCode
                    );
                }
            }

            @Override
            public void onFinished() {
                // On success the listener always receives 0, since that is the only value reaching
                // this branch.
                if (resultCode == 0) {
                    callback.onResult(resultCode);
                } else {
                    callback.onFailure(resultCode);
                }
            }
        });
    }

    /**
     * Finds record files for the camera and time range, reconfigures the window with the first
     * file, stops whatever the window is showing, and starts playback. Records are delivered only
     * if that whole chain returns 0.
     */
    @Override
    public void queryPlaybackRecords(final VideoWinStruct winStruct, final JNICycleInfo cycleInfo, final JNITimeSeg timeSeg, final int type, final ItemListener<List<RecordSegment>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int resultCode = -1;
            List<RecordSegment> records;

            @Override
            public void runInBackground() {
                try {
                    JNIDevObj devObj = new JNIDevObj(cycleInfo);
                    devObj.loginMode = type;

                    int chanCode = TextUtils.isEmpty(cycleInfo.device) ? cycleInfo.chan : 0;

                    CallerLog.logInfoSimple("startPlayByCam->findRecFile --> kbCode: " + chanCode
                                                    + "code: " + cycleInfo.device
                                                    + " TimeSeg: " + timeSeg
                    );

                    JNITimeSeg[] findRecFile = AppState.getInstance().getBusiness().findRecFile(devObj, chanCode, timeSeg);

                    // With no record files, the task ends with code 14 before touching the window,
                    // so nothing is configured, stopped or started.
                    if (ListUtils.isEmpty(findRecFile)) {
                        resultCode = 14;

                        CallerLog.logInfoSimple("startPlayByCam->findRecFile --> " +
                                                        "findRecFile: empty"
                        );

                        return;
                    }


                    List<RecordSegment> recFileSegments = new ArrayList<RecordSegment>();
                    // Each found segment keeps its file type and start and stop times, in the
                    // order findRecFile returned them.
                    for (JNITimeSeg jTimeSeg: findRecFile) {
                        RecordSegment segment = new RecordSegment(
                            jTimeSeg.fileType,
                            jTimeSeg.getStartTime(),
                            jTimeSeg.getStopTime()
                        );
                        recFileSegments.add(segment);
                    }
                    records = recFileSegments;
                    CallerLog.logInfoSimple("startPlayByCam->findRecFile -->" +
                                                    " result: " + records.toString()
                    );

                    JNITimeSeg timeSegToUse = timeSeg;
                    int recFile = 0;
                    if (!ListUtils.isEmpty(findRecFile)) {
                        // Playback is configured from the first found file, passed through
                        // getVWPlaySeg, rather than from the requested timeSeg. The configuration
                        // return is only logged.
                        timeSegToUse = JNITimeSeg.getVWPlaySeg(findRecFile[0]);
                        int playRet = AppState.getInstance().getBusiness().windowPlaybackCfg(winStruct.winId, winStruct.currentIndex, devObj, chanCode, recFile, timeSegToUse);
                        CallerLog.logInfoSimple("startPlayByCam->PlaybackCfg --> playRet: " + playRet

                        );
                    }

                    // This local shadows the parameter. Type 1 stops a wall preview, type 3 sends
                    // a playback stop, and any other type goes straight to start.
                    int type = winStruct.getCurrentCam().type;
                    CallerLog.logInfoSimple("startPlayByCam->  type: " + type);
                    if (type == 1) {
                        // The stopWallPreview return is only logged and does not prevent the start
                        // call.
                        int playRet = AppState.getInstance().getBusiness().stopWallPreview(winStruct.winId, winStruct.currentIndex);
                        CallerLog.logInfoSimple("startPlayByCam->stopWallPreview--> playRet: " + playRet

                        );
                    } else if (type == 3) {
                        // control code 2: stop
                        int stopRet = AppState.getInstance().getBusiness().windowPlaybackCtrl(winStruct.winId, winStruct.currentIndex, 2, 0 );
                        CallerLog.logInfoSimple("startPlayByCam->PlaybackCtrl:stop "
                                                        + "--> stopRet: " + stopRet
                        );
                        // A stop result of 101 ends the task with 101 and skips the start call.
                        // Other stop results are ignored.
                        if (stopRet == 101) {
                            resultCode = 101;
                            return;
                        }
                    }

                    // control code 1: start
                    int startRet = AppState.getInstance().getBusiness().windowPlaybackCtrl(winStruct.winId, winStruct.currentIndex, 1, 0 );
                    // The start call's return becomes the final code, so 0 here is needed for the
                    // records to be delivered.
                    resultCode = startRet;
                    CallerLog.logInfoSimple(
                                                    "startPlayByCam->PlaybackCtrl:start " + "--> code: " + startRet
                    );

                } catch (Exception e) {
                    resultCode = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoCaller("startPlayByCam->throw error "
                                                    + " --> code: " + resultCode);
                }
            }

            @Override
            public void onFinished() {
                // Found records are dropped whenever any step fails. For example, three segments
                // found but a start returning 5 gives onFailure(5) and no list.
                if (records != null && records.size() > 0 && resultCode == 0) {
                    callback.onResult(records);
                } else {
                    callback.onFailure(resultCode);
                }
            }
        });
    }
}
