package com.hikvision.keyboards.ui.videowall.playback;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNITimeSeg;
import android.hikvision.padsdk.JNIWinPosition;

import app.playback.RecordSegment;
import lib.keyboard.common.model.wall.WallWindow;
import lib.keyboard.common.util.BackgroundTask;
import lib.keyboard.common.util.CollectionUtil;
import lib.keyboard.common.util.LogUtil;
import lib.keyboard.common.util.TaskExecutor;

import com.hikvision.keyboards.app.ErrorCodeUtil;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.List;

public class VideoWallModelImpl implements VideoWallModel {

    @Override
    public void getSingleWin2(final int selectWinId, final ItemListener<WallWindow> listener) {

        TaskExecutor.execute(new BackgroundTask() {

            WallWindow currentWin;
            // Stays -1 when the SDK returns null without throwing, so onFailure still receives a
            // code.
            int errorCode = -1;

            @Override
            public void runInBackground() {
                try {
                    JNIWinPosition win = com.hikvision.keyboards.app.DataCenter.getInstance().getPadSdk().getSingleWin(selectWinId);
                    if (win != null) {
                        currentWin = new WallWindow(win, 5);
                        LogUtil.debug("VideoWallBackModel --> getSingleWin");
                    }
                } catch (Exception e) {
                    errorCode = ErrorCodeUtil.getErrorCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (currentWin != null) {
                    listener.onResult(currentWin);
                } else {
                    // onFailure is called both on an exception and when the SDK finds no window.
                    listener.onFailure(errorCode);
                }
            }
        });

    }

    @Override
    public void startPlayByCam(final WallWindow playingWin, final JNICycleInfo fCycleItem,
                                final JNITimeSeg fTimeSeg, final ItemListener<List<RecordSegment>> listener) {
        TaskExecutor.execute(new BackgroundTask() {
            int errorCode = -1;
            List<RecordSegment> recordSegList;

            @Override
            public void runInBackground() {
                try {
                    JNIDevObj dev = new JNIDevObj(fCycleItem);
                    LogUtil.debug("startPlayByCam findRecFile dev: " + fCycleItem + " TimeSeg: " + fTimeSeg);
                    JNITimeSeg[] segments = com.hikvision.keyboards.app.DataCenter.getInstance().getPadSdk().findRecFile(dev, fCycleItem.chan, fTimeSeg);

                    // The list is created before the emptiness check, but with no records the
                    // listener only ever receives onFailure(14).
                    recordSegList = new ArrayList<RecordSegment>();
                    if (CollectionUtil.isEmpty(segments)) {
                        // No recording in the requested range. Nothing is configured or stopped on
                        // the wall.
                        errorCode = 14;
                        return;
                    } else {
                        for (JNITimeSeg jniTimeSeg : segments) {
                            RecordSegment recordSegment = new RecordSegment(jniTimeSeg.fileType, jniTimeSeg.getStartTime(), jniTimeSeg.getStopTime());
                            recordSegList.add(recordSegment);
                        }
                        LogUtil.debug("startPlayByCam findRecFile result: " + recordSegList.toString());
                    }

                    int play = com.hikvision.keyboards.app.DataCenter.getInstance().getPadSdk().windowPlaybackCfg(
                            playingWin.winId, playingWin.currentIndex, dev, fCycleItem.chan, fCycleItem.type,
                            JNITimeSeg.getVWPlaySeg(segments[0]));
                    // This result is only logged. Success depends on the last ctrl call alone.
                    LogUtil.debug("startPlayByCam windowPlaybackCfg playRet: " + play);

                    int winType = playingWin.getCurrentCam().winId;
                    LogUtil.debug("startPlayByCam type:" + winType);
                    if (winType == 1) {//电视墙预览
                        play = com.hikvision.keyboards
                                .app.DataCenter.getInstance().getPadSdk()
                                .stopWallPreview(playingWin.winId, playingWin.currentIndex);
                        LogUtil.debug("startPlayByCam stopWallPreview--> playRet: " + play);

                    } else if (winType == 3) {//电视墙回放
                        play = com.hikvision.keyboards
                                .app.DataCenter.getInstance().getPadSdk()
                                .windowPlaybackCtrl(playingWin.winId, playingWin.currentIndex, 2, 0);
                        LogUtil.debug("startPlayByCam PlaybackCtrl:stop --> playRet: " + play);

                        // 101 from the stop aborts before the start call, and 101 is reported as
                        // the failure code.
                        if (play == 101) {
                            errorCode = 101;
                            return;
                        }
                    }

                    play = com.hikvision.keyboards.app.DataCenter.getInstance().getPadSdk().windowPlaybackCtrl(
                            playingWin.winId, playingWin.currentIndex, 1, 0);
                    LogUtil.debug("startPlayByCam windowPlaybackCfg code: " + play);
                    // Any nonzero SDK return counts as failure in onFinished.
                    errorCode = play;
                } catch (Exception e) {
                    errorCode = ErrorCodeUtil.getErrorCode(e);
                    LogUtil.error("startPlayByCam error occur --> error code: " + errorCode);
                }

            }

            @Override
            public void onFinished() {
                if (errorCode == 0) {
                    listener.onResult(recordSegList);
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });
    }

    @Override
    public void startPlayByTime(WallWindow playingWin, JNICycleInfo fCycleItem, JNITimeSeg fTimeSeg,
                                int playbackState, boolean isDragBar, ItemListener<Integer> listener) {
        TaskExecutor.execute(new BackgroundTask() {

            int errorCode = -1;

            @Override
            public void runInBackground() {
                try {
                    JNIDevObj dev = new JNIDevObj(fCycleItem);
                    int chan = fCycleItem.chan;
                    LogUtil.debug("startPlayByTime windowPlaybackCfg -->  dev: " + dev + " chan: " + chan
                            + " TimeSeg: " + fTimeSeg);

                    int play = com.hikvision.keyboards.app.DataCenter.getInstance().getPadSdk().windowPlaybackCfg(
                            playingWin.winId, playingWin.currentIndex, dev, chan, fCycleItem.type,
                            JNITimeSeg.getVWPlaySeg(fTimeSeg));
                    // The configure result is overwritten below. Only the last ctrl call decides
                    // success.
                    LogUtil.debug("startPlayByTime playRet: " + play);
                    String stopLog = "startPlayByTime PlaybackCtrl:replay --> ";
                    if (isDragBar) {//时间条拖动回放
                        if (playbackState == 3) {
                            play = com.hikvision.keyboards.app.DataCenter.getInstance().getPadSdk().windowPlaybackCtrl(
                                    playingWin.winId, playingWin.currentIndex, 4, 0);

                            LogUtil.debug(stopLog + "playStatus=" + playbackState
                                    + "  replayByContinue=" + play);
                        }
                        play = com.hikvision.keyboards.app.DataCenter.getInstance().getPadSdk().windowPlaybackCtrl(
                                playingWin.winId, playingWin.currentIndex, 8, 0);
                        LogUtil.debug(stopLog + "replayByDrag=" + play);
                    } else {
                        play = com.hikvision.keyboards.app.DataCenter.getInstance().getPadSdk().windowPlaybackCtrl(
                                playingWin.winId, playingWin.currentIndex, 4, 0);
                        LogUtil.debug(stopLog + "replayByContinue=" + play);
                    }

                    errorCode = play;
                } catch (Exception e) {
                    errorCode = ErrorCodeUtil.getErrorCode(e);
                    LogUtil.error("startPlayByTime error occur --> error code: " + errorCode);
                }
            }

            @Override
            public void onFinished() {
                if (errorCode == 0) {
                    // On success the listener always receives 0.
                    listener.onResult(errorCode);
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });
    }
}
