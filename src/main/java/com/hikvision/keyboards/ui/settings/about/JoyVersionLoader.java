/*
 * Reads the joystick version from the business layer on a background task and reports it through
 * onResult. V0.0.0 replaces a null or empty value, and onFailure is never called.
 */
package com.hikvision.keyboards.ui.settings.about;

import android.text.TextUtils;

import app.util.AsyncRunner;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.ItemListener;

public class JoyVersionLoader implements JoyVersionSource {

    @Override
    public void load(final ItemListener<String> callback) {
        AsyncRunner.execute(new TaskCallback() {

            // Written in runInBackground and read in onFinished.
            String joyVersion = "";
            @Override
            public void runInBackground() {
                joyVersion = AppState.getInstance().getBusiness().getJoyVersion();
                if (TextUtils.isEmpty(joyVersion)) {
                    joyVersion = "V0.0.0";
                }
            }

            @Override
            public void onFinished() {
                callback.onResult(joyVersion);
            }
        });

    }
}
