/*
 * Home screen of the keyboard device. In beforeLayout it runs a hardware security check; if that
 * check fails, deviceChecked stays false and the layout, view, listener and lifecycle callbacks
 * skip everything except the T1 icon and the package receiver. On a device that passes, each tile
 * starts the login screen with a numeric tag. That tag is saved in preferences, so a later
 * onResume with no tag in its intent reopens the same login directly. Network broadcasts post a
 * handler message that recomputes an ethernet/wifi/none type and redraws the status icon, and
 * ClockHandler redraws the date and weekday every second while the activity is resumed.
 */
package com.hikvision.keyboards.ui.home;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.netkeyboard.NetKeyboardManager;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stream.PadAttr;
import app.ui.dialog.ActivatePasswordDialog;
import app.ui.dialog.VerifyAdminDialog;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.DateTimeUtils;
import app.util.EventDispatcher;
import app.util.ListUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TaskCallback;
import app.util.WebAppInstaller;
import app.logging.AppLog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.settings.SetActivity;
import com.hikvision.keyboards.ui.widget.CustomDigitalClock;
import com.hikvision.keyboards.ui.widget.ToastUtils;
import com.dradavel.hardlibrary.mtd;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * 类描述：首页
 */
public class HomeActivity extends BaseUsbActivity implements View.OnClickListener, HomeNavigator {
    private RelativeLayout oemLayout;
    private RelativeLayout ismcLayout;
    private RelativeLayout hcServerLayout;
    private RelativeLayout kpsLayout;
    private RelativeLayout kbLayout;

    private TextView dateText;
    private TextView weekText;
    private TextView matrixText;
    private TextView ismcText;
    private TextView hcServerText;
    private TextView kpsTitleText;
    private TextView kbText;

    private ImageView historyMatrixIcon;
    private ImageView historyIsmcIcon;
    private ImageView historyHcServerIcon;
    private ImageView historyKpsIcon;
    private ImageView historyKeyboardIcon;

    private ImageView setImage;
    private ImageView networkIcon;
    private ImageView t1Icon;


    private VerifyAdminDialog setDialog;
    private NetworkStateHandler networkHandler;

    /**
     * Holds 0 for no network, 1 for ethernet and 2 for wifi. It is written only by
     * updateNetworkType and read by NetworkStateHandler.
     */
    private int networkType;
    private ConnectivityManager connectivityManager;
    private EthernetManager ethernetManager;
    private WifiManager wifiManager;
    private IntentFilter ethernetFilter;
    private IntentFilter packageFilter;


    private HomeView presenter;
    /**
     * Set by refreshT1Icon when the launcher scan finds the matching activity; the T1 icon click
     * launches it only when it is non-null.
     */
    private ResolveInfo t1Resolve = null;

    private WeakReference<CustomDigitalClock> digitalClock;
    private ClockHandler clockHandler;
    /**
     * Message "what" used by cancelClockTick and scheduleClockTick. ClockHandler re-posts with the
     * literal 0, so this must stay 0 for cancelClockTick to remove the pending tick.
     */
    private int clockMessage = 0;
    /**
     * False until beforeLayout passes the security check; getLayoutId and the later callbacks rely
     * on it already being set.
     */
    private boolean deviceChecked = false;

    private ActivatePasswordDialog activationDialog;

    /**
     * Baseline width subtracted from the screen width when computing margins; a 1280-pixel-wide
     * screen leaves 420 pixels to distribute.
     */
    private int getBaseWidth() {
        return 860;
    }

