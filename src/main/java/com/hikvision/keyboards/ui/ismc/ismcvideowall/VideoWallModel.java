/*
 * Carries out video-wall requests for the UI, each as an AsyncRunner task. In each task,
 * runInBackground calls the business object from AppState and stores a result code in the
 * callback's fields. That code is 0 on success, otherwise a fixed value or a code from
 * ErrorHelper, and onFinished turns it into listener.onResult or listener.onFailure. State is
 * shared through AppState: queryWallDlp picks a wall and writes its server ip, port, id and LED
 * flag into the iSMC WallInfo, which queryWindowInfo, loadPresets and the scene commands later
 * read. Several window operations end by calling addDevice, which queues its own task to set the
 * operated device.
 */
package com.hikvision.keyboards.ui.ismc.ismcvideowall;

import android.hikvision.padsdk.JNICycleInfo;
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

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.ModeConstants;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no state besides TAG, so every call reads current values from AppState and
 * SharedPreferences-style prefs rather than from this object.
 */
public class VideoWallModel implements VideoWallDataSource {

    private static final String TAG = "[APP]ISMCVideoWallModel";

    /**
     * Searches resources matching key through getSearchResult and reports them as a list. A result
     * that ListUtils treats as empty is still a success and yields a new, empty ArrayList rather
     * than a failure.
     */
    @Override
    public void listWallResources(final String key, final ItemListener<List<JNIWallResource>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource[] ar;
            List<JNIWallResource> res;
            int result = 0;
            @Override
            public void runInBackground() {
                try {
                    ar = AppState.getInstance().getBusiness().getSearchResult(key);
                    if(ListUtils.isEmpty(ar)){
                        res = new ArrayList<>();
                    }else{
                        // Arrays.asList gives a fixed-size view over the returned array, so a
                        // non-empty result cannot be added to or removed from by the listener,
                        // unlike the empty ArrayList branch.
                        res = Arrays.asList(ar);
                    }
                    result = 0;
                } catch (Exception e) {
                    // On an exception, res is left null and the converted code goes to onFailure,
                    // so onResult is never called with null from this path.
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(res);
                }else{
                    CallerLog.logInfoSimple("getChanResources result --> "+result);
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Fire-and-forget: passes no device object and wallId in the channel position to
     * setOperateDevice. There is no listener, no try block and nothing is reported back.
     */
    @Override
    public void selectWall(final int wallId) {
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
     * Delegates to ctrlDevicePtz with the source id, source type, row and column and reports its
     * return value. A return of 0 gives onResult(0); any other value, or a converted exception,
     * gives onFailure with that code.
     */
    @Override
    public void createWindow(final int sourceId, final int sourceType, final int row, final int column, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;
            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().ctrlDevicePtz(sourceId,sourceType,row,column);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Destroys the wall window whose handle is hWin and reports destroyWallWin's return code the
     * same way: 0 to onResult, anything else to onFailure.
     */
    @Override
    public void closeWindow(final int hWin, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;
            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().destroyWallWin(hWin);
                    Log.v(TAG, "closeWin hWin: "+hWin+" ret: "+result);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Moves or resizes window hWin to the rectangle x, y, w, h, passed unchanged to changeWallWin,
     * and reports its code. The log line carries all five values so a rejected move can be matched
     * to its inputs.
     */
    @Override
    public void moveWindow(final int hWin, final int x, final int y, final int w, final int h, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;
            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().changeWallWin(hWin,x,y,w,h);
                    Log.v(TAG, " hWin = "+hWin+" ret = "+result+" x = "+x+" y = "+y+" w = "+w+" h = "+h);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }


    /**
     * Sets the split count of the given window to readParam through setWindowMult, then re-reads
     * the window from the wall so the caller gets the layout the wall actually holds. deviceCode
     * plays no part in the calls.
     */
    @Override
    public void switchResource(final String deviceCode, final VideoWinStruct videoWinStruct, final int readParam, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;
            VideoWinStruct result_win;
            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().setWindowMult(videoWinStruct.winId, readParam);
                    Log.v(TAG, "setWindowMult --> hWin："+videoWinStruct.winId+" mult:"+readParam+" result:"+result);
                    // The window is only re-read after setWindowMult returns 0; a failure code
                    // goes straight to onFailure with result_win still null.
                    if(result == 0){
                        JNIWinPosition jniWinPosition = AppState.getInstance().getBusiness().getSingleWin(videoWinStruct.winId);
                        // If getSingleWin returns null, result stays 0, so the listener gets
                        // onResult(null) and must handle a missing window.
                        if(jniWinPosition != null){
                            result_win = new VideoWinStruct(jniWinPosition, 1);
                        }
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result_win);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Enlarges one sub-window of a window, then re-reads the window. subWin -1 means use the
     * window's currentIndex: subWin -1 with currentIndex 3 calls windowEnlarge(winId, 3), while
     * subWin 2 calls windowEnlarge(winId, 2) whatever the current index is.
     */
    @Override
    public void applyWindowScene(final VideoWinStruct videoWinStruct, final int subWin, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;
            VideoWinStruct result_win;
            @Override
            public void runInBackground() {
                try {
                    if (subWin == -1) {
                        CallerLog.logInfoIfEnabled("windowEnlarge --> hWin:"+videoWinStruct.winId+" subWin:"+videoWinStruct.currentIndex);
                        result = AppState.getInstance().getBusiness().windowEnlarge(videoWinStruct.winId, videoWinStruct.currentIndex);
                    } else {
                        CallerLog.logInfoIfEnabled("windowEnlarge --> hWin:"+videoWinStruct.winId+" subWin:"+subWin);
                        result = AppState.getInstance().getBusiness().windowEnlarge(videoWinStruct.winId, subWin);
                    }
                    // As in switchResource, a 0 result with a null getSingleWin reply still
                    // reports success with a null window.
                    if (result == 0) {
                        JNIWinPosition jniWinPosition = AppState.getInstance().getBusiness().getSingleWin(videoWinStruct.winId);
                        if (jniWinPosition != null) {
                            result_win = new VideoWinStruct(jniWinPosition, 1);
                        }
                    }
                    CallerLog.logInfoIfEnabled("windowEnlarge --> ret:"+result);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result_win);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Finds resources on one wall server. It selects a server, calls getWallDlp for that ip and
     * port, then queries getWallResource with the key. Unlike listWallResources, an empty answer
     * is a failure here.
     */
    @Override
    public void findWallResources(final String key, final ItemListener<List<JNIWallResource>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource[] ar;
            List<JNIWallResource> res;
            int result = 0;
            @Override
            public void runInBackground() {
                try {
                    // No servers at all ends the task with 8088 before any server is selected or
                    // resource queried.
                    JNIWallTvms[] wallTvms = AppState.getInstance().getBusiness().getWallTvms();
                    if(ListUtils.isEmpty(wallTvms)){
                        result = 8088;
                        return;
                    }
                    String ip = "";
                    int port = 0;
                    // When the AppState iSMC server ip is set, only the server with that exact IP
                    // is used. If none matches, ip stays "" and port 0, and those are still passed
                    // to getWallDlp.
                    String newIp = AppState.getInstance().getIsmcServerIp();
                    if(!TextUtils.isEmpty(newIp)){
                        for(JNIWallTvms jniWallTvms : wallTvms){
                            if(jniWallTvms != null && jniWallTvms.ip.equals(newIp)){
                                ip = newIp;
                                port = jniWallTvms.port;
                                break;
                            }
                        }
                    }else{
                        //先加载第一个墙
                        if(wallTvms.length >= 1){
                            ip = wallTvms[0].ip;
                            port = wallTvms[0].port;
                        }
                    }
                    CallerLog.logInfoIfEnabled("ip --> "+ip+", port --> "+port);
                    // The getWallDlp return value is dropped. The call is made with the chosen ip
                    // and port, which may be "" and 0, before the resource query, and that order
                    // is kept.
                    AppState.getInstance().getBusiness().getWallDlp(0, ip, port);
                    // A null or empty key is sent as "", so getWallResource never receives null.
                    if(TextUtils.isEmpty(key)){
                        ar = AppState.getInstance().getBusiness().getWallResource(1,"");
                    }else{
                        ar = AppState.getInstance().getBusiness().getWallResource(1,key);
                    }
                    // No matching resources yields 8087 and onFailure, not an empty list; callers
                    // cannot tell "no match" from other failures except by this code.
                    if(ListUtils.isEmpty(ar)){
                        result = 8087;
                    }else{
                        res = Arrays.asList(ar);
                        result = 0;
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(res);
                }else{
                    CallerLog.logInfoSimple("getChanResources result --> "+result);
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Builds one WallSession per wall server, pairing the server with its walls from getWallDlp(1,
     * ip, port). Servers are kept in the order getWallTvms returns them.
     */
    @Override
    public void loadChannels(final ItemListener<ArrayList<WallSession>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            ArrayList<WallSession> channels = new ArrayList<>();
            int result = 0;

            @Override
            public void runInBackground() {
                try {
                    JNIWallTvms[] wallTvms = AppState.getInstance().getBusiness().getWallTvms();
                    if (!ListUtils.isEmpty(wallTvms)) {
                        for (JNIWallTvms jni : wallTvms) {
                           JNIWallDlp[] ar = AppState.getInstance().getBusiness().getWallDlp(1, jni.ip, jni.port);
                            WallSession jniWallChannel = new WallSession();
                            jniWallChannel.tvms = jni;
                            // A server whose wall query returns null is still added, with no walls
                            // in dlps, so the list length always equals the number of servers.
                            if(ar != null){
                               jniWallChannel.dlps.addAll(Arrays.asList(ar));
                            }
                            channels.add(jniWallChannel);
                        }
                        // Every loop pass adds one session, so this check fails only if the loop
                        // ran zero times over a non-empty-by-ListUtils array.
                        if(ListUtils.isEmpty(channels)){
                            result = 8089;
                        }
                    }else{
                        // No servers gives 8088, the same code findWallResources and queryWallDlp
                        // use for that case.
                        result = 8088;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(channels);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }


    /**
     * Brings the window to the top, then sets the operated device to the window's current camera.
     * If that camera has no devInfo, it clears the device with addDevice(null, 0).
     */
    @Override
    public void clearWindow(final VideoWinStruct videoWinStruct) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    AppState.getInstance().getBusiness().windowSetTop(videoWinStruct.winId);
                    if(videoWinStruct.getCurrentCam().devInfo != null) {
                        // currentIndex is used as 1-based here: currentIndex 2 reads cams[1]. The
                        // channel passed to addDevice comes from the current camera's
                        // devInfo.chan.
                        JNIDevObj jniDevObj = new JNIDevObj(videoWinStruct.cams[videoWinStruct.currentIndex - 1].devInfo);
                        addDevice(jniDevObj, videoWinStruct.getCurrentCam().devInfo.chan);
                    }else{
                        addDevice(null, 0);
                    }
                } catch (Exception e) {
                    // Errors are converted and dropped, and nothing is reported to a caller.
                    ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // The loading indicator is dismissed whether the work succeeded or threw.
                // addDevice runs in its own queued task, so dismissal does not wait for it.
                LoadingManager.dismiss();
            }
        });
    }

    /**
     * Builds the layout of the wall whose id is sceneId on the stored iSMC server. The result map
     * carries row, col, output (one JNIOutputCfg per screen cell, row-major) and win (the window
     * positions). sceneId 0 never succeeds: it resets the stored size to 4×4 and fails with 11 or
     * 8084.
     */
    @Override
    public void queryWindowInfo(final int sceneId, final ItemListener<Map<String, Object>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            WallInfo dev;
            Map<String,Object> map = new HashMap<>();
            int result = 0;

            @SuppressWarnings("ConstantConditions")
            @Override
            public void runInBackground() {
                try {
                    dev = AppState.getInstance().getIsmcWall();
                    Log.i(TAG, "[0]row="+dev.row+" col="+dev.col+" wall="+sceneId);
                    if (sceneId != 0) {
                        // The wall list is fetched from the ip and port stored in the shared
                        // WallInfo, so queryWallDlp or other code must have set them first.
                        JNIWallDlp[] ar = AppState.getInstance().getBusiness().getWallDlp(0,dev.ip,dev.port);
                        if(!ListUtils.isEmpty(ar)){
                            boolean isFound = false;
                            for(JNIWallDlp wall : ar){
                                if(sceneId == wall.id){
                                    // These writes go into the WallInfo object that getIsmcWall
                                    // returned, so the found wall's size, name and LED flag are
                                    // kept beyond this call.
                                    dev.row = wall.rows;
                                    dev.col = wall.columns;
                                    dev.name = wall.name;
                                    dev.led = wall.isLed;
                                    isFound = true;
                                    break;
                                }
                            }
                            // The server has walls but none with this id: fail with -1 and leave
                            // the stored size unchanged.
                            if(!isFound){
                                result = -1;
                                return;
                            }
                        }else{
                            // The server returned no walls at all: fail with 8089.
                            result = 8089;
                            return;
                        }
                        int r = dev.row;
                        int c = dev.col;
                        Log.i(TAG, "[1]row="+r+"  col="+c+" wall="+sceneId);
                        Log.i(TAG, "[2]row="+AppState.getInstance().getIsmcWall().row+"  col="+AppState.getInstance().getIsmcWall().col+" wall="+sceneId);
                        // Both dimensions must be positive to build the grid. Otherwise the stored
                        // size falls back to 4×4 and the task fails with 8085.
                        if (r > 0 && c > 0) {
                            // Every cell starts with mode 5. Cells that getAllWallCfg reports are
                            // switched to mode 1 below, so cells with no reported output keep mode
                            // 5.
                            JNIOutputCfg[] screenCfg = new JNIOutputCfg[r * c];
                            for (int i = 0; i < r * c; i++) {
                                screenCfg[i] = new JNIOutputCfg();
                                screenCfg[i].mode = 5;
                            }
                            JNIOutputCfg[] outputCfg = AppState.getInstance().getBusiness().getAllWallCfg(sceneId);
                            Log.i(TAG, "getAllVideoWallCfg end...");
                            if (outputCfg != null) {
                                for (JNIOutputCfg cfg : outputCfg) {
                                    Log.i(TAG, "getAllVideoWallCfg row=" + cfg.row + " col=" + cfg.col);
                                    // cfg.row and cfg.col are 1-based. For c = 4, row 2 and col 3:
                                    // (2-1)*4 + 3 - 1 = 6. A reported cell outside the r×c grid
                                    // throws an index exception, which the catch turns into an
                                    // error code.
                                    int curIndex = ((cfg.row - 1) * c + cfg.col) - 1;
                                    screenCfg[curIndex].mode = 1;
                                    screenCfg[curIndex].row = cfg.row;
                                    screenCfg[curIndex].col = cfg.col;
                                    screenCfg[curIndex].devName = cfg.devName;
                                    screenCfg[curIndex].chanName = cfg.chanName;
                                    screenCfg[curIndex].movable = cfg.movable;
                                }
                            }
                            // Window positions are passed into the map as getAllWallWin returns
                            // them, without a null check.
                            JNIWinPosition[] jniWinPositions = AppState.getInstance().getBusiness().getAllWallWin(sceneId);
                            Log.i(TAG, "getAllVideoWallWin end...");
                            // Consumers read the map by these four keys; row and col match the
                            // grid used to size output.
                            map.put("row", r);
                            map.put("col", c);
                            map.put("output",screenCfg);
                            map.put("win",jniWinPositions);
                        }else{
                            AppState.getInstance().getIsmcWall().row = 4;
                            AppState.getInstance().getIsmcWall().col = 4;
                            result = 8085;
                        }
                    } else {
                        AppState.getInstance().getIsmcWall().row = 4;
                        AppState.getInstance().getIsmcWall().col = 4;
                        JNIOutputCfg[] screenCfg = new JNIOutputCfg[4 * 4];
                        for (int i = 0; i < 4 * 4; i++) {
                            screenCfg[i] = new JNIOutputCfg();
                            screenCfg[i].mode = 5;
                        }
                        // result 11 when the wall permission equals ModeConstants.secondaryState,
                        // otherwise 8084. Either way onFailure is called and the map stays empty.
                        if(AppState.getInstance().getBusiness().getWallPermission() == ModeConstants.secondaryState){
                            result = 11;
                        }else{
                            result = 8084;
                        }
                    }
                } catch (Exception e) {
                    // After any exception whose code is not 8085, the stored wall size is reset to
                    // 4×4 in the shared WallInfo, so later screens fall back to that grid.
                    result = ErrorHelper.getErrCode(e);
                    if(result != 8085) {
                        dev.row = 4;
                        dev.col = 4;
                    }
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(map);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Sets devObj and chan as the device being operated. Other methods clear it with (null, 0).
     * Errors are converted and dropped, and the caller gets no result or completion signal.
     */
    @Override
    public void addDevice(final JNIDevObj devObj, final int chan) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    AppState.getInstance().getBusiness().setOperateDevice(devObj,chan);
                    if(devObj != null) {
                        Log.i(TAG, "SetPtzMode  code:" + devObj.device + " chan:" + chan);
                    }else {
                        Log.i(TAG,"stop ptz ctrl.");
                    }
                } catch (Exception e) {
                   ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Calls saveDevPicture and reports its return code: 0 goes to onResult(0), any other value to
     * onFailure.
     */
    @Override
    public void queryWallMode(final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().saveDevPicture();
                    CallerLog.logInfoLocated("capture result --> "+result);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Sends ctrlOutChanScene on the current wall with arguments 1, 1, sceneId and command value 4.
     * queryWindowState sends the same call with 3. It reports the return code.
     */
    @Override
    public void queryCameraStatus(final int sceneId, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;
            @Override
            public void runInBackground() {
                try {
                    WallInfo device = AppState.getInstance().getIsmcWall();
                    result = AppState.getInstance().getBusiness().ctrlOutChanScene(device.wallId, 1, 1,sceneId,4);
                    Log.v(TAG, "saveScene --> wallId:"+device.wallId+" cmd:3 sceneId:"+sceneId);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Lists the scenes of the current wall and flags the active one. A null or empty scene array
     * is a success with an empty list.
     */
    @Override
    public void loadPresets(final ItemListener<ArrayList<SceneInfo>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            ArrayList<SceneInfo> sceneList = new ArrayList<>();
            int result = 0;
            @Override
            public void runInBackground() {
                try {
                    WallInfo dev = AppState.getInstance().getIsmcWall();
                    JNIWallScene[] ar = AppState.getInstance().getBusiness().getOutChanScenes(dev.wallId, 1, 1);
                    Log.v(TAG, "getScene --> wall = " + dev.wallId +" sceneList = " +Arrays.toString(ar));
                    if(ar != null && ar.length > 0) {
                        // The current scene index is fetched only when scenes exist. Each scene
                        // whose sceneIdx equals it is marked enabled; if none match, all are
                        // disabled.
                        int currentScene = AppState.getInstance().getBusiness().getOutChanCurrScene(dev.wallId,1,1);
                        for (JNIWallScene jni : ar) {
                            SceneInfo sceneInfo = new SceneInfo();
                            sceneInfo.sceneIdx = jni.sceneIdx;
                            sceneInfo.sceneName = jni.sceneName;
                            sceneInfo.enabled = currentScene == jni.sceneIdx;
                            sceneList.add(sceneInfo);
                        }
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(sceneList);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Picks the wall to work with. The first pass looks for the wall id saved in prefs for the
     * current device, on the saved server ip or on every server if none is saved. If that fails,
     * the first wall of the first server that has any is used. The winner is written into the
     * shared iSMC WallInfo.
     */
    @Override
    public void queryWallDlp(final ItemListener<JNIWallDlp> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallDlp dlp;
            // flag, not result, decides the outcome in onFinished. result starts at -1 so that a
            // search that finds nothing reports -1.
            int result = -1;
            boolean flag = false;
            @Override
            public void runInBackground() {
                try {
                    JNIDevObj devObj = AppState.getInstance().getDeviceObject();
                    CallerLog.logInfoLocated("devObj --> "+devObj);
                    // The prefs key joins device and name with an underscore: device "A" and name
                    // "B" read key "A_B". An empty value skips straight to the first-wall search.
                    String wall = PrefsUtils.getString(devObj.device+"_"+devObj.name);
                    Log.i(TAG, "compare wallId, wallId:"+wall);
                    if(!TextUtils.isEmpty(wall)){
                        JNIWallTvms[] vms = AppState.getInstance().getBusiness().getWallTvms();
                        if(ListUtils.isEmpty(vms)){
                            result = 8088;
                            flag = false;
                            return;
                        }
                        for (JNIWallTvms jni : vms) {
                            // The saved server ip is read on each pass. When it is empty, every
                            // server is searched; otherwise only the server with that exact ip is
                            // searched.
                            String ismcIp = PrefsUtils.getString("ismc_wall_server_ip_key");
                            if (!ismcIp.isEmpty() && !jni.ip.equals(ismcIp)) {
                                continue;
                            }
                            JNIWallDlp[] wall_ar = AppState.getInstance().getBusiness().getWallDlp(0, jni.ip, jni.port);
                            if (!ListUtils.isEmpty(wall_ar)) {
                                for(JNIWallDlp jni_wall : wall_ar){
                                    // The stored value must be a decimal wall id. A non-numeric
                                    // value throws NumberFormatException, which the catch turns
                                    // into a failure with wallId reset to 0.
                                    if(Integer.parseInt(wall) == jni_wall.id){
                                        AppState.getInstance().getIsmcWall().ip = jni.ip;
                                        AppState.getInstance().getIsmcWall().port = jni.port;
                                        AppState.getInstance().getIsmcWall().wallId = jni_wall.id;
                                        AppState.getInstance().getIsmcWall().led = jni_wall.isLed;
                                        dlp = jni_wall;
                                        flag = true;
                                        result = 0;
                                        // The chosen server IP is stored both in prefs and in the
                                        // AppState iSMC server ip, which findWallResources uses
                                        // to pick its server.
                                        PrefsUtils.putString("ismc_wall_server_ip_key",jni.ip);
                                        AppState.getInstance().setIsmcServerIp(jni.ip);
                                        Log.i(TAG, "find first wallId.");
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    Log.i(TAG, "2.start find first wallId.............");
                    //查找第一个墙
                    JNIWallTvms[] vms = AppState.getInstance().getBusiness().getWallTvms();
                    if(ListUtils.isEmpty(vms)){
                        result = 8088;
                        flag = false;
                        return;
                    }
                    for (JNIWallTvms jni : vms) {
                        JNIWallDlp[] wall_ar = AppState.getInstance().getBusiness().getWallDlp(0, jni.ip, jni.port);
                        // The first server with any walls wins and its first wall is taken. This
                        // pass saves the server ip to prefs but does not call setIsmcServerIp, so
                        // findWallResources keeps its previous choice.
                        if (!ListUtils.isEmpty(wall_ar) && wall_ar.length > 0) {
                            JNIWallDlp jniWall = wall_ar[0];
                            AppState.getInstance().getIsmcWall().ip = jni.ip;
                            AppState.getInstance().getIsmcWall().port = jni.port;
                            AppState.getInstance().getIsmcWall().wallId = jniWall.id;
                            AppState.getInstance().getIsmcWall().led = jniWall.isLed;
                            dlp = jniWall;
                            flag = true;
                            result = 0;
                            PrefsUtils.putString("ismc_wall_server_ip_key",jni.ip);
                            return;
                        }
                    }
                    // No server has any wall: wallId is reset to 0. flag stays false, so onFailure
                    // receives the initial -1.
                    AppState.getInstance().getIsmcWall().wallId = 0;
                }catch (Exception e){
                    flag = false;
                    result = ErrorHelper.getErrCode(e);
                    e.printStackTrace();
                    AppState.getInstance().getIsmcWall().wallId = 0;
                }
            }

            @Override
            public void onFinished() {
                // onResult receives the chosen wall only when one of the two passes set flag.
                if(flag){
                    listener.onResult(dlp);
                }else{
                    CallerLog.logInfoSimple("initSelectedWall onPostExecute ErrInfo.FAIL ");
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Sends ctrlOutChanScene on the current wall with arguments 1, 1, sceneId and command value 3,
     * and reports the return code.
     */
    @Override
    public void queryWindowState(final int sceneId, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;
            @Override
            public void runInBackground() {
                try {
                    WallInfo device = AppState.getInstance().getIsmcWall();
                    result = AppState.getInstance().getBusiness().ctrlOutChanScene(device.wallId, 1, 1,sceneId,3);
                    Log.v(TAG, "switchScene --> wallId:"+device.wallId+" cmd:3 sceneId:"+sceneId);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Returns getWindowMultMode's values for wallId as a list in the same order. A null array
     * fails with -1; an empty array succeeds with an empty list.
     */
    @Override
    public void queryOutputIds(final int wallId, final ItemListener<List<Integer>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            List<Integer> ids = new ArrayList<>();
            int result = 0;

            @Override
            public void runInBackground() {
                try {
                    int[] ar = AppState.getInstance().getBusiness().getWindowMultMode(wallId);
                    Log.v("windowMultiMode -->", Arrays.toString(ar));
                    if(ar != null){
                        for(int id : ar){
                            ids.add(id);
                        }
                    }else{
                        result = -1;
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(ids);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Puts a resource on the wall. With outputCfg, it creates a new window at that output's row
     * and column and starts preview in sub-window 1. Without outputCfg, it switches the existing
     * window's current sub-window to the resource, or stops it for an empty resource. A resource
     * with an empty code is addressed by kbCode as the channel; one with a code is addressed by
     * code with channel 0.
     */
    @Override
    public void bindOutputResource(final JNIWallResource resource, final VideoWinStruct videoWinStruct, final JNIOutputCfg outputCfg, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;
            boolean bind = false;
            boolean win = false;
            VideoWinStruct result_win = new VideoWinStruct();
            @Override
            public void runInBackground() {
                try {
                    JNIDevObj jniDevObj = new JNIDevObj();
                    jniDevObj.device = resource.code;
                    int chan;
                    if(outputCfg != null) {
                        win = true;
                        if(TextUtils.isEmpty(resource.code)){
                            chan = resource.kbCode;
                        }else{
                            jniDevObj.device = resource.code;
                            chan = 0;
                        }
                        // The window handle from createWallWin is used without a check. bind is
                        // set right after, so once the call returns the listener gets the new
                        // window even if the preview fails.
                        int hWin = AppState.getInstance().getBusiness().createWallWin(AppState.getInstance().getIsmcWall().wallId, outputCfg.row, outputCfg.col);
                        bind = true;
                        result = AppState.getInstance().getBusiness().startWallPreview(hWin, 1, jniDevObj, chan,0,0,0);
                        Log.i(TAG, "startWallPreview --> hWin:"+hWin+ " code:" + jniDevObj.device + " chan:" + chan);
                        result_win.winId = hWin;
                        result_win.winType = 0;
                        result_win.currentIndex = 1;
                        result_win.selected = false;
                        result_win.mult = 1;
                        result_win.dummyJ = 1;
                        result_win.movable = outputCfg.movable;
                        // The position uses 1920-unit cells on both axes: output row 2, column 3
                        // gives x = 3840, y = 1920, w = h = 1920.
                        result_win.x = (outputCfg.col-1)*1920;
                        result_win.y = (outputCfg.row-1)*1920;
                        result_win.w = 1920;
                        result_win.h = 1920;
                        if (result == 0) {
                            // cams[0] is the camera for currentIndex 1, the only sub-window used
                            // for a new window. It is filled only when the preview started.
                            result_win.cams[0].id = resource.kbCode;
                            result_win.cams[0].type = 0x01;
                            result_win.cams[0].devInfo = new JNICycleInfo();
                            result_win.cams[0].devInfo.device = resource.code;
                            result_win.cams[0].devInfo.name = resource.name;
                            result_win.cams[0].devInfo.chan = resource.kbCode;
                            // addDevice queues a separate task, so the operated device is set
                            // after this task rather than inline.
                            addDevice(jniDevObj, chan);
                        }
                    }else{
                        if(TextUtils.isEmpty(resource.code)){
                            chan = resource.kbCode;
                        }else{
                            jniDevObj.device = resource.code;
                            chan = 0;
                        }
                        //空输出，停止预览
                        if(TextUtils.isEmpty(resource.code) && chan == 0){
                            result = AppState.getInstance().getBusiness().stopWallPreview(videoWinStruct.winId,videoWinStruct.currentIndex);
                            if(result == 0){
                                // The window reported back is built from videoWinStruct.copy()
                                // with the current camera's type set to 0, and the operated device
                                // is cleared.
                                result_win = videoWinStruct.copy();
                                if(result_win.getCurrentCam() != null){
                                    result_win.getCurrentCam().type = 0;
                                }
                                addDevice(null, 0);
                            }
                            return;
                        }
                        // The existing window's current sub-window is switched to the resource. On
                        // success the copy's current camera records the resource's code, name and
                        // kbCode.
                        result = AppState.getInstance().getBusiness().startWallPreview(videoWinStruct.winId, videoWinStruct.currentIndex, jniDevObj, chan,0,0,0);
                        Log.i(TAG, "startWallPreview --> hWin:"+videoWinStruct.winId+" win.subWin:"+videoWinStruct.currentIndex+" code:" + jniDevObj.device + " chan:" + chan+" result:"+result);
                        if(result == 0){
                            result_win = videoWinStruct.copy();
                            result_win.getCurrentCam().type = 0x01;
                            result_win.getCurrentCam().id = resource.kbCode;
                            result_win.getCurrentCam().devInfo = new JNICycleInfo();
                            result_win.getCurrentCam().devInfo.device = resource.code;
                            result_win.getCurrentCam().devInfo.name = resource.name;
                            result_win.getCurrentCam().devInfo.chan = resource.kbCode;
                            addDevice(jniDevObj, chan);
                        }
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // For a new window, onResult fires with the window if createWallWin returned, and
                // onFailure also fires if result is nonzero. A failed preview therefore produces
                // both calls in that order, while an exception before bind produces only
                // onFailure.
                if(win){
                    if(bind){
                        listener.onResult(result_win);
                    }
                    if(result != 0){
                        listener.onFailure(result);
                    }
                }else{
                    if(result == 0){
                        listener.onResult(result_win);
                    }else{
                        listener.onFailure(result);
                    }
                }
            }
        });
    }

    /**
     * Starts preview on the window's current sub-window by channel number alone, with an empty
     * JNIDevObj. On success, chan is recorded as both the camera id and its devInfo channel, and
     * the operated device is set to that channel.
     */
    @Override
    public void sendWindowCommand(final VideoWinStruct videoWinStruct, final int chan, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;
            VideoWinStruct result_win = new VideoWinStruct();
            @Override
            public void runInBackground() {
                try {
                    JNIDevObj jniDevObj = new JNIDevObj();
                    result = AppState.getInstance().getBusiness().startWallPreview(videoWinStruct.winId, videoWinStruct.currentIndex, jniDevObj, chan,0,0,0);
                    Log.i(TAG, "hWin:"+videoWinStruct.winId+" win.subWin:"+videoWinStruct.currentIndex+" chan:" + chan);
                    if(result == 0){
                        result_win = videoWinStruct.copy();
                        result_win.getCurrentCam().type = 0x01;
                        result_win.getCurrentCam().id = chan;
                        result_win.getCurrentCam().devInfo = new JNICycleInfo();
                        result_win.getCurrentCam().devInfo.chan = chan;
                        addDevice(jniDevObj, chan);
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(result_win);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }
}
