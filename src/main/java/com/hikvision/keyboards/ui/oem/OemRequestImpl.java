/*
 * Runs each server call as a background task through AsyncRunner, calling the shared business
 * object from AppState and converting any exception to an error code with ErrorHelper. The code is
 * then handed to the caller in onFinished. winOperate and ctrlPtz send 0 to onResult and any other
 * code to onFailure. logoutOemServer sends every code to onResult, and setPtzMode reports nothing
 * back. Logout with unbind also blanks and saves the stored server record.
 */
package com.hikvision.keyboards.ui.oem;

import android.util.Log;

import app.util.AsyncRunner;
import app.util.TaskCallback;
import app.model.ServerInfo;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

public class OemRequestImpl implements OemRequest{
    @Override
    public void logoutOemServer(final boolean unbind, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            // Written in the background step and read in onFinished; it stays 0 unless a step sets
            // it.
            int ret;

            @Override
            public void runInBackground() {
                try {
                    ret = AppState.getInstance().getBusiness().logoutOemServer();
                    // With unbind, the stored server record is kept but its address and port are
                    // set to empty strings and saved; if no record exists the result becomes -1
                    // even when the logout itself returned 0.
                    if (unbind) {
                        ServerInfo wc = AppState.getInstance().getStorage().getServer(6);
                        if (wc == null) {
                            ret = -1;
                            return;
                        }

                        wc.setAddress("");
                        wc.setPort("");
                        AppState.getInstance().getStorage().saveServer(wc);
                    }
                } catch (Exception e) {
                    // An exception at any step replaces ret with the converted code.
                    ret = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Receives the code whether it is 0, -1 or an error code, so the caller has to
                // inspect the value.
                callback.onResult(ret);
            }
        });
    }

    @Override
    public void setPtzMode(final String ip, final int port, final String camNo) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    Log.v("requestSetPtzMode - >", " cam:" + camNo);
                    AppState.getInstance().getBusiness().oemSelectWin(ip, port, camNo);
                } catch (Exception e) {
                    // The converted code is not stored and onFinished is empty, so the caller gets
                    // no result from this call.
                    ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void winOperate(final String ip, final int port, final String camNo, final int type, final int winNo, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int ret;
            @Override
            public void runInBackground() {
                try {
                    ret = AppState.getInstance().getBusiness().oemWinOperate(ip,port,camNo, type, winNo);
                    Log.v("requestOemWinCtrl - >", " camId:" + camNo +" cmd:" + type + " ret:" + ret);
                    // When type is 1, oemSelectWin is called after the operation whatever its
                    // return code; an exception from it replaces ret.
                    if (type == 1) {
                        AppState.getInstance().getBusiness().oemSelectWin(ip,port, camNo);
                    }
                } catch (Exception e) {
                    ret = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Only 0 counts as success.
                if (ret == 0) {
                    callback.onResult(ret);
                } else {
                    callback.onFailure(ret);
                }
            }
        });
    }

    @Override
    public void ctrlPtz(final String ip, final int port, final String camNo, final int command, final int type, final int value, final int speed, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int ret;
            @Override
            public void runInBackground() {
                try {
                    ret = AppState.getInstance().getBusiness().oemPtz(ip,port, camNo, command, type, value);
                    Log.v("ctrlDevicePtz --> ", " cmd:" + command + " param:" + type  + " result:" + ret);
                } catch (Exception e) {
                    ret = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (ret == 0) {
                    callback.onResult(ret);
                } else {
                    callback.onFailure(ret);
                }
            }
        });
    }
}
