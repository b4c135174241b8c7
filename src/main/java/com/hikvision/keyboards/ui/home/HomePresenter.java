/*
 * Drives the home screen: it seeds default device attributes once, runs startup device work
 * through a HomeModel it creates itself, and reports the result of keyboard activation. start
 * queues the HDMI reset, the screen wake-up and, unless the network was saved earlier, the default
 * network, in that order. Navigation goes to the HomeNavigator passed into the constructor.
 */
package com.hikvision.keyboards.ui.home;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.crypto.AppCipher;
import app.stream.PadAttr;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.BaseLayer;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class HomePresenter extends BaseLayer implements HomeView {
    private HomeDataSource model;
    private HomeNavigator navigator;

    public HomePresenter(HomeNavigator navigator) {
        this.navigator = navigator;

        model = new HomeModel();
    }

    @Override
    public void initAttributes(Activity activity) {
        // Runs only when no PadAttr is stored, so existing attributes are never overwritten;
        // kb_attr_tag then records that the defaults were saved.
        if (AppState.getInstance().getStorage().getPadAttr() == null) {
            PadAttr device = new PadAttr();
            // Version and magic are passed through AppCipher.xorMask rather than set directly.
            device.setVersion(AppCipher.xorMask(2298113));
            device.setMagic(AppCipher.xorMask(1212897107));
            device.setAlarm(1);
            device.setBrightness(100);
            // Brightness 100, delay Integer.MAX_VALUE and resolution auto with a newline match
            // what HomeModel writes in keepScreenAwake and resetHdmiMode.
            device.setDelay(Integer.MAX_VALUE);
            device.setResolution("auto\n");
            device.setSadpStatus(1);

            // 设置当前版本信息
            try {
                if (activity.getPackageManager() != null) {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    if (packageInfo != null) {
                        device.setSoftwareVersion(packageInfo.versionName);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves the software version unset, but the attributes are
                // still inserted.
                e.printStackTrace();
            }

            // 保存设备属性
            AppState.getInstance().getStorage().insertPadAttr(device);

            PrefsUtils.putBoolean("kb_attr_tag", true);
        }
    }

    @Override
    public void start() {
        model.resetHdmiMode();

        model.keepScreenAwake();

        // The default network is applied only while kb_save_net_tag does not read true.
        if (!PrefsUtils.getBoolean("kb_save_net_tag")) {
            model.applyDefaultNetwork();
        }
    }

    @Override
    public void loadDualScreenMode() {
        model.loadDualScreenMode();
    }

    @Override
    public void goToMain(Activity activity) {
        // The activity argument is ignored; the navigator alone decides how the main screen opens.
        navigator.openMain();
    }

    @Override
    public void activate(String serial) {
        model.activateKeyboard(serial, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                // On success this logs the activation for admin, sets first_tag and shows a toast;
                // on failure only the error code is logged.
                AppState.getInstance().getBusiness().writeLog(3, 12288, "admin", OperationDescriber.describeOperation(3, ""));
                PrefsUtils.putBoolean("first_tag", true);
                ToastUtils.showSuccessResource(R.string.common_activate_success);
            }

            @Override
            public void onFailure(int error) {
                Log.i("[APP]HomePresenter", "keyboard activate fail error --> " + error);
            }
        });
    }
}
