/*
 * Runs the business layer's mcuUpdate for a file through AsyncRunner and passes the outcome to an
 * ItemListener. runInBackground stores either the returned code or an error code derived from the
 * exception. onFinished then sends 0 to onResult and any other value to onFailure.
 */
package com.hikvision.keyboards.ui.settings.maintain;

import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

/**
 * McuUpdater Implementation.
 */
public class McuUpdaterImpl implements McuUpdater {

    @Override
    public void requestMcuUpdate(final String updateFile, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // Starts at -1 and is overwritten by mcuUpdate's return value, or by ErrorHelper's
            // code if an exception is thrown.
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    result = AppState.getInstance().getBusiness().mcuUpdate(updateFile);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoCaller("requestPrevNextChanNo Exception result --> " + result);
                }
            }

            @Override
            public void onFinished() {
                // Only 0 counts as success. A nonzero code returned without an exception also goes
                // to onFailure.
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });

    }
}
