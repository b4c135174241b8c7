/*
 * Starts the embedded web server on its own thread and registers one callback object whose methods
 * receive web requests as integer command codes plus JNI structs or arrays, and route them to
 * WebOperations, WebLoopManager, WebUserManager or WebDeviceManager. The handlers for channels,
 * loops, devices and files first check the shared AppState busy flag. If the flag is set they
 * return -1 at once. Otherwise they set the flag while the delegate runs and clear it afterwards.
 * Results follow the code's convention of 0 for success and -1 for failure, except where a
 * delegate returns its own value, such as a language code or a SADP status.
 */
package com.hikvision.keyboards.web;

import android.content.Context;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIEncodePara;
import android.hikvision.padsdk.JNIPathObj;
import android.hikvision.padsdk.JNIWebCallBack;
import android.hikvision.padsdk.JNIWebDevInfo;
import android.hikvision.padsdk.JNIWebInputChan;
import android.hikvision.padsdk.JNIWebKBInfo;
import android.hikvision.padsdk.JNIWebLoopInfo;
import android.hikvision.padsdk.JNIWebNetCfg;
import android.hikvision.padsdk.JNIWebUserInfo;
import android.os.Message;

import app.util.AppUtil;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.PrefsUtils;

import com.hikvision.keyboards.app.AppState;

public class WebCallbackHost {

    /**
     * Construction returns at once: the server is registered on a separate thread named
     * webCallback, so callers cannot assume the callbacks are live when the constructor returns.
     */
    public WebCallbackHost(Context ctx) {
        Thread initWebCallBack = new Thread(new Runnable() {
            @Override
            public void run() {
                startWebCallback();
            }
        }, "webCallback");
        initWebCallBack.start();
    }

