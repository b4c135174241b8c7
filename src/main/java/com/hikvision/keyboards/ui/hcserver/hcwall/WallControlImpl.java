/*
 * Implements the wall controller by running each request as an AsyncRunner task: runInBackground
 * makes one or more blocking calls on the business object from AppState and stores a status code
 * and result in the task's own fields, and onFinished hands them to the supplied ItemListener.
 * Most methods report onResult when the status is 0 and onFailure with the code otherwise;
 * switchPrevNext decides by its returned resource and getWallDisplayInfo by a success flag. In
 * most methods an exception thrown in the background step is caught and turned into a code by
 * ErrorHelper. Shared state lives in AppState: getWallDisplayInfo and getWallSettings write the
 * WallInfo from getHcWall, saveScene reads its wall id, and getWallSettings stores the LED wall
 * size and grid list there. Windows are addressed by a window handle plus a 1-based sub-window
 * index, which also selects the sub-window's entry in the position that getSingleWin returns.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWallScene;
import android.hikvision.padsdk.JNIWallTvms;
import android.hikvision.padsdk.JNIWinPosition;
import android.text.TextUtils;
import android.util.Log;

import app.model.WallInfo;
import app.model.WallSession;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.PrefsUtils;
import app.util.TaskCallback;
import app.logging.AppLog;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields of its own; every call builds a fresh task, so concurrent calls share state only
 * through AppState and its business object.
 */
public class WallControlImpl implements WallController {

