/*
 * Supplies version strings and runs the update of the APK from AppUtil.getDsApkFile for an
 * AboutView. startUpdate checks the file on a background task, then either asks the view for its
 * dialog or shows an error message. installUpdate either installs at once or passes a nonzero
 * downgrade check result to the view's runUpdate. refreshJoyVersion forwards the
 * JoyVersionLoader's string to the view.
 */
package com.hikvision.keyboards.ui.settings.about;

import android.util.Log;

import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.io.File;

import org.MediaPlayer.PlayM4.Player;

public class AboutPresenterImpl implements AboutPresenter {

    private AboutView view;
    private JoyVersionSource joyVersionLoader;

    /**
     * Leaves view null, so only the two version getters can be used on such an instance.
     */
    public AboutPresenterImpl() {
        super();
        joyVersionLoader = new JoyVersionLoader();
    }

    public AboutPresenterImpl(AboutView view) {
        super();
        this.view = view;
        joyVersionLoader = new JoyVersionLoader();
    }

    @Override
    public String getSystemVersion() {
        return String.format("V%s", AppUtil.readSystemVersion());
    }

    @Override
    public String getSdkVersion() {
        Player player = Player.getInstance();
        String sdkVersion = "V";
        if (player != null) {
            // The top three bytes print in hex and the low byte in decimal: 0x0701020A gives
            // V7.1.2.10.
            int version = player.getSdkVersion();
            String chip = "V" +
                    Integer.toHexString((version >> 24) & 0xFF) + "." +
                    Integer.toHexString((version >> 16) & 0xFF) + "." +
                    Integer.toHexString((version >> 8) & 0xFF) + "." +
                    Integer.toString(version & 0xFF);

            sdkVersion = chip;
        }
        return sdkVersion;
    }

    @Override
    public void startUpdate() {
        AsyncRunner.execute(new TaskCallback() {
            // Starts at -1; runInBackground sets it before onFinished reads it.
            int resultCode;
            {
                resultCode = -1;
            }

            @Override
            public void runInBackground() {
                File file = AppUtil.getDsApkFile();
                Log.v("filePath -->", file.getAbsolutePath());

                if (!file.exists()) {
                    // 8079 for a missing file, 8080 for a failed APK check, 0 when both pass;
                    // ErrorHelper turns a nonzero code into the warning text.
                    resultCode = 8079;
                } else {
                    boolean checkResult = AppUtil.checkApkFile(file);
                    if (!checkResult) {
                        resultCode = 8080;
                    } else {
                        resultCode = 0;
                    }
                }
            }

            @Override
            public void onFinished() {
                // Dismisses the loading indicator the fragment's update click showed, whatever the
                // outcome.
                LoadingManager.dismiss();
                if (resultCode == 0) {
                    view.showUpdateProgress();
                } else {
                    ToastUtils.showWarn(ErrorHelper.getErrMessage(resultCode));
                }
            }
        });
    }

    @Override
    public void installUpdate() {
        File file = AppUtil.getDsApkFile();
        // A nonzero result goes to the view's runUpdate, which asks for confirmation and installs
        // through pm install -r; zero logs the operation and installs here without confirmation.
        int checkResult = AppUtil.checkDowngradeApk(file);
        CallerLog.logInfoLocated("update filePath --> " + file.getAbsolutePath());
        if (checkResult != 0) {
            view.runUpdate(checkResult);
        } else {
            AppState.getInstance().getBusiness().writeLog(3, 90, "admin",
                    OperationDescriber.describeOperation(4, ""));
            AppUtil.installApk(file);
        }
    }

    @Override
    public void refreshJoyVersion() {
        joyVersionLoader.load(new ItemListener<String>() {
            @Override
            public void onResult(String data) {
                view.showJoystickVersion(data);
            }

            @Override
            public void onFailure(int errCode) {

            }
        });
    }
}
