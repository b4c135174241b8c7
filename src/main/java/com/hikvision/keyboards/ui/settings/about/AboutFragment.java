/*
 * Shows the about screen: model, serial, app, system, Android, player SDK and joystick versions,
 * plus buttons to start an update or open help. initListeners reads the views bound in initData,
 * so initData must run first; onResume and onClick use the presenter, which initListeners creates.
 * The update runs from onClick to presenter.startUpdate, then showUpdateProgress, then the
 * dialog's success callback calls installUpdate. A nonzero check result there leads to runUpdate,
 * whose confirm clears prefs, adjusts stored state, closes the database and runs pm install. Each
 * onResume reloads the joystick version, and an observer on event 4 dismisses the dialog while the
 * fragment is resumed.
 */
package com.hikvision.keyboards.ui.settings.about;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.UserRecord;
import app.ui.dialog.DownConfirmDialog;
import app.ui.dialog.VerifyAdminDialog;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.EventDispatcher;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.BaseFragment;
import com.hikvision.keyboards.ui.settings.help.HelpActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;
import com.dradavel.hardlibrary.mtd;

import java.io.File;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class AboutFragment extends BaseFragment implements View.OnClickListener, AboutView {

    private TextView deviceModelText;
    private TextView appVersionText;
    private TextView joystickText;
    private TextView systemText;
    private TextView androidText;
    private TextView playText;
    private TextView serialText;
    private TextView updateButton;
    private TextView helpButton;

    /**
     * Replaced on each showUpdateProgress call; statusObserver dismisses whichever instance is
     * current, and does nothing while it is still null.
     */
    private VerifyAdminDialog progressDialog;
    /**
     * Replaced on each runUpdate call.
     */
    private DownConfirmDialog installDialog;

    /**
     * Null until initListeners runs, so onResume and the update click depend on it having run.
     */
    private AboutPresenter presenter;

    /**
     * Stores R.string.set_about under the set_fragment_tag_key argument.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("set_fragment_tag_key", R.string.set_about);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Top margin is 2.5% of screen height, truncated: a 1080-pixel-high screen gives 27. The
     * view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     */
    private void applyMarginSmall(View view) {
        int s = ScreenUtils.getScreenHeight();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.topMargin = (int) (s * 0.025);
        view.setLayoutParams(mlp);
    }

    /**
     * 8.5% of screen height: 1080 gives 91.8, truncated to 91.
     */
    private void applyMarginLarge(View view) {
        int s = ScreenUtils.getScreenHeight();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.topMargin = (int) (s * 0.085);
        view.setLayoutParams(mlp);
    }

    /**
     * 25% of screen height: 1080 gives 270.
     */
    private void applyMarginXLarge(View view) {
        int s = ScreenUtils.getScreenHeight();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.topMargin = (int) (s * 0.250);
        view.setLayoutParams(mlp);
    }

    /**
     * 0.625% of screen height: 1080 gives 6.75, truncated to 6.
     */
    private void applyMarginTiny(View view) {
        int s = ScreenUtils.getScreenHeight();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.topMargin = (int) (s * 0.00625);
        view.setLayoutParams(mlp);
    }

    @Override
    public void showJoystickVersion(String joystickVersion) {
        joystickText.setText(joystickVersion);
    }

    @Override
    public void showUpdateProgress() {
        progressDialog = new VerifyAdminDialog(activity);
        progressDialog.showDialogWindow();
        progressDialog.setSuccessListener(new VerifyAdminDialog.OnSuccessListener() {
            @Override
            public void onSuccess() {
                presenter.installUpdate();
            }
        });
    }

    @Override
    public void runUpdate(final int action) {
        installDialog = new DownConfirmDialog(activity);
        installDialog.showDialogWindow();
        installDialog.setListener(new DownConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // Resolved here and captured so onFinished can build the install command from it.
                final File file = AppUtil.getDsApkFile();
                // All preferences are wiped before the background task starts, so for action 1 the
                // two flags written below are put back after the wipe.
                PrefsUtils.clearAll();
                LoadingManager.showWithTimeout(activity);

                AsyncRunner.execute(new TaskCallback() {

                    @Override
                    public void runInBackground() {
                        switch (action) {
                            case 1:
                                PrefsUtils.putBoolean("kb_save_net_tag", true);
                                PrefsUtils.putBoolean("first_tag", true);
                                break;
                            case 2:
                                // For action 2, only the first device is examined. It is changed
                                // and persisted only when its id is 1.
                                Iterator<UserRecord> it = AppState.getInstance().getUsers().iterator();
                                // Only the first device is checked.
                                if (it.hasNext()) {
                                    UserRecord _device = it.next();
                                    if (_device.getId() == 1) {
                                        _device.setRemember(-1);
                                        AppState.getInstance().getStorage().updateUserNameAndRemember(_device);
                                    }
                                }
                                break;
                        }

                        // Logs the update with the same arguments installUpdate uses on its direct
                        // path, so both paths record it.
                        AppState.getInstance().getBusiness().writeLog(3, 90, "admin",
                                OperationDescriber.describeOperation(4, ""));

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The database is closed only after the user update above, which writes
                        // through the same storage.
                        AppState.getInstance().getStorage().closeDatabase();
                        mtd.sys_set_decrypt_params();
                    }

                    @Override
                    public void onFinished() {
                        // pm install -r reinstalls the existing package; the command runs on its
                        // own thread so it does not block the thread that runs onFinished.
                        final String commandLine = "pm install -r " + file.getAbsolutePath();
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                AppUtil.execCommand(commandLine);
                            }
                        });
                        thread.start();
                    }

                });

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_about;
    }

    /**
     * Fills the text fields from prefs, the presenter and Build; it reads views bound in initData.
     */
    @Override
    public void initListeners() {
        presenter = new AboutPresenterImpl(this);
        String serial = PrefsUtils.getString("serial_tag");
        serialText.setText(serial);

        // User id 2 sees a blank model; every other user sees the stored model_tag value.
        if (AppState.getInstance().getUserId() == 2) {
            deviceModelText.setText("");
        } else {
            String model = PrefsUtils.getString("model_tag");
            deviceModelText.setText(model);
        }

        String sysVersion = presenter.getSystemVersion();
        systemText.setText(sysVersion);

        String versionName = AppUtil.getVersionLabel(activity);
        appVersionText.setText(versionName);

        String androidVersion = Build.VERSION.RELEASE;
        androidText.setText(androidVersion);

        // V plus four byte fields, or just V when no Player instance exists.
        String sdkVersion = presenter.getSdkVersion();
        playText.setText(sdkVersion);

    }

    @Override
    public void initData() {
        deviceModelText = findView(R.id.device_model);
        appVersionText = findView(R.id.app_ver_text);
        joystickText = findView(R.id.app_joystick_text);
        systemText = findView(R.id.app_system_text);
        androidText = findView(R.id.app_android_text);
        playText = findView(R.id.app_play_text);
        serialText = findView(R.id.app_serial_text);
        updateButton = findView(R.id.app_update);
        helpButton = findView(R.id.app_help);

        applyMarginLarge(findView(R.id.device_image));
        applyMarginXLarge(findView(R.id.device_name));

        applyMarginSmall(findView(R.id.app_ver_name));
        applyMarginSmall(findView(R.id.app_ver_text));

        applyMarginTiny(findView(R.id.app_play_name));
        applyMarginTiny(findView(R.id.app_play_text));
        applyMarginTiny(findView(R.id.app_joystick_name));
        applyMarginTiny(findView(R.id.app_joystick_text));
        applyMarginTiny(findView(R.id.app_android_name));
        applyMarginTiny(findView(R.id.app_android_text));
        applyMarginTiny(findView(R.id.app_system_name));
        applyMarginTiny(findView(R.id.app_system_text));
        applyMarginTiny(findView(R.id.app_serial_name));
        applyMarginTiny(findView(R.id.app_serial_text));

        applyMarginSmall(findView(R.id.app_update));
        applyMarginSmall(findView(R.id.app_help));
    }

    @Override
    protected void initViews() {
        updateButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        // Only the model text gets the hidden-tap listener.
        deviceModelText.setOnTouchListener(developerTouchListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_update:
                if (!AppUtil.isUDiskMounted()) {
                    ToastUtils.showWarnResource(R.string.u_disk_no_find);
                    return;
                }
                LoadingManager.show(activity);
                presenter.startUpdate();
                break;
            case R.id.app_help:
                startActivity(new Intent(activity, HelpActivity.class));
                break;
        }
    }

    /**
     * Seven single-finger taps, each within 300 ms of the previous one, set the developShown flag.
     * The count starts at 1 and goes back to 1 after a slower tap. Every event is consumed.
     */
    private View.OnTouchListener developerTouchListener = new View.OnTouchListener() {

        // Taps at 0, 200 and 600 ms give counts 1, 2, then 1 again, because 600 is 400 ms after
        // 200.
        private int mClickCount = 1;

        // Event time of the last counted single-finger down; zero before the first.
        private long lastClickTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Once the flag is set, each further down only shows a hint and counts
                    // nothing.
                    if (AppState.getInstance().isDevelopShown()) {
                        ToastUtils.showWarnResource(R.string.set_about_development_showed_hint);
                        return true;
                    }
                    // Downs with more than one pointer neither count nor move lastClickTime.
                    if (event.getPointerCount() == 1) {
                        if ((event.getEventTime() - lastClickTime) < 300) {
                            mClickCount = mClickCount + 1;
                            Log.d("[APP]AboutFragment", "mClickCount " + mClickCount);
                            // Returns before lastClickTime is updated; from here on the flag check
                            // above stops all counting.
                            if (mClickCount == 7) {
                                AppState.getInstance().setDevelopShown(true);
                                ToastUtils.showSuccessResource(R.string.set_about_development_show_hint);
                                return true;
                            }
                        } else {
                            mClickCount = 1;
                        }

                        lastClickTime = event.getEventTime();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Subscribed to event 4 only between onResume and onPause; any notification dismisses the
     * current VerifyAdminDialog.
     */
    private Observer statusObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (progressDialog != null) {
                progressDialog.dismissDialog();
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        EventDispatcher.getInstance().unsubscribe(4, statusObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventDispatcher.getInstance().subscribe(4, statusObserver);

        presenter.refreshJoyVersion();
    }

}