    /**
     * Wraps the search result for a room as a list; a null or empty array gives an empty list and
     * still succeeds, whereas getResourcesByType fails on an empty result.
     */
    @Override
    public void getWallResources(final String roomIndexCode, final ItemListener<List<JNIWallResource>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // These fields carry the result from runInBackground to onFinished; the status starts
            // at 0 here rather than -1, but every path through the background step assigns it.
            JNIWallResource[] allResource;
            List<JNIWallResource> wallResourceList;
            int nRet = 0;

            @Override
            public void runInBackground() {
                try {
                    allResource = AppState.getInstance().getBusiness().getSearchResult(roomIndexCode);
                    if (ListUtils.isEmpty(allResource)) {
                        wallResourceList = new ArrayList<>();
                    } else {
                        // Arrays.asList gives a fixed-size list backed by the array, so the
                        // listener cannot add or remove entries.
                        wallResourceList = Arrays.asList(allResource);
                    }
                    nRet = 0;
                } catch (Exception ex) {
                    nRet = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    listener.onResult(wallResourceList);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + nRet);
                    listener.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Fire-and-forget: passes null as the first argument together with the wall id, has no
     * listener, and its onFinished does nothing; the background step has no try/catch.
     */
    @Override
    public void setOperateDevice(final int wallId) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                AppState.getInstance().getBusiness().setOperateDevice(null, wallId);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Passes the window id and the three values straight to ctrlDevicePtz; the status starts at -1
     * and the background step has no try/catch around the call.
     */
    @Override
    public void ptzControl(final int winId,
                              final int x, final int y, final int w,
                              final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int nRet = -1;

            @Override
            public void runInBackground() {
                nRet = AppState.getInstance().getBusiness().ctrlDevicePtz(winId, x, y, w);
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    listener.onResult(nRet);
                } else {
                    listener.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Destroys the wall window with the given handle; a 0 from destroyWallWin is passed to
     * onResult, while any other return, or the code derived from an exception, goes to onFailure.
     */
    @Override
    public void closeWindow(int winId, final ItemListener<Integer> bl) {
        AsyncRunner.execute(new TaskCallback() {
            int nRet = -1;

            @Override
            public void runInBackground() {
                try {
                    nRet = AppState.getInstance().getBusiness().destroyWallWin(winId);
                    android.util.Log.v("[APP]HikCentralModel", "closeWin hWin: " + winId + " ret: " + nRet);
                } catch (Exception ex) {
                    nRet = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    bl.onResult(nRet);
                } else {
                    bl.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Moves or resizes a window to the rectangle x, y, w, h through changeWallWin and logs the
     * return code together with the geometry.
     */
    @Override
    public void moveWindow(final int hWin, final int x, final int y, final int w, final int h,
                              final ItemListener<Integer> listener) {

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().changeWallWin(hWin, x, y, w, h);
                    Log.v("[APP]HikCentralModel", " hWin = " + hWin + " ret = " + result +
                            " x = " + x + " y = " + y + " w = " + w + " h = " + h);
                } catch (Exception ex) {
                    result = ErrorHelper.getErrCode(ex);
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

    /**
     * Sets the window's split count, then re-reads the window so the listener gets the layout as
     * the device now reports it.
     */
    @Override
    public void setWindowSplit(final String roomIndexCode, final VideoWinStruct window,
                          final int multiDisplayNum, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            VideoWinStruct winInfo;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().setWindowMult(window.winId, multiDisplayNum);
                    AppLog.logDebugPair("divideWin", "hWin：" + window.winId + " mult:" + multiDisplayNum + " result:" + result);
                    // The window is re-read even when setWindowMult returns non-zero; in that case
                    // onFinished still reports failure with that code.
                    JNIWinPosition win = AppState.getInstance().getBusiness().getSingleWin(window.winId);
                    if (win != null) {
                        // This path builds the VideoWinStruct with 102 as its second argument,
                        // while the other methods in this class pass 4.
                        winInfo = new VideoWinStruct(win, 102);
                        AppLog.logDebug("divideWin --> WinPos: " + win);
                    }
                } catch (Exception ex) {
                    result = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    // If getSingleWin returned null, winInfo stays null and onResult receives null
                    // even though the split succeeded.
                    listener.onResult(winInfo);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * A subWin of -1 enlarges the window's current sub-window, and any other value is used as the
     * sub-window itself; for example, currentIndex 3 with subWin -1 enlarges sub-window 3.
     */
    @Override
    public void enlargeWindow(final VideoWinStruct window, final int subWin, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;
            VideoWinStruct winInfo;

            @Override
            public void runInBackground() {
                try {
                    AppLog.logInfo("windowEnlarge --> hWin:" + window.winId + " subWin:" + window.currentIndex + " " + subWin);
                    if (subWin == -1) {
                        result = AppState.getInstance().getBusiness().windowEnlarge(window.winId, window.currentIndex);
                    } else {
                        result = AppState.getInstance().getBusiness().windowEnlarge(window.winId, subWin);
                    }
                    // The window is re-read only after a successful enlarge; on success with a
                    // null re-read, the listener receives a null winInfo.
                    if (result == 0) {
                        JNIWinPosition win = AppState.getInstance().getBusiness().getSingleWin(window.winId);
                        if (win != null) {
                            winInfo = new VideoWinStruct(win, 4);
                        }
                    }
                    CallerLog.logInfoIfEnabled("windowEnlarge --> ret:" + result);
                } catch (Exception ex) {
                    result = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(winInfo);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Saves a scene either for a window, when window is non-null, or for the output cell at
     * outputCfg's row and column on the current wall; both branches pass operation code 4.
     */
    @Override
    public void saveScene(final int sceneId, final VideoWinStruct window, final JNIOutputCfg outputCfg,
                                final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // The wall id comes from AppState's WallInfo, which getWallDisplayInfo and
                    // getWallSettings assign.
                    final WallInfo alarmList = AppState.getInstance().getHcWall();
                    if (null != window) {
                        result = AppState.getInstance().getBusiness().ctrlWindowScene(
                                window.winId, sceneId, 4);
                        CallerLog.logInfoIfEnabled("SCENE_SAVE win --> code:" + result + " sceneId:" + sceneId);
                    } else {
                        // When window is null, outputCfg must be non-null; a null dereference here
                        // is caught below and reported as the code ErrorHelper derives from it.
                        result = AppState.getInstance().getBusiness().ctrlOutChanScene(
                                alarmList.wallId, outputCfg.row, outputCfg.col,
                                sceneId, 4);
                        CallerLog.logInfoIfEnabled("SCENE_SAVE output --> code:" + result + " sceneId:" + sceneId);
                    }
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

    /**
     * Builds one WallSession per TVMS entry and attaches the DLP walls fetched for that entry's ip
     * and port, with 1 as the first argument.
     */
    @Override
    public void getWallList(ItemListener<ArrayList<WallSession>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            ArrayList<WallSession> sessions = new ArrayList<>();
            int nRet = -1;

            @Override
            public void runInBackground() {
                try {
                    JNIWallTvms[] allTvmsList = AppState.getInstance()
                            .getBusiness().getWallTvms();
                    if (!ListUtils.isEmpty(allTvmsList)) {
                        for (int i = 0; i < allTvmsList.length; i++) {
                            JNIWallDlp[] allWallDlpList = AppState.getInstance()
                                    .getBusiness().getWallDlp(1, allTvmsList[i].ip,
                                            allTvmsList[i].port);
                            WallSession session = new WallSession();
                            session.tvms = allTvmsList[i];
                            // A null DLP array still adds a session; only the dlps list is left
                            // without entries from this TVMS.
                            if (null != allWallDlpList) {
                                session.dlps.addAll(Arrays.asList(allWallDlpList));
                            }
                            sessions.add(session);
                        }
                        if (ListUtils.isEmpty(sessions)) {
                            nRet = 8089;
                        } else {
                            nRet = 0;
                        }
                    } else {
                        // A null or empty TVMS array fails with 8088 and no sessions are built.
                        nRet = 8088;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    nRet = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    listener.onResult(sessions);
                } else {
                    listener.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Selects a TVMS, then queries wall resources of the given type under an index code; it fails
     * with 8088 when there is no TVMS and with 8087 when no resource comes back.
     */
    @Override
    public void getResourcesByType(final String indexCode, final int type, final ItemListener<List<JNIWallResource>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource[] allResource;
            List<JNIWallResource> wallResourceList;
            int nRet = -1;
            String ip = null;
            int port;

            @Override
            public void runInBackground() {
                try {
                    JNIWallTvms[] allTvmsList = AppState.getInstance()
                            .getBusiness().getWallTvms();
                    if (ListUtils.isEmpty(allTvmsList)) {
                        nRet = 8088;
                        return;
                    }

                    // the last TVMS in the list is used
                    for (JNIWallTvms wallTvms : allTvmsList) {
                        ip = wallTvms.ip;
                        port = wallTvms.port;
                    }
                    CallerLog.logInfoIfEnabled("ip --> " + ip + ", port --> " + port);
                    // The array returned by this getWallDlp call is discarded; only the call
                    // itself is made before the resource query.
                    AppState.getInstance().getBusiness()
                            .getWallDlp(0, ip, port);
                    // An empty or null index code falls back to type 0 with an empty code, so the
                    // type argument is ignored in that case.
                    if (TextUtils.isEmpty(indexCode)) {
                        allResource = AppState.getInstance()
                                .getBusiness().getWallResource(0, "");
                    } else {
                        allResource = AppState.getInstance().getBusiness()
                                .getWallResource(type, indexCode);
                    }
                    if (ListUtils.isEmpty(allResource)) {
                        nRet = 8087;
                    } else {
                        wallResourceList = Arrays.asList(allResource);
                        nRet = 0;
                    }
                } catch (Exception ex) {
                    nRet = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    listener.onResult(wallResourceList);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + nRet);
                    listener.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Builds the layout of the current wall in five steps: check the stored wall id, refresh its
     * scenes, pick the matching DLP wall, build one JNIOutputCfg per grid cell and mark the
     * configured ones, then return row, col, output and win in the map.
     */
    @Override
    public void getWallSettings(final ItemListener<Map<String, Object>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            WallInfo wallInfo;
            Map<String, Object> dataMap = new HashMap<>();
            int nRet = -1;


            @Override
            public void runInBackground() {
                try {
                    wallInfo = AppState.getInstance().getHcWall();
                    // A wall id of 0, which getWallDisplayInfo assigns when it finds no wall,
                    // resets the size to 4 by 4 and fails with 8089.
                    if (wallInfo.wallId == 0) {
                        wallInfo.col = 4;
                        wallInfo.row = 4;
                        CallerLog.logInfoCaller("refreshAllData wallId is 0...");
                        nRet = 8089;
                        return;
                    }
                    // A failing scene lookup aborts with -1 instead of the code derived from the
                    // exception, and it leaves the WallInfo size untouched.
                    try {
                        Log.v("[APP]HikCentralModel", " --> refreshAllData wallId:" + wallInfo.wallId);
                        AppState.getInstance().getBusiness().
                                getOutChanScenes(wallInfo.wallId, 0, 0);
                    } catch (Exception ex) {
                        nRet = -1;
                        return;
                    }

                    // The DLP walls are queried by wall id, with a null ip and port 0.
                    final JNIWallDlp[] wallDlpList = AppState.getInstance().getBusiness()
                            .getWallDlp(wallInfo.wallId, null, 0);

                    if (ListUtils.isEmpty(wallDlpList)) {
                        CallerLog.logInfoCaller(" --> wallDlpList is empty");
                        nRet = -1;
                        return;
                    }

                    // default to the first wall, prefer the one with the stored id
                    int wallId = wallInfo.wallId;
                    wallInfo.wallId = wallDlpList[0].id;
                    wallInfo.row = wallDlpList[0].rows;
                    wallInfo.col = wallDlpList[0].columns;
                    wallInfo.name = wallDlpList[0].name;
                    wallInfo.led = wallDlpList[0].isLed;
                    // When no entry matches the stored id, the first entry's values stay; if
                    // several match, the last one wins.
                    for (JNIWallDlp wall : wallDlpList) {
                        if (wall.id == wallId) {
                            wallInfo.wallId = wall.id;
                            wallInfo.row = wall.rows;
                            wallInfo.col = wall.columns;
                            wallInfo.name = wall.name;
                            wallInfo.led = wall.isLed;
                        }
                    }

                    Log.i("[APP]HikCentralModel", "row=" + wallInfo.row + "  col=" + wallInfo.col + " wall=" + wallInfo.wallId);
                    // A non-positive row or column count resets the WallInfo to 4 by 4, with an
                    // empty name and LED off, and fails with 8085.
                    if (wallInfo.row <= 0 || wallInfo.col <= 0) {
                        wallInfo.col = 4;
                        wallInfo.row = 4;
                        wallInfo.name = "";
                        nRet = 8085;
                        wallInfo.led = 0;
                        return;
                    }
                    // The cells are stored row-major; for example, 3 rows by 4 columns gives 12
                    // cells.
                    final int num = wallInfo.row * wallInfo.col;
                    final JNIOutputCfg[] outputCfgs = new JNIOutputCfg[num];
                    for (int i = 0; i < outputCfgs.length; i++) {
                        outputCfgs[i] = new JNIOutputCfg();
                        // Every cell starts in mode 5; the cells reported by getAllWallCfg are
                        // switched to mode 1 further down.
                        outputCfgs[i].mode = 5;
                        outputCfgs[i].isLed = wallInfo.led;
                    }

                    AppState.getInstance().getBusiness().updateResList();
                    // leds
                    if (wallInfo.led == 1) {
                        // For an LED wall, the region's total width and height are stored in
                        // AppState, and its grid list is cleared before it is refilled below.
                        JNIWallDlp dlp = AppState.getInstance().getBusiness().
                                getLedRegion(wallInfo.wallId);

                        if (dlp != null) {
                            AppState.getInstance().setWallWidth(dlp.wallWidth);
                            AppState.getInstance().setWallHeight(dlp.wallHeight);
                            AppState.getInstance().clearGridInfos();
                        }
                        // Per-cell LED sizes are copied only when the grid has exactly one entry
                        // per cell, so grid[k] lines up with outputCfgs[k]; otherwise the cells
                        // keep no LED sizes and no grid entries are added.
                        if (!ListUtils.isEmpty(outputCfgs)
                                && dlp != null && !ListUtils.isEmpty(dlp.grid) &&
                                (num == dlp.grid.length)) {
                            for (int k = 0; k < outputCfgs.length; k++) {
                                outputCfgs[k].ledTotalW = dlp.wallWidth;
                                outputCfgs[k].ledTotalH = dlp.wallHeight;
                                outputCfgs[k].ledW = dlp.grid[k].ledGridWidth;
                                outputCfgs[k].ledH = dlp.grid[k].ledGridHeith;
                                // Only grid entries whose attached value is 0 are added to
                                // AppState's grid list.
                                if (dlp.grid[k].attached == 0) {
                                    AppState.getInstance().addGridInfo(dlp.grid[k]);
                                }
                            }
                        }
                    }
                    // 1. mark the configured outputs
                    final JNIOutputCfg[] allOutput = AppState.getInstance().getBusiness()
                            .getAllWallCfg(wallInfo.wallId);
                    Log.i("[APP]HikCentralModel", "getAllVideoWallCfg end...");
                    if (!ListUtils.isEmpty(allOutput)) {
                        for (JNIOutputCfg output : allOutput) {
                            // Turns the 1-based row and column into the row-major index; with 4
                            // columns, row 2, col 3 maps to (2-1)*4+3-1 = 6. The row and col
                            // values must lie within the wall size, or the array access throws and
                            // is caught below.
                            outputCfgs[(output.row - 1) * wallInfo.col + output.col - 1].mode = 1;
                            outputCfgs[(output.row - 1) * wallInfo.col + output.col - 1].row = output.row;
                            outputCfgs[(output.row - 1) * wallInfo.col + output.col - 1].col = output.col;
                            outputCfgs[(output.row - 1) * wallInfo.col + output.col - 1].type = output.type;
                        }
                    }
                    // 2. fetch all windows
                    final JNIWinPosition[] allWinList = AppState.getInstance()
                            .getBusiness().getAllWallWin(wallInfo.wallId);
                    Log.i("[APP]HikCentralModel", "getAllVideoWallWin end...");

                    dataMap.put("row", wallInfo.row);
                    dataMap.put("col", wallInfo.col);
                    dataMap.put("output", outputCfgs);
                    // The window array is stored exactly as getAllWallWin returned it, so it may
                    // be null or empty.
                    dataMap.put("win", allWinList);
                    nRet = 0;
                } catch (Exception ex) {
                    nRet = ErrorHelper.getErrCode(ex);
                    // For any failure code other than 8085, the size is reset to 4 by 4 and LED to
                    // 0; the wall id and name are kept.
                    if (nRet != 8085) {
                        wallInfo.col = 4;
                        wallInfo.row = 4;
                        wallInfo.led = 0;
                    }
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    listener.onResult(dataMap);
                } else {
                    listener.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Switches the whole wall to the scene given by split, using ctrlOutChanScene with row and
     * column 0 and operation 3; saveScene uses the same call with operation 4.
     */
    @Override
    public void switchScene(final int wallId, final int split, final ItemListener<Integer> bl) {
        AsyncRunner.execute(new TaskCallback() {
            int nRet = -1;

            @Override
            public void runInBackground() {
                try {
                    nRet = AppState.getInstance().getBusiness().ctrlOutChanScene(
                            wallId, 0, 0,
                            split, 3);
                    Log.v("[APP]HikCentralModel", "switchScene --> wallId:" + wallId +
                            " code:" + nRet + " sceneId:" + split);
                } catch (Exception ex) {
                    nRet = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    bl.onResult(nRet);
                } else {
                    bl.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Moves the current sub-window to the next camera when bEnable is true, or to the previous one
     * otherwise; a sub-window whose info has valid 1 and mode 2 is refused with -3 and no switch
     * is attempted.
     */
    @Override
    public void switchPrevNext(final VideoWinStruct window, final boolean bEnable, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource nextResource;
            VideoWinStruct winInfo = new VideoWinStruct();
            int nRet = -1;

            @Override
            public void runInBackground() {
                try {
                    final JNIWinPosition winPos = AppState.getInstance().getBusiness().getSingleWin(window.winId);
                    if (winPos != null && winPos.winInfo != null && winPos.winInfo.length >= window.currentIndex &&
                            winPos.winInfo[window.currentIndex - 1].valid == 1 &&
                            winPos.winInfo[window.currentIndex - 1].mode == 2) {
                        nRet = -3;
                        nextResource = null;
                        return;
                    }
                    // The direction is sent as 1 for next and 0 for previous.
                    int nextOrPre = bEnable ? 1 : 0;
                    Log.i("[APP]HikCentralModel", " --> hWin:" + window.winId + " win.subWin:" +
                            window.currentIndex + " chan:" + window.getCurrentCam().id);
                    nextResource = AppState.getInstance().getBusiness().switchWallNextPrev(
                            window.winId, window.currentIndex,
                            window.getCurrentCam().id, nextOrPre);
                    // On success, the object returned by window.copy() gets camera type 1 and the
                    // new resource's kbCode as its id.
                    if (nextResource != null) {
                        winInfo = window.copy();
                        winInfo.getCurrentCam().type = 1;
                        winInfo.getCurrentCam().id = nextResource.kbCode;
                    } else {
                        // A null resource from the switch fails with -1.
                        nRet = -1;
                    }
                } catch (Exception e) {
                    nextResource = null;
                    nRet = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Success is judged by nextResource rather than by nRet, which remains -1 on a
                // successful switch.
                if (nextResource != null) {
                    listener.onResult(winInfo);
                } else {
                    listener.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Lists the wall's scenes and marks the one whose sceneIdx equals the current scene index read
     * for row and column 0.
     */
    @Override
    public void getScenes(final int wallId, final ItemListener<List<SceneInfo>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallScene[] scenes;
            List<SceneInfo> sceneList = new ArrayList<>();
            int sceneId;
            int nRet = -1;

            @Override
            public void runInBackground() {
                try {
                    scenes = AppState.getInstance().getBusiness().getOutChanScenes(wallId, 0, 0);
                    // 获取场景索引
                    sceneId = AppState.getInstance().getBusiness().getOutChanCurrScene(wallId, 0, 0);
                    CallerLog.logInfoIfEnabled("getScenes -->" + Arrays.toString(scenes));
                    CallerLog.logInfoIfEnabled("getCurrScene --> SceneId: " + sceneId);
                    // No scenes fails with 8090, even though the current scene index was already
                    // read.
                    if (ListUtils.isEmpty(scenes)) {
                        nRet = 8090;
                        return;
                    } else {
                        for (JNIWallScene screen : scenes) {
                            SceneInfo sceneInfo = new SceneInfo(screen, screen.sceneIdx == sceneId);
                            sceneList.add(sceneInfo);
                        }
                    }
                    nRet = 0;
                } catch (Exception e) {
                    nRet = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    listener.onResult(ListUtils.isEmpty(scenes) ? new ArrayList<SceneInfo>() : sceneList);
                } else {
                    listener.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Starts or stops a preview. With no window but an output cell, it creates a window on that
     * cell and previews chanId in sub-window 1. With a window, it stops the current sub-window's
     * preview when chanId is empty or 0, and otherwise previews chanId there.
     */
    @Override
    public void playOnOutput(final String wallId, final String chanId, final VideoWinStruct window,
                                     final JNIOutputCfg outputCfg, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            VideoWinStruct resultWindow = new VideoWinStruct();

            @Override
            public void runInBackground() {
                try {
                    // If both window and outputCfg are null, neither branch runs and the listener
                    // gets -1.
                    if (window == null && outputCfg != null) {
                        // 大屏增加窗口
                        final int winId = AppState.getInstance().getBusiness()
                                .createWallWin(Integer.parseInt(wallId), outputCfg.row, outputCfg.col);
                        // The new window's preview is started on sub-window 1 using fixed values
                        // for the remaining arguments; a non-numeric wallId or chanId throws
                        // NumberFormatException, which is caught below.
                        result = AppState.getInstance()
                                .getBusiness().startWallPreview(winId, 1, null, Integer.parseInt(chanId), 0, 0, -1);
                        if (result == 0) {
                            final JNIWinPosition singleWin = AppState.getInstance()
                                    .getBusiness().getSingleWin(winId);
                            if (singleWin != null) {
                                resultWindow = new VideoWinStruct(singleWin, 4);
                                resultWindow.currentIndex = 1;
                            }
                        }
                    } else if (window != null) {
                        final JNIWinPosition pos = AppState.getInstance().getBusiness().getSingleWin(window.winId);
                        // A request for a non-zero channel on a sub-window whose info has valid 1
                        // and mode 2 is refused with -3 before anything is stopped.
                        if (!TextUtils.isEmpty(chanId) && Integer.parseInt(chanId) != 0 &&
                                pos != null && pos.winInfo != null
                                && pos.winInfo.length >= window.currentIndex &&
                                pos.winInfo[window.currentIndex - 1].valid == 1
                                && pos.winInfo[window.currentIndex - 1].mode == 2) {
                            result = -3;
                            return;
                        }
                        // stop a running playback before changing the preview
                        if (pos != null && pos.winInfo != null && pos.winInfo.length >= window.currentIndex &&
                                pos.winInfo[window.currentIndex - 1].mode == 2) {
                            // Any sub-window in mode 2 first gets windowPlaybackCtrl with
                            // operation 2; a return of 101 aborts with 101, and any other return
                            // carries on.
                            final int playRet = AppState.getInstance().getBusiness().windowPlaybackCtrl(window.winId,
                                    window.currentIndex, 2, 0);
                            Log.v("PlaybackCtrl:stop --> ", "playRet: " + playRet);
                            if (playRet == 101) {
                                result = 101;
                                return;
                            }
                        }
                        // An empty or 0 channel clears the sub-window instead of starting a
                        // preview.
                        if (TextUtils.isEmpty(chanId) || Integer.parseInt(chanId) == 0) {
                            result = AppState.getInstance().getBusiness()
                                    .stopWallPreview(window.winId, window.currentIndex);
                            CallerLog.logInfoIfEnabled("stopWallPreview --> result:" + result);
                            if (result == 0) {
                                // On success, the window given to the listener has its current
                                // camera's stream type, id and type set to 0.
                                resultWindow = window.copy();
                                if (resultWindow.getCurrentCam() != null) {
                                    resultWindow.getCurrentCam().streamType = 0;
                                    resultWindow.getCurrentCam().id = 0;
                                    resultWindow.getCurrentCam().type = 0;
                                }
                                // This call queues a separate async task from inside the
                                // background step, and its completion is not awaited.
                                WallControlImpl.this.setOperateDevice(0);
                            }
                            // Returning here means the clear path never reaches startWallPreview.
                            return;
                        }
                        result = AppState.getInstance()
                                .getBusiness().startWallPreview(window.winId, window.currentIndex,
                                        null, Integer.parseInt(chanId), 0, 0, -1);
                        Log.i("[APP]HikCentralModel", "wallId=" + wallId + " hWin=" + window.winId
                                + " subWin=" + window.currentIndex + " camId=" + chanId);
                        if (result == 0) {
                            final JNIWinPosition singleWin = AppState.getInstance()
                                    .getBusiness().getSingleWin(window.winId);
                            if (singleWin != null) {
                                resultWindow = new VideoWinStruct(singleWin, 4);
                                // The rebuilt window keeps the caller's sub-window index, because
                                // the VideoWinStruct built from the position does not carry it.
                                resultWindow.currentIndex = window.currentIndex;
                            }
                        }
                    }
                } catch (Exception ex) {
                    result = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(resultWindow);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Chooses the working wall. It first looks for the wall id stored in preferences for this
     * device across every TVMS, and otherwise takes the first DLP wall of the first TVMS that has
     * any; the chosen wall's ip, port, id and LED flag are written into AppState's WallInfo.
     */
    @Override
    public void getWallDisplayInfo(final ItemListener<JNIWallDlp> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallDlp wallDlp;
            boolean success = false;
            int nRet = -1;

            @Override
            public void runInBackground() {
                try {
                    JNIDevObj devObj = AppState.getInstance().getDeviceObject();
                    CallerLog.logInfoLocated("devObj --> " + devObj);
                    // The preference key is the device field and the name joined by an underscore;
                    // a null device object throws here and takes the failure path, which resets
                    // the wall id.
                    String device = devObj.device + "_" + devObj.name;

                    // wall id stored for this device
                    final String wallId = PrefsUtils.getString(device);
                    Log.i("[APP]HikCentralModel", "compare wallId, wallId:" + wallId);
                    if (!TextUtils.isEmpty(wallId)) {
                        final JNIWallTvms[] tvmsList = AppState.getInstance()
                                .getBusiness().getWallTvms();
                        if (ListUtils.isEmpty(tvmsList)) {
                            nRet = 8088;
                            success = false;
                            return;
                        }
                        for (JNIWallTvms tvms : tvmsList) {
                            JNIWallDlp[] dlps = AppState.getInstance()
                                    .getBusiness().getWallDlp(0, tvms.ip, tvms.port);
                            if (!ListUtils.isEmpty(dlps)) {
                                for (JNIWallDlp wall : dlps) {
                                    // A non-numeric stored id makes parseInt throw; the catch then
                                    // fails the call and sets the wall id to 0.
                                    if (Integer.parseInt(wallId) == wall.id) {
                                        final WallInfo wallInfo = AppState.getInstance().getHcWall();
                                        wallInfo.ip = tvms.ip;
                                        wallInfo.port = tvms.port;
                                        wallInfo.wallId = wall.id;
                                        wallInfo.led = wall.isLed;
                                        wallDlp = wall;
                                        success = true;
                                        nRet = 0;
                                        Log.i("[APP]HikCentralModel", "find first wallId.");
                                        // Returning from inside the nested loops ends the search
                                        // at the first TVMS and wall that match.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when no id is stored or when the stored id matches no wall.
                    Log.i("[APP]HikCentralModel", "2.start find first wallId.............");
                    JNIWallTvms[] tvmsList = AppState.getInstance().getBusiness().getWallTvms();
                    if (ListUtils.isEmpty(tvmsList)) {
                        nRet = 8088;
                        success = false;
                        return;
                    }
                    // The resource list from this call is discarded; only the call is made before
                    // the walls are scanned.
                    AppState.getInstance().getBusiness().getWallResource(1, null);
                    final WallInfo wallInfo = AppState.getInstance().getHcWall();
                    for (JNIWallTvms tvms : tvmsList) {
                        JNIWallDlp[] dlpList = AppState.getInstance()
                                .getBusiness().getWallDlp(0, tvms.ip, tvms.port);
                        if (!ListUtils.isEmpty(dlpList)) {
                            final JNIWallDlp wall = dlpList[0];
                            wallInfo.ip = tvms.ip;
                            wallInfo.port = tvms.port;
                            wallInfo.wallId = wall.id;
                            wallInfo.led = wall.isLed;
                            wallDlp = wall;
                            success = true;
                            nRet = 0;
                            return;
                        }
                    }
                    // No TVMS had any wall, so the wall id becomes 0 while success stays false and
                    // nRet stays -1, and the listener receives -1.
                    wallInfo.wallId = 0;
                } catch (Exception e) {
                    nRet = ErrorHelper.getErrCode(e);
                    success = false;
                    e.printStackTrace();
                    AppState.getInstance().getHcWall().wallId = 0;
                }
            }

            @Override
            public void onFinished() {
                if (success) {
                    listener.onResult(wallDlp);
                } else {
                    CallerLog.logInfoSimple("initSelectedWall onPostExecute ErrInfo.FAIL ");
                    listener.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Creates an LED window at x, y, w, h with show mode 0 and returns its position; the call
     * succeeds only if getSingleWin finds the new handle, otherwise the listener gets -1.
     */
    @Override
    public void openLedWindow(final String wallId,
                                  final int x, final int y, final int w, final int h,
                                  final ItemListener<JNIWinPosition> bl) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWinPosition winPos;
            int nRet = -1;

            @Override
            public void runInBackground() {
                try {
                    final int wallWinLedId = AppState.getInstance()
                            .getBusiness().createWallWinLed(
                                    Integer.parseInt(wallId),
                                    x, y, w, h, 0);
                    CallerLog.logInfoSimple("openWinLed --createWallWinLed --> hWnd:" + wallWinLedId);
                    winPos = AppState.getInstance().getBusiness().getSingleWin(wallWinLedId);
                    if (winPos != null) {
                        nRet = 0;
                        CallerLog.logInfoIfEnabled("openWinLed--getSingleWin --> win: " + winPos);
                    }
                } catch (Exception e) {
                    nRet = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoCaller(" openWinLed --> Exception:" + e.toString());
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    bl.onResult(winPos);
                } else {
                    bl.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Calls createWallWinLed with a zero rectangle and the given show mode; the returned handle is
     * ignored, and any call that does not throw counts as success.
     */
    @Override
    public void openAllLedWindows(final String wallId, final int showMode, final ItemListener<Integer> bl) {
        AsyncRunner.execute(new TaskCallback() {
            int nRet = -1;

            @Override
            public void runInBackground() {
                try {
                    AppState.getInstance().getBusiness()
                            .createWallWinLed(Integer.parseInt(wallId), 0, 0, 0, 0, showMode);
                    nRet = 0;
                } catch (Exception e) {
                    nRet = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoCaller(" openWinAllLed --> Exception:" + e.toString());
                }
            }

            @Override
            public void onFinished() {
                if (nRet == 0) {
                    bl.onResult(nRet);
                } else {
                    bl.onFailure(nRet);
                }
            }
        });
    }

    /**
     * Keeps the code from roamWindowEnlarge unless the re-read finds no window, which forces -1
     * even if the enlarge itself succeeded.
     */
    @Override
    public void enlargeWindowRoam(final int winId, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            VideoWinStruct winInfo;
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().roamWindowEnlarge(winId);
                    AppLog.logDebugPair("roamWinEnlarge", "hWin：" + winId + " result:" + result);
                    JNIWinPosition win = AppState.getInstance().getBusiness().getSingleWin(winId);
                    if (win != null) {
                        winInfo = new VideoWinStruct(win, 4);
                        AppLog.logDebug("getSingleWin --> WinPos: " + win);
                    } else {
                        result = -1;
                    }
                } catch (Exception ex) {
                    result = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(winInfo);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Creates a window on a single output cell and builds its VideoWinStruct locally rather than
     * from the device's reported position; only movable is taken from getSingleWin, and only when
     * that returns non-null.
     */
    @Override
    public void openWindow(final String wallId,
                               final VideoWinStruct selectedWindow, final JNIOutputCfg pSettedOutput,
                               final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            VideoWinStruct winInfo = new VideoWinStruct();

            @Override
            public void runInBackground() {
                try {
                    int col;
                    int row;
                    if (null == selectedWindow) { // cell of the selected output
                        if (null == pSettedOutput) {
                            // With neither a selected window nor an output, the call fails with -4
                            // without touching the device.
                            result = -4;
                            return;
                        }
                        col = pSettedOutput.col;
                        row = pSettedOutput.row;
                    } else { // cell under the selected window's position
                        // For example, x 3840 and y 1920 give column 3 and row 2; the same 1920
                        // divisor is used for both axes.
                        col = selectedWindow.x / 1920 + 1;
                        row = selectedWindow.y / 1920 + 1;
                        CallerLog.logInfoIfEnabled(" createWallWin --> hWnd:x==" + selectedWindow.x);
                        CallerLog.logInfoIfEnabled(" createWallWin --> hWnd:y==" + selectedWindow.y);
                    }
                    int hWnd = AppState.getInstance().getBusiness()
                            .createWallWin(Integer.parseInt(wallId), row, col);
                    CallerLog.logInfoIfEnabled(" createWallWin --> hWnd:" + hWnd + "[" + row + " ," + col + "]");
                    final JNIWinPosition win = AppState.getInstance().getBusiness().
                            getSingleWin(hWnd);
                    CallerLog.logInfoIfEnabled("openWin --> win: " + win);

                    winInfo.winId = hWnd;
                    winInfo.winType = 0;

                    winInfo.currentIndex = 1;
                    winInfo.selected = false;
                    winInfo.mult = 1;
                    winInfo.dummyJ = 1;
                    if (win != null) {
                        winInfo.movable = win.movable;
                    }
                    // Reverses the division above, so column 3 and row 2 give x 3840, y 1920 and a
                    // 1920 by 1920 rectangle, whatever the device reports.
                    winInfo.x = (col - 1) * 1920;
                    winInfo.y = (row - 1) * 1920;
                    winInfo.w = 1920;
                    winInfo.h = 1920;
                    // The first camera slot gets type 0, and onResult receives the window with
                    // handle hWnd.
                    winInfo.cams[0].type = 0;
                    result = 0;
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(winInfo);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void toggleStreamType(final VideoWinStruct window, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            VideoWinStruct winInfo;
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    final JNIWinPosition winPos = AppState.getInstance().getBusiness().getSingleWin(window.winId);
                    if (winPos != null && winPos.winInfo != null && winPos.winInfo.length >= window.currentIndex &&
                            winPos.winInfo[window.currentIndex - 1].valid == 1 &&
                            winPos.winInfo[window.currentIndex - 1].mode == 2) {
                        result = -3;
                        return;
                    }
                    // toggle between the two stream types
                    int streamType = window.getCurrentCam().streamType == 0 ? 1 : 0;
                    CallerLog.logInfoIfEnabled("setStreamType --> streamType:" + streamType +
                            " hWin:" + window.winId + " subWin:" + window.currentIndex);
                    // Example: a current stream type of 0 sends 1, and any other value, such as 1
                    // or 2, sends 0; a sub-window whose info has valid 1 and mode 2 was already
                    // refused with -3.
                    result = AppState.getInstance().getBusiness().setStreamType(window.winId, window.currentIndex, streamType);
                    CallerLog.logInfoIfEnabled("setStreamType --> ret:" + result);
                    if (result == 0) {
                        final JNIWinPosition singleWin = AppState.getInstance().getBusiness().getSingleWin(window.winId);
                        if (singleWin != null) {
                            // If the re-read returns null, winInfo stays null and onResult
                            // receives null even though the stream change succeeded.
                            winInfo = new VideoWinStruct(singleWin, 4);
                        }
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(winInfo);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }
}