    /**
     * Subscribed to event 1 in beforeLayout and unsubscribed in onDestroy. It only acts when the
     * activation dialog exists and is showing: it closes the dialog and shows the activated hint.
     */
    private Observer activationObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (activationDialog != null) {
                if (activationDialog.isShowing()) {
                    activationDialog.dismissDialog();
                    ToastUtils.showWarnResource(R.string.login_activated_hint);
                }
            }
        }
    };

    /**
     * 更新网络类型
     */
    private void updateNetworkType() {
        // Checks the active network's type first. Only when there is an active network that is
        // neither ethernet nor wifi does it fall back to the netkeyboard ethernet state and the
        // wifi enabled state.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Log.d("[APP]HomeActivity", "getNetType networkInfo is null --> ");
            networkType = 0;
            return;
        }
        int connectType = networkInfo.getType();
        if (ConnectivityManager.TYPE_ETHERNET == connectType) {
            Log.d("[APP]HomeActivity", "networkType is ethernet --> ");
            networkType = 1;
            return;
        } else if (ConnectivityManager.TYPE_WIFI == connectType) {
            Log.d("[APP]HomeActivity", "networkType type is wifi --> ");
            networkType = 2;
            return;
        }
        // 以太网已连接且wifi未开启
        if (((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).getEthernetConnectState() == 1
                && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            networkType = 1;
            return;
        }
        // wifi已开启且以太网未连接
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                && ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).getEthernetConnectState() != 1) {
            networkType = 2;
            return;
        }
        // Reached when both links are up or neither is; for example, ethernet state 1 together
        // with wifi enabled ends here as 0.
        Log.d("[APP]HomeActivity", "networkType is no net type --> ");
        networkType = 0;
    }

    /**
     * Each matching broadcast queues its own message 500 ms later, and each message re-evaluates
     * the current state when it runs.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.ethernet.ETHERNET_STATE_CHANGED")
                    || intent.getAction().equals("android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED")
                    || intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                networkHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };
    /**
     * Registered in onStart whatever deviceChecked is, so installing or removing the T1 app
     * updates the icon even on the warning layout.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 安装、卸载、替换应用
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                    || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                Log.i("[APP]HomeActivity", "mAPPActionReceiver T1 APP");
                refreshT1Icon();
            }
        }
    };


    @Override
    protected void beforeLayout() {
        presenter = new HomePresenter(this);
        connectivityManager = (ConnectivityManager) CustomApplication.getInstance()
                .getSystemService(BaseUsbActivity.CONNECTIVITY_SERVICE);
        ethernetManager = (EthernetManager) getSystemService("ethernet");
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(BaseUsbActivity.WIFI_SERVICE);
        networkHandler = new NetworkStateHandler();
        clockHandler = new ClockHandler();
        ethernetFilter = new IntentFilter();
        ethernetFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        ethernetFilter.addAction("android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED");
        ethernetFilter.addAction("android.net.wifi.STATE_CHANGE");
        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        EventDispatcher.getInstance().subscribe(1, activationObserver);

        AppState.getInstance().getHardware();
        // A non-zero result fails the check: the warning layout is shown, adbd is started, the
        // screen is kept on, and the method returns before deviceChecked becomes true.
        int devEncrypted = mtd.checkSecExist();
        Log.d("[APP]HomeActivity", "home devEncrypted:" + devEncrypted);
        if (devEncrypted != 0) {
            // 安全校验未通过，显示警告页面
            deviceChecked = false;
            setContentView(R.layout.activity_warn);
            AppUtil.execCommand("start adbd");
            CustomApplication.getInstance().keepScreenOn();
            return;
        } else {
            // Runs only while kb_attr_tag is false. The background task reads the language value
            // (1 gives English, any other value gives simplified Chinese), sets the system locale,
            // waits one second and installs the web app. Any exception is only printed.
            if (!PrefsUtils.getBoolean("kb_attr_tag")) {
                AsyncRunner.execute(new TaskCallback() {
                    @Override
                    public void runInBackground() {
                        try {
                            AppState.getInstance().getHardware();
                            int language = mtd.getLangVal();
                            Log.v("[APP]HomeActivity", "JNIMtd Language -->" + (language == 1 ? "en" : "cn"));
                            AppUtil.setSystemLocale(language == 1 ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
                            Thread.sleep(1000);
                            WebAppInstaller.installWebApp();
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }
        deviceChecked = true;
    }

    @Override
    protected int getLayoutId() {
        // Depends on deviceChecked, so beforeLayout must already have run; a device that fails
        // gets the warning layout.
        if (!deviceChecked) {
            return R.layout.activity_warn;
        }
        return R.layout.activity_home;
    }

    @Override
    protected void initData() {
        // refreshT1Icon writes to t1Icon, which initViews assigns.
        refreshT1Icon();
    }

    @Override
    protected void initViews() {
        // Looked up before the deviceChecked return, because initListeners and refreshT1Icon use
        // this icon on the warning layout too.
        t1Icon = findViewById(R.id.t1_img);
        if (!deviceChecked) {
            return;
        }

        oemLayout = findViewById(R.id.home_oem_layout);
        ismcLayout = findViewById(R.id.home_ismc_layout);
        hcServerLayout = findViewById(R.id.home_hc_server_layout);
        View hikServerExternal = findViewById(R.id.home_hc_external_layout);
        setExternalMargin(hikServerExternal);
        kpsLayout = findViewById(R.id.home_kps_layout);
        View kpsExternal = findViewById(R.id.home_kps_external_layout);
        setExternalMargin(kpsExternal);
        kbLayout = findViewById(R.id.home_kb_layout);
        View kbExternal = findViewById(R.id.home_kb_external_layout);
        setExternalMargin(kbExternal);
        View marineLayout = findViewById(R.id.layout_marine);
        setMarineMargins(marineLayout);

        historyMatrixIcon = findViewById(R.id.home_icon_history_matrix);
        historyIsmcIcon = findViewById(R.id.home_icon_history_ismc);
        historyHcServerIcon = findViewById(R.id.home_icon_history_hc_server);
        historyKpsIcon = findViewById(R.id.home_icon_history_kps);
        historyKeyboardIcon = findViewById(R.id.home_icon_history_keyboard);

        networkIcon = findViewById(R.id.home_network_icon);
        setImage = findViewById(R.id.home_set_img);

        CustomDigitalClock digitalClockView = findViewById(R.id.home_digital_clock);
        digitalClock = new WeakReference<>(digitalClockView);
        dateText = findViewById(R.id.home_date_text);
        weekText = findViewById(R.id.home_week_text);
        Typeface microsoftYaHei = Typeface.createFromAsset(getAssets(), "fonts/microsoftYaHei.ttf");
        matrixText = findViewById(R.id.home_matrix_text);
        ismcText = findViewById(R.id.home_ismc_text);
        hcServerText = findViewById(R.id.home_hc_server_text);
        kpsTitleText = findViewById(R.id.kps_title_text);
        kbText = findViewById(R.id.home_kb_text);

        matrixText.setTypeface(microsoftYaHei);
        ismcText.setTypeface(microsoftYaHei);
        hcServerText.setTypeface(microsoftYaHei);
        kbText.setTypeface(microsoftYaHei);
        kpsTitleText.setTypeface(microsoftYaHei);
        // The OEM tile is always hidden, although initListeners still attaches a click listener to
        // it.
        oemLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        t1Icon.setOnClickListener(this);
        if (!deviceChecked) {
            return;
        }
        oemLayout.setOnClickListener(this);
        ismcLayout.setOnClickListener(this);
        hcServerLayout.setOnClickListener(this);
        kpsLayout.setOnClickListener(this);
        kbLayout.setOnClickListener(this);
        setImage.setOnClickListener(this);
    }

    private void setViewsVisible(boolean visible, View... views) {
        if (visible) {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            for (View view : views) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows only the history marker for the given login tag. Tags 3 and 6 share the matrix marker,
     * and any unknown tag leaves every marker unchanged.
     */
    public void showHistoryIcon(int historyTag) {
        switch (historyTag) {
            case 1: {
                setViewsVisible(true, historyIsmcIcon);
                setViewsVisible(false, historyMatrixIcon, historyKpsIcon, historyKeyboardIcon, historyHcServerIcon);
            }
            break;
            case 2: {
                setViewsVisible(true, historyKpsIcon);
                setViewsVisible(false, historyMatrixIcon, historyIsmcIcon, historyKeyboardIcon, historyHcServerIcon);
            }
            break;
            case 3:
            case 6:
                setViewsVisible(true, historyMatrixIcon);
                setViewsVisible(false, historyIsmcIcon, historyKpsIcon, historyKeyboardIcon, historyHcServerIcon);
                break;
            case 4: {
                setViewsVisible(true, historyHcServerIcon);
                setViewsVisible(false, historyMatrixIcon, historyKpsIcon, historyKeyboardIcon, historyIsmcIcon);
            }
            break;
            case 5: {
                setViewsVisible(true, historyKeyboardIcon);
                setViewsVisible(false, historyMatrixIcon, historyIsmcIcon, historyKpsIcon, historyHcServerIcon);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void openMain() {
        // Creates the non-cancelable activation dialog once and reuses it afterwards; it is shown
        // only when not already on screen.
        if (activationDialog == null) {
            activationDialog = new ActivatePasswordDialog(activity, presenter);
            activationDialog.getDialog().setCancelable(false);
        }
        if (activationDialog != null && !activationDialog.isShowing()) {
            activationDialog.showDialogWindow();
        }
    }

    @Override
    public void onClick(final View v) {
        // Ignores a click that AppUtil.isRapidClick() rejects, so a burst of taps cannot start two
        // login screens.
        if (AppUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.home_oem_layout: {
                //启动登录页
                startLoginActivity(6);
            }
            break;
            case R.id.home_ismc_layout:
                //启动登录页
                startLoginActivity(1);
                break;
            case R.id.home_hc_server_layout:
                //启动登录页
                startLoginActivity(4);
                break;
            case R.id.t1_img:
                if (t1Resolve != null) {
                    String pkg = t1Resolve.activityInfo.packageName;
                    String cls = t1Resolve.activityInfo.name;
                    ComponentName componentName = new ComponentName(pkg, cls);
                    Intent i = new Intent();
                    i.setComponent(componentName);
                    startActivity(i);
                }
                break;
            case R.id.home_set_img:
                // On successful admin verification, opens settings with extra value 100 and
                // finishes this activity.
                setDialog = new VerifyAdminDialog(activity);
                setDialog.showDialogWindow();
                setDialog.setSuccessListener(new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(getApplicationContext(), SetActivity.class);
                        intent.putExtra("home_login_set_tag", 100);
                        // Clearing the saved tag stops the next onResume from jumping straight
                        // back into a login screen.
                        PrefsUtils.putInt("login_history_tag", 0);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case R.id.home_kps_layout:
                // 启动登录页
                startLoginActivity(2);
                break;
            case R.id.home_kb_layout:
                // 启动登录页
                startLoginActivity(5);
                break;
            default:
                break;
        }
    }

    /**
     * 进入登录界面
     *
     * @param tag 当前按钮的标示
     */
    public void startLoginActivity(final int tag) {
        Log.i("[APP]HomeActivity", "startLoginActivity tag --> " + tag);
        Intent intent = new Intent(this, LoginActivity.class);
        PrefsUtils.putInt("login_history_tag", tag);
        intent.putExtra("intent_tag", tag);
        if (Build.VERSION.SDK_INT >= 21) {
            @SuppressWarnings("unchecked")
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                    Pair.create(findViewById(R.id.home_icon_local_btn), "share"),
                    Pair.create(findViewById(R.id.home_kb_text), "share_text"));
            startActivity(intent, options.toBundle());
        }
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // Finishing removes the home screen from the back stack after the login transition.
        finish();
    }

    /**
     * Scans every launcher activity for one exact class name; the T1 icon is visible only if it is
     * found. If getPackageManager returns null, the icon is left as it was.
     */
    private void refreshT1Icon() {
        ResolveInfo t1Info = null;
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            List<ResolveInfo> appList = packageManager.queryIntentActivities(resolveIntent, 0);
            if (!ListUtils.isEmpty(appList)) {
                for (ResolveInfo resolveInfo : appList) {
                    String activityName = resolveInfo.activityInfo.name;
                    if ("com.hikvision.kbt1.t1_rk3288.MainActivity".equals(activityName)) {
                        t1Resolve = resolveInfo;
                        t1Info = resolveInfo;
                        break;
                    }
                }
            }
            if (t1Info != null) {
                t1Icon.setVisibility(View.VISIBLE);
            } else {
                t1Icon.setVisibility(View.GONE);
            }
        }
    }

    private void setMarineMargins(View marineLayout) {
        // Integer division runs first. On a 1280×800 screen, the vertical value is 800/100*25 =
        // 200 and the side margins are (1280-860)/20*4 = 84. A screen narrower than 860 pixels
        // gives negative margins. The 25% value is applied as the bottom margin.
        int top = ScreenUtils.getScreenHeight() / 100 * 25;
        int side = ScreenUtils.getScreenWidth() - getBaseWidth();
        int left = side / 20 * 4;
        int right = side / 20 * 4;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) marineLayout.getLayoutParams();
        params.bottomMargin = top;
        params.rightMargin = right;
        params.leftMargin = left;
        marineLayout.setLayoutParams(params);
    }

    private void setExternalMargin(View view) {
        int side = ScreenUtils.getScreenWidth() - getBaseWidth();
        // Uses three twentieths of the spare width; on a 1280-pixel-wide screen that is 420/20*3 =
        // 63 pixels of left margin.
        int margin = side / 20 * 3;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = margin;
        view.setLayoutParams(params);
    }


    @Override
    protected void onDestroy() {
        // Releases what beforeLayout and initViews set up: the activation dialog, the event 1
        // subscription and the digital clock.
        super.onDestroy();
        if (activationDialog != null) {
            activationDialog.dismissDialog();
            activationDialog = null;
        }
        EventDispatcher.getInstance().unsubscribe(1, activationObserver);
        if (digitalClock != null) {
            digitalClock.get().release();
            digitalClock = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the once-a-second redraw while the screen is not in the foreground; onResume
        // schedules it again.
        if (!deviceChecked) {
            return;
        }
        clockHandler.cancelClockTick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!deviceChecked) {
            return;
        }
        // While first_tag is false, the device is set to the Shanghai time zone, 24-hour format
        // and automatic time, and the presenter opens the main flow. Otherwise the app is only
        // marked active with 1.
        boolean isFirstRun = PrefsUtils.getBoolean("first_tag");
        Log.i("[APP]HomeActivity", "isFirstRun --> " + isFirstRun);
        if (!isFirstRun) {
            setTimeZoneShanghai();
            set24HourFormat(true);
            DateTimeUtils.setAutoTime(true);
            presenter.goToMain(this);
        } else {
            AppState.getInstance().getBusiness().setAppActive(1);
        }

        if (!PrefsUtils.getBoolean("kb_attr_tag")) {
            presenter.start();
            presenter.initAttributes(activity);
        }
        refreshDateTime();
        clockHandler.scheduleClockTick();
        refreshT1Icon();
        // For OEM code 2, the HikCentral tile shows the KPS title instead.
        if (AppState.getInstance().getOemCode() == 2) {
            hcServerText.setText(R.string.common_kps_title);
        } else {
            hcServerText.setText(R.string.home_hikcentral);
        }

        presenter.loadDualScreenMode();
        // Compares the stored version code with one parsed from the current version name and saves
        // the new code on an upgrade. An upgrade to exactly "3.2.0" also clears the login history
        // tag, so no automatic login follows.
        int oldVersion = PrefsUtils.getInt("app_version");
        String oldVersionName = AppUtil.formatVersionCode(oldVersion);
        String newVersionName = AppUtil.getVersionName(activity);
        int newVersion = AppUtil.parseVersionCode(newVersionName);
        AppLog.logInfoPair("[APP]HomeActivity", " --> hisVersion:" + oldVersionName + " curVersion:" + newVersionName);
        if (oldVersion < newVersion) {
            PrefsUtils.putInt("app_version", newVersion);
            if (newVersionName.equals("3.2.0")) {
                PrefsUtils.putInt("login_history_tag", 0);
            }
        }
        // The pad attribute read runs on a plain background thread, so the resume continues without
        // waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PadAttr streamInfo = AppState.getInstance().getStorage().getPadAttr();
                if (streamInfo != null) {
                    int frameRate = streamInfo.getSadpStatus();
                    AppState.getInstance().getBusiness().setSadpStatus(frameRate);
                }
            }
        }).start();

        // A non-zero tag in the intent only shows that tile's history marker. Otherwise a non-zero
        // saved tag immediately calls startLoginActivity, which finishes this screen.
        int historyId = getIntent().getIntExtra("login_history_tag", 0);

        if (historyId != 0) {
            showHistoryIcon(historyId);
        } else {
            int historyTag = PrefsUtils.getInt("login_history_tag");
            if (historyTag != 0) {
                startLoginActivity(historyTag);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receivers are registered here and unregistered in onStop under the same
        // deviceChecked condition, so each unregister matches a register as long as deviceChecked
        // does not change in between.
        registerReceiver(packageReceiver, packageFilter);
        if (!deviceChecked) {
            return;
        }
        registerReceiver(networkReceiver, ethernetFilter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(packageReceiver);
        if (!deviceChecked) {
            return;
        }
        unregisterReceiver(networkReceiver);
    }

    /**
     * 设置时区
     */
    private void setTimeZoneShanghai() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setTimeZone("Asia/Shanghai");
    }

    /**
     * 设置24小时制
     */
    public void set24HourFormat(boolean value) {
        // Writes "24" or "12" to the system TIME_12_24 setting.
        Settings.System.putString(getContentResolver(), Settings.System.TIME_12_24, value ? "24" : "12");
    }

    /**
     * 首页时间
     */
    private void refreshDateTime() {
        Calendar calendar = Calendar.getInstance();
        // The date pattern ends with a space. The weekday is the full day name in the default
        // locale, and the digital clock's calendar is reset on each refresh.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd ");
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
        Date date = calendar.getTime();
        String dateTime = dateFormat.format(date);
        String week = weekFormat.format(date);
        dateText.setText(dateTime);
        weekText.setText(week);
        if (digitalClock != null) {
            digitalClock.get().resetCalendar();
        }
    }

    /***
     * 网络连接处理
     */
    private class NetworkStateHandler extends Handler {
        /**
         * Maps a connected network to the ethernet or wifi "on" icon, and a disconnected one to
         * the "warn" icon or the "none" icon for type 0. A connected network whose type is 0
         * returns early without changing the icon or making it visible.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateNetworkType();
            if (isNetworkConnected()) {
                if (networkType == 1) {
                    Log.d("[APP]HomeActivity", "ethernet");
                    networkIcon.setBackgroundResource(R.drawable.icon_net_on);
                } else if (networkType == 2) {
                    Log.d("[APP]HomeActivity", "wifi");
                    networkIcon.setBackgroundResource(R.drawable.icon_wifi_on);
                } else {
                    return;
                }
            } else {
                if (networkType == 1) {
                    Log.d("[APP]HomeActivity", "no ethernet");
                    networkIcon.setBackgroundResource(R.drawable.icon_net_warn);
                } else if (networkType == 2) {
                    Log.d("[APP]HomeActivity", "no wifi");
                    networkIcon.setBackgroundResource(R.drawable.icon_wifi_warn);
                } else {
                    Log.d("[APP]HomeActivity", "no net");
                    networkIcon.setBackgroundResource(R.drawable.icon_net_none);
                }
            }
            networkIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drives a self-repeating tick: scheduleClockTick posts only when no tick is pending, so
     * repeated onResume calls do not stack ticks.
     */
    private class ClockHandler extends Handler {

        public void cancelClockTick() {
            removeMessages(clockMessage);
        }

        public void scheduleClockTick() {
            if (!hasMessages(clockMessage)) {
                sendEmptyMessage(clockMessage);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            refreshDateTime();
            // Re-posts with what = 0 each second; cancelClockTick stops the cycle by removing that
            // pending message.
            sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 判断网络是否连接
     *
     * @return boolean
     */
    public boolean isNetworkConnected() {
        // True when either the wifi or the ethernet network info reports connected, whatever
        // networkType holds. So updateNetworkType's fallback can pick a type while this returns
        // false, which gives a "warn" icon.
        NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if ((ethernetInfo != null && ethernetInfo.isConnected()) || (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected())) {
            return true;
        }
        return false;
    }
}
