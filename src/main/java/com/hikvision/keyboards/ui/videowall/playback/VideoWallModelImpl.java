/*
 * Runs each wall playback request as a background task through AsyncRunner and reports in
 * onFinished, calling onResult on success and onFailure with a code otherwise. Each task keeps its
 * own errorCode, starting at -1, which an exception replaces with the code ErrorHelper derives
 * from it. Starting playback configures the window and then issues control calls on the same
 * window id and sub-window index. The code of the last control call decides the outcome, and only
 * 0 counts as success.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNITimeSeg;
import android.hikvision.padsdk.JNIWinPosition;

import app.playback.RecordSegment;
import app.logging.AppLog;
import app.model.win.VideoWinStruct;
import app.util.AsyncRunner;
import app.util.ListUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.List;

public class VideoWallModelImpl implements VideoWallModel {

    @Override
    public void getSingleWin(final int selectWinId, final ItemListener<VideoWinStruct> listener) {

        AsyncRunner.execute(new TaskCallback() {

            // currentWin stays null unless the business layer returns a window, so a null window
            // with no exception is reported as failure -1.
            VideoWinStruct currentWin;
            int errorCode = -1;

            @Override
            public void runInBackground() {
                try {
                    JNIWinPosition win = AppState.getInstance().getBusiness().getSingleWin(selectWinId);
                    if (win != null) {
                        currentWin = new VideoWinStruct(win, 5);
                        AppLog.logDebug("VideoWallBackModel --> getSingleWin");
                    }
                } catch (Exception e) {
                    errorCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (currentWin != null) {
                    listener.onResult(currentWin);
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });

    }

    /**
     * Searches the camera's recordings in the requested span, configures the window from the first
     * segment found, clears what the window was showing, then issues the final control call. The
     * listener gets the full segment list only when that call returns 0.
     */
    @Override
    public void startPlayByCam(final VideoWinStruct playingWin, final JNICycleInfo fCycleItem,
                                final JNITimeSeg fTimeSeg, final ItemListener<List<RecordSegment>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int errorCode = -1;
            List<RecordSegment> recordSegList;

            @Override
            public void runInBackground() {
                try {
                    JNIDevObj dev = new JNIDevObj(fCycleItem);
                    AppLog.logDebug("startPlayByCam findRecFile dev: " + fCycleItem + " TimeSeg: " + fTimeSeg);
                    JNITimeSeg[] segments = AppState.getInstance().getBusiness().findRecFile(dev, fCycleItem.chan, fTimeSeg);

                    recordSegList = new ArrayList<RecordSegment>();
                    // With no recordings the task reports error 14 and returns before touching the
                    // window.
                    if (ListUtils.isEmpty(segments)) {
                        errorCode = 14;
                        return;
                    } else {
                        for (JNITimeSeg jniTimeSeg : segments) {
                            // Each native segment becomes a RecordSegment with its file type and
                            // start and stop times, in the order the search returned them.
                            RecordSegment recordSegment = new RecordSegment(jniTimeSeg.fileType, jniTimeSeg.getStartTime(), jniTimeSeg.getStopTime());
                            recordSegList.add(recordSegment);
                        }
                        AppLog.logDebug("startPlayByCam findRecFile result: " + recordSegList.toString());
                    }

                    // Only the first segment's span is configured. This return code is logged and
                    // then overwritten, so it does not affect the result.
                    int play = AppState.getInstance().getBusiness().windowPlaybackCfg(
                            playingWin.winId, playingWin.currentIndex, dev, fCycleItem.chan, fCycleItem.type,
                            JNITimeSeg.getVWPlaySeg(segments[0]));
                    AppLog.logDebug("startPlayByCam windowPlaybackCfg playRet: " + play);

                    // The type of the window's current camera decides how it is cleared: type 1 is
                    // stopped as a preview, type 3 gets control command 2, logged as stop. Other
                    // types go straight to the final call.
                    int winType = playingWin.getCurrentCam().type;
                    AppLog.logDebug("startPlayByCam type:" + winType);
                    if (winType == 1) {//电视墙预览
                        play = AppState.getInstance().getBusiness()
                                .stopWallPreview(playingWin.winId, playingWin.currentIndex);
                        AppLog.logDebug("startPlayByCam stopWallPreview--> playRet: " + play);

                    } else if (winType == 3) {//电视墙回放
                        play = AppState.getInstance().getBusiness()
                                .windowPlaybackCtrl(playingWin.winId, playingWin.currentIndex, 2, 0);
                        AppLog.logDebug("startPlayByCam PlaybackCtrl:stop --> playRet: " + play);

                        // A 101 from that stop aborts before the final call and is reported as the
                        // error; any other stop code is ignored.
                        if (play == 101) {
                            errorCode = 101;
                            return;
                        }
                    }

                    // Command 1 is the last control call, and its code becomes the result.
                    play = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                            playingWin.winId, playingWin.currentIndex, 1, 0);
                    AppLog.logDebug("startPlayByCam windowPlaybackCfg code: " + play);
                    errorCode = play;
                } catch (Exception e) {
                    errorCode = ErrorHelper.getErrCode(e);
                    AppLog.logError("startPlayByCam error occur --> error code: " + errorCode);
                }

            }

            @Override
            public void onFinished() {
                // recordSegList is non-null whenever errorCode is 0, because 0 can only come from
                // the final control call.
                if (errorCode == 0) {
                    listener.onResult(recordSegList);
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * Reconfigures the window at the requested time, then issues control calls. A time bar drag
     * issues command 8, preceded by command 4 when the given state is 3; any other request issues
     * only command 4.
     */
    @Override
    public void startPlayByTime(VideoWinStruct playingWin, JNICycleInfo fCycleItem, JNITimeSeg fTimeSeg,
                                int playbackState, boolean isDragBar, ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int errorCode = -1;

            @Override
            public void runInBackground() {
                try {
                    JNIDevObj dev = new JNIDevObj(fCycleItem);
                    int chan = fCycleItem.chan;
                    AppLog.logDebug("startPlayByTime windowPlaybackCfg -->  dev: " + dev + " chan: " + chan
                            + " TimeSeg: " + fTimeSeg);

                    int play = AppState.getInstance().getBusiness().windowPlaybackCfg(
                            playingWin.winId, playingWin.currentIndex, dev, chan, fCycleItem.type,
                            JNITimeSeg.getVWPlaySeg(fTimeSeg));
                    AppLog.logDebug("startPlayByTime playRet: " + play);
                    String stopLog = "startPlayByTime PlaybackCtrl:replay --> ";
                    if (isDragBar) {//时间条拖动回放
                        // 3 is the value updateControls labels paused, so a paused window gets
                        // command 4 before the drag command.
                        if (playbackState == 3) {
                            play = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                                    playingWin.winId, playingWin.currentIndex, 4, 0);

                            AppLog.logDebug(stopLog + "playStatus=" + playbackState
                                    + "  replayByContinue=" + play);
                        }
                        play = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                                playingWin.winId, playingWin.currentIndex, 8, 0);
                        AppLog.logDebug(stopLog + "replayByDrag=" + play);
                    } else {
                        play = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                                playingWin.winId, playingWin.currentIndex, 4, 0);
                        AppLog.logDebug(stopLog + "replayByContinue=" + play);
                    }

                    errorCode = play;
                } catch (Exception e) {
                    errorCode = ErrorHelper.getErrCode(e);
                    AppLog.logError("startPlayByTime error occur --> error code: " + errorCode);
                }
            }

            @Override
            public void onFinished() {
                // onResult always receives 0 here, so the value carries nothing beyond success.
                if (errorCode == 0) {
                    listener.onResult(errorCode);
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });
    }
}
