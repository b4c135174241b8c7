/*
 * Manages a video wall: it lists walls and their resources, opens, moves, splits and closes
 * windows, switches scenes and plays a camera in a window. Every method hands one or more calls on
 * AppState's business object to an AsyncRunner task. The task's runInBackground keeps a return
 * code, or an exception turned into a code by ErrorHelper. The task's onFinished then reports to
 * the ItemListener, where 0 means success. The methods share the WallInfo from
 * AppState.getHikCentralWall: fetchWallList picks the wall id and name stored there, and
 * loadLayout writes its row and column counts, falling back to 4 by 4. Window positions treat 1920
 * as the size of one output cell on both axes.
 */
package com.hikvision.keyboards.ui.kps.hikcentral;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWallScene;
import android.hikvision.padsdk.JNIWinPosition;
import android.text.TextUtils;
import android.util.Log;

import app.model.WallInfo;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallPresenterImpl implements HikCentralModel {

    /**
     * 获取所有的大屏,如果大屏包含SDK保存大屏，赋值给全局变量登录记录
     */
    @Override
    public void fetchWallList(final ItemListener<List<JNIWallResource>> listener) {
        // The anonymous task's fields carry the resource array and error code from runInBackground
        // to onFinished, because neither method returns a value.
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource[] wallResources;
            int errorCode = 0;

            //在新线程中获取大屏列表
            @Override
            public void runInBackground() {
                try {
                    // Asks for resources of type 1 with no wall id. fetchWallResources uses this
                    // same call with a caller-chosen type and a wall id.
                    wallResources = AppState.getInstance().getBusiness().getWallResource(1, null);
                    boolean hasTvWallId = false;
                    JNIDevObj deviceObject = AppState.getInstance().getDeviceObject();
                    // The remembered wall code is stored in preferences under the device and name
                    // fields joined by an underscore, so a device "dev" named "lobby" uses the key
                    // "dev_lobby".
                    String deviceName = deviceObject.device + "_" + deviceObject.name;
                    String tvWallId = PrefsUtils.getString(deviceName);
                    String firstId = "";
                    if (!ListUtils.isEmpty(wallResources)) {
                        // One pass does two jobs: it checks whether the saved code belongs to a
                        // type-3 resource, and it records the code of the first type-3 resource in
                        // array order.
                        for (JNIWallResource resource : wallResources) {
                            if (resource.code.equals(tvWallId)) {
                                if (resource.type == 3) {
                                    hasTvWallId = true;
                                }
                            }
                            if (resource.type == 3 && TextUtils.isEmpty(firstId)) {
                                firstId = resource.code;
                            }
                        }
                    }
                    Log.v("2.tvWallId --> ", "tvWallId:" + tvWallId + " hasTvWallId:" + hasTvWallId + " firstTvWallId:" + firstId);
                    // If the saved code is missing or not a type-3 resource, the preference is
                    // replaced with the first type-3 code, or with an empty string if none exists.
                    // For example, with saved "7" and resources (type 1, "2"), (type 3, "5"),
                    // (type 3, "9"), the stored value becomes "5". The local tvWallId keeps the
                    // old value, so the selection below still falls through to the same first
                    // match.
                    if (!hasTvWallId) {
                        PrefsUtils.putString(deviceName, firstId);
                    }
                    //默认选中大屏
                    Log.i("[APP]HikCentralModel", "compare wallId, wallId:" + tvWallId);
                    boolean find = false;
                    // The saved code is preferred only if it names a type-3 resource.
                    // Integer.parseInt requires a numeric code; a non-numeric one throws into the
                    // catch below, which clears the selection and reports an error.
                    if (!TextUtils.isEmpty(tvWallId) && !ListUtils.isEmpty(wallResources)) {
                        for (JNIWallResource resource : wallResources) {
                            if (tvWallId.equals(resource.code) && resource.type == 3) {
                                final WallInfo recordInfo = AppState.getInstance().getHikCentralWall();
                                recordInfo.wallId = Integer.parseInt(resource.code);
                                recordInfo.name = resource.name;
                                find = true;
                                Log.i("[APP]HikCentralModel", "find first wallId.");
                                break;
                            }
                        }
                    }
                    // The fallback picks the first type-3 resource, which is the same one recorded
                    // as firstId above.
                    if (!find) {
                        Log.i("[APP]HikCentralModel", "2.start find first wallId.............");
                        if (!ListUtils.isEmpty(wallResources)) {
                            for (JNIWallResource resource : wallResources) {
                                if (resource.type == 3) {
                                    final WallInfo recordInfo = AppState.getInstance().getHikCentralWall();
                                    recordInfo.wallId = Integer.parseInt(resource.code);
                                    recordInfo.name = resource.name;
                                    find = true;
                                    break;
                                }
                            }
                        }
                        // With no type-3 resource, the shared wall id becomes 0 and its name null.
                        // loadLayout treats id 0 as "no wall" and fails with -1.
                        if (!find) {
                            final WallInfo recordInfo = AppState.getInstance().getHikCentralWall();
                            recordInfo.wallId = 0;
                            recordInfo.name = null;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a parse error, also clears the shared selection, so
                    // callers never keep a wall id from an earlier successful fetch.
                    errorCode = ErrorHelper.getErrCode(e);

                    final WallInfo recordInfo = AppState.getInstance().getHikCentralWall();
                    recordInfo.wallId = 0;
                    recordInfo.name = null;
                    CallerLog.logInfoCaller("err code=" + errorCode);
                }
            }

            @Override
            public void onFinished() {
                // On success the listener always gets a non-null list. Arrays.asList gives a
                // fixed-size view of the array, so callers cannot add to it or remove from it.
                if (errorCode == 0) {
                    List<JNIWallResource> data;
                    if (ListUtils.isEmpty(wallResources)) {
                        data = new ArrayList<>();
                    } else {
                        data = Arrays.asList(wallResources);
                    }
                    listener.onResult(data);
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * 获取指定类型的大屏资源
     *
     * @param resType 资源类型
     */
    @Override
    public void fetchWallResources(final int resType, final String wallId, final ItemListener<List<JNIWallResource>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource[] wallResources;
            int errorCode = 0;

            @Override
            public void runInBackground() {
                try {
                    Log.v("getWallResource --> ", "ctrlId:" + wallId);
                    // The wall id string is passed through unchanged, and resType is whatever the
                    // caller supplies.
                    wallResources = AppState.getInstance().getBusiness().getWallResource(resType, wallId);
                } catch (Exception e) {
                    errorCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errorCode == 0) {
                    List<JNIWallResource> data;
                    if (ListUtils.isEmpty(wallResources)) {
                        data = new ArrayList<>();
                    } else {
                        data = Arrays.asList(wallResources);
                    }
                    listener.onResult(data);
                } else {
                    listener.onFailure(errorCode);
                }
            }
        });
    }

    /**
     * 设置当前操作的窗口
     */
    @Override
    public void setWindowIndex(int winIndex) {
        // Unlike the other operations this runs at once on the calling thread. It passes a null
        // device with the window index.
        AppState.getInstance().getBusiness().setOperateDevice(null, winIndex);
    }


    /**
     * 发送ptz命令
     */
    @Override
    public void sendCommand(final int actionType, final int ptzCmd, final int param3, final int param4,
                            final ItemListener<Integer> listener) {

        AsyncRunner.execute(new TaskCallback() {
            int result;

            @Override
            public void runInBackground() {
                // The returned value is used directly as the status: 0 goes to onResult and any
                // other value goes to onFailure.
                result = AppState.getInstance().getBusiness().ctrlDevicePtz(actionType, ptzCmd, param3, param4);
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
     * 关闭窗口
     */
    @Override
    public void closeWindow(final int winId, ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                try {
                    // destroyWallWin's return value is the status; an exception is turned into an
                    // error code instead.
                    result = AppState.getInstance().getBusiness().destroyWallWin(winId);
                    Log.v("[APP]HikCentralModel", "closeWin hWin: " + winId + " ret: " + result);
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
     * 移动窗口位置
     */
    @Override
    public void moveWindow(final int winId, final int x, final int y, final int w, final int h, ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                try {
                    // The new rectangle is passed to changeWallWin as given. No alignment to 1920
                    // is done here, unlike openWindow.
                    result = AppState.getInstance().getBusiness().changeWallWin(winId, x, y, w, h);
                    Log.v("[APP]HikCentralModel", " hWin = " + winId + " ret = " + result + " x = " + x + " y = " + y +
                            " w = " + w + " h = " + h);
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
     * 对窗口进行分割
     *
     * @param mult 分割数
     */
    @Override
    public void divideWindow(String wallId, final VideoWinStruct win, final int mult, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;
            VideoWinStruct window;

            @Override
            public void runInBackground() {
                try {
                    // Splits the whole window, addressed by winId, into mult parts.
                    result = AppState.getInstance().getBusiness().setWindowMult(win.winId, mult);
                    Log.v("[APP]HikCentralModel", "hWin:：" + win.winId + " mult:" + mult + " result:" + result);
                    if (result == 0) {
                        // On success the new split count is set on the object returned by
                        // win.copy(), not on win itself. The listener receives that object.
                        window = win.copy();
                        window.mult = mult;
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    // window is only assigned when result is 0, and it is only read on that path.
                    listener.onResult(window);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }


    /**
     * 打开窗口，返回新窗口信息
     */
    @Override
    public void openWindow(final String wallId, final VideoWinStruct win, final ItemListener<VideoWinStruct> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // newWin is built during the background step but passed on only if no exception was
            // raised.
            VideoWinStruct newWin = new VideoWinStruct();
            int result = 0;
            int xPos, yPos, xIndex, yIndex;

            @Override
            public void runInBackground() {
                try {
                    //新打开一个窗口（默认是分割为1的窗口）
                    xIndex = (win.x / 1920) + 1;
                    yIndex = (win.y / 1920) + 1;
                    //将X,Y坐标对齐到1920的整数倍
                    xPos = (xIndex - 1) * 1920;
                    yPos = (yIndex - 1) * 1920;
                    // createWallWin takes the numeric wall id, then the row (yIndex), then the
                    // column (xIndex). This is the same order switchCamera uses for cfg.row and
                    // cfg.col.
                    int hWin = AppState.getInstance().getBusiness().createWallWin(Integer.parseInt(wallId), yIndex, xIndex);
                    // If getSingleWin returns null, movable keeps the default value of a new
                    // VideoWinStruct.
                    JNIWinPosition wall = AppState.getInstance().getBusiness().getSingleWin(hWin);

                    // The result describes an unsplit window covering one cell, with sub-window 1
                    // current. Its first camera slot has type 0, the value switchCamera also uses
                    // when no preview was started.
                    newWin.winId = hWin;
                    newWin.winType = 0;
                    newWin.currentIndex = 1;
                    newWin.selected = false;
                    newWin.mult = 1;
                    newWin.dummyJ = 1;
                    if (wall != null) {
                        newWin.movable = wall.movable;
                    }
                    newWin.x = xPos;
                    newWin.y = yPos;
                    newWin.w = 1920;
                    newWin.h = 1920;
                    newWin.cams[0].type = 0;
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(newWin);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * 窗口配置
     */
    @Override
    public void saveWindowConfig(final int sceneId, final VideoWinStruct win, final JNIOutputCfg cfg, final ItemListener<Integer> listener) {
        // With a window, the scene command goes to that window. Without one, it goes to the output
        // at cfg.row and cfg.col of the shared wall, so cfg must then be non-null. Both branches
        // send command code 4, while switchScene sends 3.
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                try {
                    // The wall id here comes from the shared WallInfo chosen by fetchWallList, not
                    // from a parameter.
                    WallInfo recordInfo = AppState.getInstance().getHikCentralWall();
                    String tmp;
                    if (win != null) {
                        result = AppState.getInstance().getBusiness()
                                .ctrlWindowScene(win.winId, sceneId, 4);
                        tmp = "hWin:" + win.winId + " sceneId:" + sceneId + " cmd:3";
                    } else {
                        result = AppState.getInstance().getBusiness()
                                .ctrlOutChanScene(recordInfo.wallId, cfg.row, cfg.col,
                                        sceneId, 4);
                        tmp = " wallId:" + recordInfo.wallId + " cmd:3 sceneId:" + sceneId
                                + " row:" + cfg.row + " col:" + cfg.col;
                    }
                    Log.v("[APP]HikCentralModel", tmp);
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
     * 获取指定大屏的行列、输出配置和窗口信息
     */
    @Override
    public void loadLayout(final int wallId, final ItemListener<Map<String, Object>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // On success the map holds "row" and "col" (Integer), "output" (one JNIOutputCfg per
            // cell) and "win" (the wall's window positions).
            Map<String, Object> layout = new HashMap<>();
            WallInfo recordInfo;
            int result = 0;

            @Override
            public void runInBackground() {
                try {
                    recordInfo = AppState.getInstance().getHikCentralWall();
                    // Wall id 0 means no wall was selected. The grid falls back to 4 by 4 and the
                    // listener gets -1.
                    if (wallId == 0) {
                        recordInfo.row = recordInfo.col = 4;
                        result = -1;
                        CallerLog.logInfoCaller("refreshAllData wallId is 0...");
                        return;
                    }
                    Log.v("[APP]HikCentralModel", "refreshAllData wallId:" + wallId);
                    // The scene list returned here is discarded; only whether the call throws
                    // matters. If it throws, the method ends with -1 and leaves row and col
                    // unchanged.
                    try {
                        AppState.getInstance().getBusiness().getOutChanScenes(wallId, 0, 0);
                    } catch (Exception e) {
                        result = -1;
                        return;
                    }
                    //获取的是指定大屏的行列
                    JNIWallDlp[] wall = AppState.getInstance().getBusiness().getWallDlp(wallId, null, 0);
                    //判空后，进4,4 模型
                    if (!ListUtils.isEmpty(wall)) {
                        int row = wall[0].rows;
                        int col = wall[0].columns;
                        Log.i("[APP]HikCentralModel", "row=" + row + "  col=" + col + " wall=" + wallId);
                        // A non-positive size is reported as 8085 and resets the grid to 4 by 4.
                        if (row <= 0 || col <= 0) {
                            result = 8085;
                            recordInfo.row = recordInfo.col = 4;
                            return;
                        }
                        // The shared row and column are written before the later calls, so they
                        // keep these values even if a later step fails with code 8085.
                        recordInfo.col = col;
                        recordInfo.row = row;
                        int i;
                        int sum = row * col;
                        // One entry per cell in row-major order. Every entry starts with mode 5,
                        // and cells reported by getAllWallCfg are switched to mode 1.
                        JNIOutputCfg[] out = new JNIOutputCfg[sum];
                        for (i = 0; i < sum; i++) {
                            out[i] = new JNIOutputCfg();
                            out[i].mode = 5;
                        }
                        //获取全部窗口配置信息
                        JNIOutputCfg[] cfgAll = AppState.getInstance().getBusiness().getAllWallCfg(wallId);

                        Log.i("[APP]HikCentralModel", "getAllVideoWallCfg end...");
                        if (!ListUtils.isEmpty(cfgAll)) {
                            for (JNIOutputCfg output : cfgAll) {
                                // Converts the 1-based row and column to an index. With col 3, an
                                // output at row 2, column 1 lands at (2-1)*3+1-1 = 3. A position
                                // outside the grid throws an index exception, which the outer
                                // catch handles.
                                out[(output.row - 1) * col + output.col - 1].mode = 1;
                                out[(output.row - 1) * col + output.col - 1].row = output.row;
                                out[(output.row - 1) * col + output.col - 1].col = output.col;
                            }
                        }
                        //获取所有窗口信息
                        JNIWinPosition[] cfgWin = AppState.getInstance().getBusiness().getAllWallWin(wallId);
                        Log.i("[APP]HikCentralModel", "getAllVideoWallWin end...");
                        layout.put("row", row);
                        layout.put("col", col);
                        layout.put("output", out);
                        layout.put("win", cfgWin);
                    } else {
                        // An empty result from getWallDlp is treated like a bad size: grid 4 by 4
                        // and code 8085.
                        recordInfo.row = recordInfo.col = 4;
                        result = 8085;
                    }

                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                    // When the error code is 8085 the shared row and column are left as they were.
                    // Any other code resets them to 4 by 4.
                    if (result != 8085) {
                        recordInfo.col = recordInfo.row = 4;
                    }
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(layout);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }


    /**
     * Switches the whole wall to sceneId by addressing output row 0, column 0 with command code 3.
     * The status code decides which callback runs.
     */
    @Override
    public void switchScene(final int wallId, final int sceneId, ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness()
                            .ctrlOutChanScene(wallId, 0, 0, sceneId, 3);
                    Log.v("[APP]HikCentralModel",
                            " wallId:" + wallId + " cmd:3 sceneId:" + sceneId);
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
     * 切换上一个，下一个
     *
     * @param win      要切换的窗口
     * @param moveNext true:下一个,false:上一个
     */
    @Override
    public void switchNextPrev(final VideoWinStruct win, boolean moveNext, final ItemListener<VideoWinStruct> listener) {
        // Success is judged by whether a resource comes back, not by a status code. A null
        // resource or any exception is reported as -1.
        AsyncRunner.execute(new TaskCallback() {
            VideoWinStruct newWin = new VideoWinStruct();
            JNIWallResource resource;

            @Override
            public void runInBackground() {
                try {
                    // The direction flag is sent as 1 for next and 0 for previous, together with
                    // the current sub-window and its camera id.
                    int next = moveNext ? 1 : 0;
                    Log.i("[APP]HikCentralModel", "hWin:" + win.winId + " win.subWin:" + win.currentIndex
                            + " chan:" + win.getCurrentCam().id);
                    resource = AppState.getInstance().getBusiness().switchWallNextPrev(
                            win.winId, win.currentIndex, win.getCurrentCam().id, next);
                    if (resource != null) {
                        // The result is a copy of win whose current camera slot is marked type 1
                        // and given the numeric id parsed from the returned resource code.
                        newWin = win.copy();
                        newWin.getCurrentCam().type = 1;
                        newWin.getCurrentCam().id = Integer.parseInt(resource.code);
                    }
                } catch (Exception e) {
                    resource = null;
                }
            }

            @Override
            public void onFinished() {
                if (resource != null) {
                    listener.onResult(newWin);
                } else {
                    listener.onFailure(-1);
                }
            }
        });
    }


    /**
     * Returns the wall's scenes for output row 0, column 0. Each scene is flagged true when its
     * sceneIdx equals the wall's current scene. For example, scenes 1, 2, 3 with current scene 2
     * are flagged false, true, false.
     */
    @Override
    public void loadWindows(final int wallId, final ItemListener<List<SceneInfo>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int currentScene;
            List<SceneInfo> sceneList = new ArrayList<>();
            JNIWallScene[] scenes;
            int errorCode = 0;

            @Override
            public void runInBackground() {
                try {
                    scenes = AppState.getInstance().getBusiness().getOutChanScenes(wallId, 0, 0);
                    // The current scene is read after the list. If no listed scene matches it,
                    // every entry is flagged false.
                    currentScene = AppState.getInstance().getBusiness().getOutChanCurrScene(wallId, 0, 0);
                    if (!ListUtils.isEmpty(scenes)) {
                        for (JNIWallScene scene : scenes) {
                            if (scene.sceneIdx == currentScene) {
                                sceneList.add(new SceneInfo(scene, true));
                            } else {
                                sceneList.add(new SceneInfo(scene, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    errorCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errorCode == 0) {
                    List<SceneInfo> data;
                    // An empty or null scene array gives an empty list. On error, onFailure
                    // receives the converted code.
                    if (ListUtils.isEmpty(scenes)) {
                        data = new ArrayList<>();
                    } else {
                        data = sceneList;
                    }
                    listener.onResult(data);
                } else {
                    listener.onFailure(errorCode);
                }

            }
        });
    }


    /**
     * 选择某个摄像头，上墙到窗口播放
     *
     * @param wallId   大屏ID
     * @param camId    摄像机ID
     * @param win      要播放的窗口
     * @param cfg      不为null时，在该输出的row,col位置新建窗口
     * @param listener
     */
    @Override
    public void switchCamera(final String wallId, final String camId, final VideoWinStruct win,
                             final JNIOutputCfg cfg, final ItemListener<VideoWinStruct> listener) {
        // fromCfg records which path ran, and created records whether a new window exists.
        // onFinished uses both to decide which callbacks to run.
        AsyncRunner.execute(new TaskCallback() {
            boolean fromCfg = false;
            VideoWinStruct newWin = new VideoWinStruct();
            int result = 0;
            boolean created = false;

            @Override
            public void runInBackground() {
                try {
                    //cfg不为null时新建窗口并预览
                    if (cfg != null) {
                        fromCfg = true;
                        Log.i("[APP]HikCentralModel", "wallId=" + wallId + " row=" + cfg.row + " col=" + cfg.col);
                        int hWin = AppState.getInstance().getBusiness().createWallWin(
                                Integer.parseInt(wallId), cfg.row, cfg.col);
                        JNIWinPosition wall = AppState.getInstance().getBusiness().getSingleWin(hWin);

                        created = true;
                        result = AppState.getInstance().getBusiness().
                                startWallPreview(hWin, 1, null, Integer.parseInt(camId), 0, 0, 0);
                        newWin.winId = hWin;
                        newWin.winType = 0;
                        newWin.currentIndex = 1;
                        newWin.selected = false;
                        newWin.mult = 1;
                        newWin.dummyJ = 1;
                        if (wall != null) {
                            newWin.movable = wall.movable;
                        }
                        // The window's position is taken from the 1-based cell. Row 2, column 3
                        // gives x 3840 and y 1920, each cell being 1920 square.
                        newWin.x = (cfg.col - 1) * 1920;
                        newWin.y = (cfg.row - 1) * 1920;
                        newWin.w = 1920;
                        newWin.h = 1920;
                        // The first camera slot is marked type 1 with the camera id only when the
                        // preview started; otherwise it is type 0, as in openWindow.
                        if (result == 0) {
                            newWin.cams[0].id = Integer.parseInt(camId);
                            newWin.cams[0].type = 1;
                        } else {
                            newWin.cams[0].type = 0;
                        }
                    }
                    // If both cfg and win are given, this step also runs. It overwrites result,
                    // and on success it replaces the newly built window with a copy of win.
                    if (win != null) {
                        result = AppState.getInstance().getBusiness()
                                .startWallPreview(win.winId, win.currentIndex, null,
                                        Integer.parseInt(camId), 0, 0, 0);
                        Log.i("[APP]HikCentralModel", "wallId=" + wallId + " hWin=" + win.winId
                                + " subWin=" + win.currentIndex + " camId=" + camId);
                        // On failure newWin stays as the cfg step built it, or stays an empty
                        // VideoWinStruct when cfg was null.
                        if (result == 0) {
                            newWin = win.copy();
                            newWin.getCurrentCam().type = 1;
                            newWin.getCurrentCam().id = Integer.parseInt(camId);
                        }
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // On the cfg path the listener can receive onResult and then onFailure, when the
                // window was created but the preview or a later step failed. If creation itself
                // threw, only onFailure runs. The other path gets exactly one callback.
                if (fromCfg) {
                    if (created) {
                        listener.onResult(newWin);
                    }
                    if (result != 0) {
                        listener.onFailure(result);
                    }
                } else {
                    if (result == 0) {
                        listener.onResult(newWin);
                    } else {
                        listener.onFailure(result);
                    }
                }
            }
        });
    }

}