    private void startWebCallback() {
        CallerLog.logInfo("***** web  init");

        // The anonymous JNIWebCallBack below is handed to the business layer's startWebServer;
        // each method fills its struct or array arguments in place and reports status through the
        // int it returns.
        AppState.getInstance().getBusiness().startWebServer(new JNIWebCallBack() {
            @Override
            public int webNetCfg(int cmdType, JNIWebNetCfg netCfg) {
                int result = -1; // 0成功,-1失败
                // cmdType 0 fills netCfg from the current Ethernet state and 1 applies netCfg. Any
                // other value returns -1 without reading or writing anything.
                if (cmdType == 0) { // 读取网络配置
                    result = WebOperations.getInstance().readNetCfg(netCfg);
                } else if (cmdType == 1) { // 设置网络配置
                    result = WebOperations.getInstance().writeNetCfg(netCfg);
                }
                return result;
            }


            @Override
            public int webInputChanCfg(int cmdType, int outputIndex, JNIWebInputChan[] chanInfo) {
                int result = -1;
                // A busy keyboard rejects the request with -1 instead of waiting. The flag is set
                // only after this check and cleared once the delegate has returned.
                if (AppState.getInstance().isBusy()) {
                    CallerLog.logInfo(" ********** 键盘本地设备忙");
                    return result;
                }
                AppState.getInstance().setBusy(true);

                if (cmdType == 0) { // 获取输入通道信息
                    result = WebLoopManager.getInstance().getChannels(outputIndex, chanInfo);
                } else if (cmdType == 1) { // 修改输入通道
                    // Only chanInfo[0] is used for a modification, so cmdType 1 needs an array
                    // with at least one element.
                    result = WebLoopManager.getInstance().modifyChannel(outputIndex, chanInfo[0]);
                }

                AppState.getInstance().setBusy(false);
                CallerLog.logInfo("***** web  webInputChanCfg + ret = " + result);

                return result;
            }


            @Override
            public int webLoopCfg(int cmdType, int outputIndex, JNIWebLoopInfo[] loopInfo) {
                int result = -1;
                if (AppState.getInstance().isBusy()) {
                    CallerLog.logInfo(" ********** 键盘本地设备忙");
                    return result;
                }
                AppState.getInstance().setBusy(true);

                if (cmdType == 0) { // 获取环路配置
                    // cmdType 0 lists loops into loopInfo. Commands 1, 2 and 3 act only on
                    // loopInfo[0], so they need a non-empty array. An unknown cmdType still takes
                    // and releases the busy flag and returns -1.
                    result = WebLoopManager.getInstance().getLoops(outputIndex, loopInfo);
                } else if (cmdType == 1) {  // 修改环路配置
                    result = WebLoopManager.getInstance().modifyLoop(outputIndex, loopInfo[0]);
                } else if (cmdType == 2) {  // 删除环路配置
                    result = WebLoopManager.getInstance().deleteLoop(outputIndex, loopInfo[0]);
                } else if (cmdType == 3) {  // 增加环路配置
                    result = WebLoopManager.getInstance().addLoop(outputIndex, loopInfo[0]);
                }

                AppState.getInstance().setBusy(false);

                return result;
            }


            @Override
            public int webUserCfg(int cmd, int userNum, JNIWebUserInfo[] userInfo) {
                int result = -1;

                // User commands do not check or take the busy flag, unlike the device, loop and
                // file handlers.
                if (cmd == 0) { // 查询
                    result = WebUserManager.getInstance().queryUsers(userInfo);
                } else if (cmd == 1) { // 修改
                    result = WebUserManager.getInstance().modifyUser(userNum, userInfo[0]);
                    // After a successful modify, the edited user's password-change notice is set
                    // when web user 1 made the edit, and cleared when another web user did. Edits
                    // of user index 1 leave the notice unchanged. Example: web user 1 edits user 3
                    // named op, need_change_pwd_notice_op becomes true, and op's next login
                    // returns 0.
                    if (result == 0) {
                        if (AppState.getInstance().getWebUserId() == 1 && userInfo[0].userIdx != 1) {
                            PrefsUtils.putBoolean("need_change_pwd_notice_" + userInfo[0].userName, true); // 保存:需要修改密码
                        } else if (AppState.getInstance().getWebUserId() != 1 && userInfo[0].userIdx != 1) {
                            PrefsUtils.putBoolean("need_change_pwd_notice_" + userInfo[0].userName, false); // 保存:无需修改密码
                        }
                    }
                } else if (cmd == 2) { // 删除
                    // The result of deleteUser is not checked; this command always reports 0.
                    WebUserManager.getInstance().deleteUser(userInfo[0]);
                    result = 0;
                } else if (cmd == 3) { // 增加
                    result = WebUserManager.getInstance().addUser(userInfo[0]);
                    if (result == 0) {
                        // Newly added users are flagged so that their first web login reports that
                        // a password change is needed.
                        PrefsUtils.putBoolean("need_change_pwd_notice_" + userInfo[0].userName, true); // 保存:需要修改密码
                    }
                } else if (cmd == 4) { // 初始化
                    result = WebUserManager.getInstance().initPassword(userInfo[0]);
                }

                return result;
            }

            @Override
            public int webUserLogin(JNIWebUserInfo userInfo) { // 0-需要改密码，-1-无需修改密码
                // The stored user index is what webUserCfg later compares with 1. The return value
                // is a flag, not a status: 0 means the notice for this user name is set, and -1
                // means no change is needed.
                AppState.getInstance().setWebUserId(userInfo.userIdx);
                if (PrefsUtils.getBoolean("need_change_pwd_notice_" + userInfo.userName)) { // 返回：需要修改密码
                    return 0;
                } else { // 返回：无需修改密码
                    return -1;
                }
            }


            @Override
            public int webDevCfg(int cmd, int devNum, JNIWebDevInfo[] info) {
                int result = -1;
                String infoText = "";
                // When busy, this handler does not return early. It falls through to the shared
                // log call with result still -1, so both paths log exactly once.
                if (AppState.getInstance().isBusy()) {
                    infoText = " ********** 键盘本地设备忙";
                } else {
                    AppState.getInstance().setBusy(true);

                    if (cmd == 0) { // 获取列表项
                        result = WebDeviceManager.getInstance().getDevices(devNum, info);
                    } else if (cmd == 1) { // 修改设备
                        result = WebDeviceManager.getInstance().modifyDevice(info[0]);
                    } else if (cmd == 2) { // 删除设备
                        // A single-device delete goes through the batch delete by wrapping the one
                        // index in a one-element array.
                        int[] devIdxArr = new int[]{info[0].devIdx};
                        result = WebDeviceManager.getInstance().deleteDevices(devIdxArr);
                    } else if (cmd == 3) {  // 增加设备
                        result = WebDeviceManager.getInstance().addDevice(info[0]);
                    }

                    AppState.getInstance().setBusy(false);
                    infoText = "***** web  webDevCfg + ret = " + result;
                }
                CallerLog.logInfo(infoText);
                return result;
            }

            @Override
            public int webDevBatchCfg(int cmd, int[] devIdx, JNIDevObj[] devObj) {
                if (AppState.getInstance().isBusy()) {
                    CallerLog.logInfo(" ********** 键盘本地设备忙");
                    return -1;
                }
                AppState.getInstance().setBusy(true);

                // result starts at 0, so the add command and any unrecognized cmd report success.
                // For add, loginDevices receives devObj and its outcome does not change the return
                // value.
                int result = 0;
                if (cmd == 2) { // 删除设备
                    result = WebDeviceManager.getInstance().deleteDevices(devIdx);
                } else if (cmd == 3) {  // 增加设备
                    WebDeviceManager.getInstance().loginDevices(devObj);
                }

                AppState.getInstance().setBusy(false);

                return result;
            }


            @Override
            public int webFileOperate(int msgType, int option, JNIPathObj pathObj) {
                int result = -1;
                if (AppState.getInstance().isBusy()) {
                    CallerLog.logInfo(" ********** 键盘本地设备忙");
                    return result;
                }
                AppState.getInstance().setBusy(true);

                // msgType picks the file kind: 0 is a package, 1 the database and 2 Excel. For 1
                // and 2, option 4 imports and 5 exports. Any other combination returns -1. Export
                // paths overwrite pathObj.filePath with the produced file.
                if (msgType == 0) { // 软件包更新
                    result = WebOperations.getInstance().installUpdate(pathObj);
                } else if ((msgType == 1) && (option == 4)) { // 导入数据库文件并解析
                    result = WebOperations.getInstance().importConfigFile(pathObj);
                } else if ((msgType == 1) && (option == 5)) { // 导出netkeyboard.db文件
                    result = WebOperations.getInstance().exportDatabase(pathObj);
                } else if ((msgType == 2) && (option == 4)) { // 导入EXCEL文件并解析导入
                    result = WebOperations.getInstance().importExcel(pathObj);
                } else if ((msgType == 2) && (option == 5)) { // 导出EXCEL文件
                    result = WebOperations.getInstance().exportInputChannelList(pathObj);
                }

                CallerLog.logInfo("**** webFileOperate ret = " + result);
                AppState.getInstance().setBusy(false);
                return result;
            }

            @Override
            public int webSimpleOperate(int cmdType, int subCmd) {
                int result = -1;
                if (cmdType == 0) {  //查询是否为首次登录
                    // Returns 0 while first_tag has never been stored, meaning the device is not
                    // yet initialized, and 1 after cmdType 1 has stored it.
                    result = !PrefsUtils.getBoolean("first_tag") ? 0 : 1;

                } else if (cmdType == 1) { // 初始化
                    PrefsUtils.putBoolean("first_tag", true); //设置首次登录标志位
                    AppState.getInstance().getBusiness().setAppActive(1); //保存注册标志

                    // After marking initialization done and setting the app active, a Message with
                    // what=2 is sent through EventDispatcher under id 1, so components listening
                    // there can react.
                    Message msg = new Message();
                    msg.what = 2;
                    EventDispatcher.getInstance().send(1, msg);
                    result = 0;
                } else if (cmdType == 2) {  // 获取语言种类
                    result = AppUtil.getLanguageCode();
                } else if ((cmdType == 3) && (subCmd == 0)) {
                    // Subcommands 0 and 1 call runDeviceCheck and runDeviceScan, which check and
                    // take the busy flag themselves. Any other subCmd returns -1.
                    result = WebOperations.getInstance().runDeviceCheck();
                } else if ((cmdType == 3) && (subCmd == 1)) {
                    result = WebOperations.getInstance().runDeviceScan();
                } else if (cmdType == 4) { // 重启键盘
                    result = WebOperations.getInstance().rebootDevice();
                } else if (cmdType == 5) { // 获取SADP状态
                    result = WebOperations.getInstance().getSadpStatus();
                } else if (cmdType == 6) { // 设置SADP状态
                    result = WebOperations.getInstance().setSadpStatus(subCmd);
                }
                return result;
            }

            @Override
            public int webGetKBInfo(JNIWebKBInfo kbInfo) { // 键盘信息
                // kbInfo is filled in place, and this handler always reports 0.
                WebOperations.getInstance().fillKbInfo(kbInfo);
                return 0;
            }

            @Override
            public int webEncodePara(int cmdType, JNIEncodePara encodeParams) {
                CallerLog.logInfo("***** web  webNetCfg + type = " + cmdType);
                int result = -1;
                // Only cmdType 0 (read) is handled. Other types return -1 and leave encodeParams
                // untouched.
                if (cmdType == 0) {  // 获取编码参数
                    result = WebOperations.getInstance().fillEncodeParams(encodeParams);
                }

                return result;
            }

        });
    }
}
