/*
 * Runs each wall, camera, window and scene request against the business object held by AppState as
 * a TaskCallback passed to AsyncRunner, and reports the outcome through an ItemListener. In every
 * method, runInBackground makes the device calls and stores a value or an error code in fields of
 * the anonymous task, and onFinished reads those fields to choose onResult or onFailure.
 * Exceptions do not reach the caller; ErrorHelper turns them into integer codes. loadWallResources
 * also keeps a preference, keyed by device and name, that holds a wall code checked against the
 * current wall list.
 */
package com.hikvision.keyboards.ui.kps.ivms;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIStorageCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWallScene;
import android.hikvision.padsdk.JNIWinPosition;
import android.text.TextUtils;
import android.util.Log;

import app.model.ServerInfo;
import app.model.win.SceneInfo;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.ModeConstants;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IvmsServiceImpl implements IVMSRemoteApi {

    @Override
    public void loadWallResources(final ItemListener<List<JNIWallResource>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            // Task fields carry the background outcome into onFinished; errCode stays 0 unless an
            // exception is caught.
            JNIWallResource[] resources;
            int errCode = 0;

            @Override
            public void runInBackground() {
                try {
                    CallerLog.logInfoIfEnabled("getWallRes --> IVMS_ROOT_TYPE_WALL");
                    //1 获取电视墙列表.
                    resources = AppState.getInstance().getBusiness().getWallResource(1, null);
                    CallerLog.logInfoIfEnabled("getWallRes --> result:" + Arrays.toString(resources));

                    //get tvWallId.
                    JNIDevObj lastLoggedDev = AppState.getInstance().getDeviceObject();
                    // The preference key joins the device field and the name with an underscore,
                    // so each device and name pair keeps its own stored wall code.
                    String devCode = lastLoggedDev.device + "_" + lastLoggedDev.name;
                    String devTvWall = PrefsUtils.getString(devCode);

                    //1.1 查看电视墙id是否是在当前登录,并且type == 3.
                    boolean hasTvWallId = false;
                    String maxTvWall = "";
                    // The stored code is kept only if a type 3 resource has that exact code;
                    // maxTvWall receives the first type 3 code met in list order, not the largest
                    // one.
                    if (!ListUtils.isEmpty(resources)) {
                        for (JNIWallResource res : resources) {
                            if (res.code.equals(devTvWall) && res.type == 3) {
                                hasTvWallId = true;
                            }

                            if (res.type == 3) {
                                if (TextUtils.isEmpty(maxTvWall)) {
                                    maxTvWall = res.code;
                                }
                            }
                        }
                    }
                    // Example: resources A (type 2), B (type 3), C (type 3) with stored "C" leave
                    // the preference unchanged, while stored "X" is replaced by "B". With no type
                    // 3 entry, or an empty list, an empty string is stored.
                    if (!hasTvWallId) {
                        PrefsUtils.putString(devCode, maxTvWall);
                    }

                    Log.v("2.tvWallId --> ", "tvWallId:" + devTvWall + " hasTvWallId:" + hasTvWallId + " firstTvWallId:" + maxTvWall);
                } catch (Exception e) {
                    // Any exception in this block, including one from the preference step after
                    // the list was loaded, makes the whole call report failure.
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    // A null or empty array becomes a new empty ArrayList; otherwise Arrays.asList
                    // returns a fixed-size view of the array, so callers cannot add or remove
                    // items.
                    callback.onResult(ListUtils.isEmpty(resources) ? new ArrayList<JNIWallResource>() : Arrays.asList(resources));
                } else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void setWallDivided(final boolean divided, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int result;

            @Override
            public void runInBackground() {
                try {
                    //解除绑定平台.
                    result = AppState.getInstance().getBusiness().unbindPlatform(1);

                    // When divided is false, result is simply the unbind return value.
                    if (divided) {
                        ServerInfo channel = AppState.getInstance().getStorage().getServer(ModeConstants.getSubCode(202));
                        // A missing server reports -1 and skips the update, so the unbind result
                        // is lost.
                        if (channel == null) {
                            result = -1;
                            return;
                        }
                        channel.setPassword("");
                        AppState.getInstance().getStorage().saveServer(channel);
                    }
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Every outcome, including negative or error codes, goes to onResult; this method
                // never calls onFailure, so callers must check the number themselves.
                callback.onResult(result);
            }
        });
    }

    @Override
    public void queryTvWallId(final String devTvWall, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int result;

            @Override
            public void runInBackground() {
                try {
                    //存储地址设置.
                    JNIStorageCfg stCfg = new JNIStorageCfg();
                    int code = AppUtil.fillStorageConfig(stCfg);
                    // The storage configuration is pushed only when fillStorageConfig returns 0,
                    // and the return value of setStorageCfg is only logged, so a failed push does
                    // not change the result.
                    if (code == 0) {
                        CallerLog.logInfoLocated("isGetStorageCfg --> " + code + ", ret --> "
                                + AppState.getInstance().getBusiness().setStorageCfg(stCfg));
                    }
                    result = AppState.getInstance().getBusiness().saveDevPicture();

                    Log.v("getIvmsPicure - >", " camId: " + devTvWall + " ret:" + result);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Zero is the only success value; any other code, whether returned or mapped from
                // an exception, goes to onFailure.
                if (result == 0) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    @Override
    public void queryCameras(final int listType, final String animationMode, final ItemListener<List<JNIWallResource>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource[] resources;
            int errCode = 0;

            @Override
            public void runInBackground() {
                try {
                    Log.v("getIvmsCtrlUnit --> ", "ctrlId:" + animationMode);

                    resources = AppState.getInstance().getBusiness().getWallResource(listType, animationMode);
                } catch (Exception e) {
                    errCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (errCode == 0) {
                    callback.onResult(ListUtils.isEmpty(resources) ? new ArrayList<JNIWallResource>() : Arrays.asList(resources));
                } else {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public void createWallWindow(final String tvWallId, final String monId, final int winSubType, final String ctrlUnit, final int divide, final ItemListener<JNIWallResource> callback) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallResource result;
            // Starts at -1 so that a null result returned without an exception still produces
            // onFailure(-1).
            int code = -1;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().switchWallNextPrev(Integer.parseInt(monId), winSubType, Integer.parseInt(ctrlUnit), divide);
                    Log.v("switchIvmsNextPrev --> ", "wallId:" + tvWallId + " monId" + monId + " camId:" + ctrlUnit + " action:" + divide + " result:" + result);
                } catch (Exception e) {
                    code = ErrorHelper.getErrCode(e);
                    result = null;
                }
            }

            @Override
            public void onFinished() {
                // Success is judged by a non-null resource, not by a code.
                if (result != null) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(code);
                }
            }
        });
    }

    @Override
    public void queryWinPosition(final String wallId, final String monId, final int winIndex, final String camId, final ItemListener<JNIWinPosition> callback) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWinPosition result;
            int code = -1;

            @Override
            public void runInBackground() {
                try {
                    code = AppState.getInstance().getBusiness().startWallPreview(Integer.parseInt(monId), winIndex, null, Integer.parseInt(camId), 0, 0, 0);
                    Log.v("switch Cam --> ", "wallId:" + wallId + " monId：" + monId + " camId:" + camId + " code:" + code);

                    //2 窗口位置.
                    if (code == 0) {
                        // The position is read only after the preview call returns 0. A failure
                        // here is only printed, so code stays 0 and the listener gets onResult
                        // with a null position.
                        try {
                            result = AppState.getInstance().getBusiness().getSingleWin(Integer.parseInt(monId));
                            Log.v("CamInfo --> ", " result:" + result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    code = ErrorHelper.getErrCode(e);
                    result = null;
                }
            }

            @Override
            public void onFinished() {
                // Success is judged by the preview code, so a null result can be delivered through
                // onResult.
                if (code == 0) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(code);
                }
            }
        });
    }

    @Override
    public void setWindowPosition(final int cmdVal, final int monId, final int selCol, final int selRow, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int result;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().ctrlDevicePtz(cmdVal, monId, selCol, selRow);
                    Log.v("ctrlDevicePtz --> ", " cmd:" + cmdVal + " param:" + monId + " result:" + result);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    @Override
    public void bindCamera(final String sceneMon, final int sceneId, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            // Starts at -1, although both the call and the catch overwrite it before onFinished
            // reads it.
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    Log.v("switchIvmsScene --> ", "wallId:" + sceneMon + " sceneId：" + sceneId);

                    result = AppState.getInstance().getBusiness().ctrlOutChanScene(Integer.parseInt(sceneMon), 0, 0, sceneId, 3);
                    Log.v("switchIvmsScene --> ", "result:" + result);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    @Override
    public void stopPlayback(final String camId) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    Log.v("requestSetPtzMode - >", " chan:" + camId);
                    AppState.getInstance().getBusiness().setOperateDevice(null, Integer.parseInt(camId));
                } catch (Exception e) {
                    ErrorHelper.getErrCode(e);
                }
            }

            // Left empty because nothing is reported back to the caller.
            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void getWinPosition(final String winSubType, final String monId, final int ledId, final ItemListener<JNIWinPosition> callback) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWinPosition result;
            int code = -1;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().getSingleWin(Integer.parseInt(monId));
                    Log.v("switch Mon --> ", "wallId:" + winSubType + " monId" + monId + " result:" + result);
                } catch (Exception e) {
                    code = ErrorHelper.getErrCode(e);
                    result = null;
                }
            }

            @Override
            public void onFinished() {
                // As in createWallWindow, a null position returned without an exception is
                // reported as onFailure(-1).
                if (result != null) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(code);
                }
            }
        });
    }

    @Override
    public void deleteWallCamera(final String wallId, final String monId, final int closeMon, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int result;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().setWindowMult(Integer.parseInt(monId), closeMon);
                    Log.v("setIvmsMonMult --> ", "wallId:" + wallId + " monId" + monId + " mult:" + closeMon + " result:" + result);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    @Override
    public void loadScenes(final String sceneId, final ItemListener<List<SceneInfo>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            JNIWallScene[] result;
            int code = 0;
            int sceneIdx;
            // Filled in list order in the background and handed to the listener whole.
            List<SceneInfo> infos = new ArrayList<SceneInfo>();

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().getOutChanScenes(Integer.parseInt(sceneId), 0, 0);
                    // Both calls parse the same sceneId with fixed zeros for the other two
                    // arguments, so the current index refers to the list just fetched.
                    sceneIdx = AppState.getInstance().getBusiness().getOutChanCurrScene(Integer.parseInt(sceneId), 0, 0);

                    if (!ListUtils.isEmpty(result)) {
                        for (JNIWallScene res : result) {
                            // Example: scenes with indices 0, 1 and 2 and a current index of 1
                            // give flags false, true, false. Every scene whose index matches is
                            // flagged, so duplicates are all marked.
                            if (res.sceneIdx == sceneIdx) {
                                infos.add(new SceneInfo(res, true));
                            } else {
                                infos.add(new SceneInfo(res, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception after the scene list was fetched still makes the call report
                    // failure, and any partly filled infos list is discarded.
                    code = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (code == 0) {
                    // An empty or null scene array yields a new empty list; otherwise the built
                    // list is returned.
                    callback.onResult(ListUtils.isEmpty(result) ? new ArrayList<SceneInfo>() : infos);
                } else {
                    callback.onFailure(code);
                }
            }
        });
    }
}
