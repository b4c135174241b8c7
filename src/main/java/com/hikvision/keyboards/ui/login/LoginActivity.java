/*
 * Drives a login screen that shows one of three input panels, picked by an integer tag read from
 * the launching intent, and opens a target screen once a LoginPresenter calls back. The server and
 * OEM panels fill a ServerInfo that is handed to the presenter. The keyboard panel checks the name
 * and password against locally stored salted SHA-256 hashes, and keeps a shared failure count and
 * lock flags in AppState. The presenter reports back through showDevice, showKBInfo,
 * showVerityImage, setErrorState, onLoginComplete and onLoginResult. Two Handlers run alongside:
 * one redraws the date every second while the screen is resumed, and one refreshes the network
 * icon after broadcasts arrive between onStart and onStop.
 */
package com.hikvision.keyboards.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.netkeyboard.NetKeyboardManager;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.crypto.Sha256Hasher;
import app.model.ServerInfo;
import app.model.UserRecord;
import app.adapter.KeyboardUserAdapter;
import app.ui.dialog.IpDisposeDialog;
import app.ui.dialog.VerifyAdminDialog;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.EditTextUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.SoftInputUtils;
import app.setup.security.InputValidator;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.device.DeviceActivity;
import com.hikvision.keyboards.ui.hcserver.hcwall.HCWallActivity;
import com.hikvision.keyboards.ui.home.HomeActivity;
import com.hikvision.keyboards.ui.ismc.ismcvideowall.ISMCVideoWallActivity;
import com.hikvision.keyboards.ui.kps.hikcentral.HikCentralActivity;
import com.hikvision.keyboards.ui.kps.ivms.IVMSActivity;
import com.hikvision.keyboards.ui.live.LiveActivity;
import com.hikvision.keyboards.ui.matrix.MatrixActivity;
import com.hikvision.keyboards.ui.oem.OEMActivity;
import com.hikvision.keyboards.ui.playback.PlaybackActivity;
import com.hikvision.keyboards.ui.remote.RemoteCtrlActivity;
import com.hikvision.keyboards.ui.settings.SetActivity;
import com.hikvision.keyboards.ui.user.UserActivity;
import com.hikvision.keyboards.ui.videowall.operate.VideoWallOprActivity;
import com.hikvision.keyboards.ui.widget.CustomDigitalClock;
import com.hikvision.keyboards.ui.widget.CustomLoginEditTextWithDel;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Login screen for keyboard, server and OEM login.
 */
public class LoginActivity extends BaseUsbActivity implements View.OnClickListener, LoginView {

    private TextView       ipDisposeBtn;
    private RelativeLayout backHomeLayout;
    private RelativeLayout loginBg;
    private ImageView      setImg;

    private RelativeLayout logoFrame;
    private ImageView      logoImg;
    private TextView       logoText;

    private ImageView                      networkIcon;
    /**
     * Held weakly and released in onDestroy, which then nulls the reference so that updateDateTime
     * skips the clock from then on.
     */
    private WeakReference<CustomDigitalClock> digitalClockRef;
    private TextView                       dateText;
    private TextView                       weekText;
    private ClockHandler                   clockHandler;

    private RelativeLayout         ivmsInputView;
    private CustomLoginEditTextWithDel ivmsUsername;
    private CustomLoginEditTextWithDel ivmsPwd;
    private TextView               serverLoginBtn;

    private RelativeLayout           oemInputView;
    private CustomLoginEditTextWithDel oemIp;
    private CustomLoginEditTextWithDel oemPort;
    private TextView                 oemLoginBtn;

    private ImageView              rememberBtn;
    private RelativeLayout         verityLayout;
    private CustomLoginEditTextWithDel verityText;
    private ImageView              verityImg;

    private RelativeLayout kbInputView;
    private CustomLoginEditTextWithDel kbUsername;
    private CustomLoginEditTextWithDel kbPassword;
    private TextView       kbLoginBtn;
    /**
     * Built anew on each showUserPopup call unless one is already showing. onPause and taps on the
     * background dismiss it.
     */
    private PopupWindow    userPopup;
    private ListView       userListView;
    private ArrayList<Object> userList = new ArrayList<Object>();

    /**
     * Holds the last name read from the keyboard field, either at a login attempt or when a popup
     * entry is picked. showUserPopup matches entries against it to mark one as selected.
     */
    private String       kbUserName;
    private String       kbUserPwd;
    private UserRecord kbUserInfo;
    private TextView loginErrorHint;

    /**
     * Read from the "intent_tag" extra and 0 when that extra is absent. Tags 1 to 6 pick a panel
     * in updateLogoByTag, and the same value is written into ServerInfo as both id and type.
     */
    private int loginTag = 0;
    /**
     * Stays null until showDevice or the IP dialog supplies a value, or checkOemInput builds one.
     * checkServerInput refuses to log in while it is null.
     */
    private ServerInfo         serverInfo;
    private IpDisposeDialog serverLoginHelper;
    /**
     * Set by checkServerInput only while the verification field is visible, and passed to
     * loginVerify by the login button.
     */
    private String             verityCode;
    /**
     * Server address as first loaded for tag 1. onLoginResult compares it with the address finally
     * used.
     */
    private String             ismcLoginKey;
    private VerifyAdminDialog settingsDialog;

    private LoginPresenter loginPresenter;

    private EthernetManager ethernetManager;
    private WifiManager wifiManager;

    private ConnectivityManager connectivityManager;
    private IntentFilter networkFilter;
    private NetworkHandler        networkHandler;
    // 0 = no network, 1 = ethernet, 2 = wifi
    private int                   networkType;


    /**
     * Initializes network-related components including ConnectivityManager,
     * managers, handlers, and intent filters for monitoring network state changes.
     */
    @Override
    protected void beforeLayout() {
        // Window.requestFeature only works before content is added to the window, so this call has
        // to stay ahead of the layout being set.
        super.beforeLayout();
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Taken from the application context, so the manager is not tied to this activity
        // instance.
        connectivityManager =
                (ConnectivityManager) CustomApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        ethernetManager = (EthernetManager) getSystemService("ethernet");
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        networkHandler = new NetworkHandler();
        clockHandler = new ClockHandler();

        // The filter is only built here. onStart registers it, and networkReceiver checks the same
        // three action strings, so both places must change together.
        networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        networkFilter.addAction("android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED");
        networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    /**
     * Returns the layout resource ID for the login screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Initializes layout view references for IVMS, KB, and OEM input sections,
     * clock, network icon, and various UI controls.
     */
    @Override
    protected void initViews() {
        ipDisposeBtn = findViewById(R.id.ip_dispose_btn);
        loginBg = findViewById(R.id.login_bg);

        ivmsInputView = findViewById(R.id.ivms_input_view);
        kbInputView = findViewById(R.id.kb_input_view);
        backHomeLayout = findViewById(R.id.back_home_layout);
        setImg = findViewById(R.id.set_img);

        logoFrame = findViewById(R.id.logo_frame);
        logoImg = findViewById(R.id.logo_img);
        logoText = findViewById(R.id.logo_text);

        networkIcon = findViewById(R.id.login_network_icon);
        digitalClockRef = new WeakReference<>((CustomDigitalClock) findViewById(R.id.digital_clock));
        dateText = findViewById(R.id.login_date_text);
        weekText = findViewById(R.id.login_week_text);

        ivmsUsername = findViewById(R.id.ivms_username);
        ivmsPwd = findViewById(R.id.ivms_pwd);
        ivmsPwd.setTypeface(Typeface.DEFAULT);
        ivmsPwd.setTransformationMethod(new PasswordTransformationMethod());
        rememberBtn = findViewById(R.id.remember_btn);
        serverLoginBtn = findViewById(R.id.server_login_btn);

        verityLayout = findViewById(R.id.verity_layout);
        verityText = findViewById(R.id.verity_text);
        verityImg = findViewById(R.id.verity_img);

        kbUsername = findViewById(R.id.kb_username);
        kbPassword = findViewById(R.id.kb_pwd);
        kbPassword.setTypeface(Typeface.DEFAULT);
        kbPassword.setTransformationMethod(new PasswordTransformationMethod());
        kbLoginBtn = findViewById(R.id.kb_login_btn);
        loginErrorHint = findViewById(R.id.login_error_hint);

        adjustMargin(findViewById(R.id.ip_dispose_btn));
        oemInputView = findViewById(R.id.oem_input_view);
        oemIp = findViewById(R.id.input_oem_ip);
        oemPort = findViewById(R.id.input_oem_port);
        oemLoginBtn = findViewById(R.id.oem_login_btn);

    }

    /**
     * Sets click listeners on buttons and applies input filters to text fields.
     */
    @Override
    protected void initListeners() {
        ipDisposeBtn.setOnClickListener(this);
        serverLoginBtn.setOnClickListener(this);
        backHomeLayout.setOnClickListener(this);
        setImg.setOnClickListener(this);
        loginBg.setOnClickListener(this);
        kbLoginBtn.setOnClickListener(this);
        kbUsername.setOnClickListener(this);
        verityImg.setOnClickListener(this);
        rememberBtn.setOnClickListener(this);
        oemLoginBtn.setOnClickListener(this);

        EditTextUtils.applyInputFilter(ivmsUsername);
        EditTextUtils.applyInputFilter(ivmsPwd);
        EditTextUtils.applyInputFilter(kbUsername);
        EditTextUtils.applyInputFilter(kbPassword);
    }

    /**
     * Sets the start margin of the view to 26% of the screen width.
     */
    private void adjustMargin(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The margin is 26 percent of the screen width, truncated to an int: a 1920-pixel-wide
        // screen gives 499 pixels. The cast fails if the view's parent does not supply
        // MarginLayoutParams.
        params.setMarginStart((int) (ScreenUtils.getScreenWidth() * 0.26));
        view.setLayoutParams(params);
    }

    /**
     * Reads the login tag, creates the presenter and loads the login info for that tag.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        // With no extra the tag is 0. updateLogoByTag then leaves every panel as the layout
        // declares it.
        loginTag = intent.getIntExtra("intent_tag", 0);
        CallerLog.logInfoSimple("initData mLoginTag --> " + loginTag);

        // The presenter has to exist before loginByType below and before any click, because
        // onClick, setErrorState and loginWithKeyboard all call it without a null check.
        loginPresenter = new LoginPresenterImpl(this);

        // Saved so that the chosen login type outlives this screen. The back-home button also
        // passes the same tag to HomeActivity.
        PrefsUtils.putInt("login_history_tag", loginTag);
        loginPresenter.loginByType(loginTag);
        updateLogoByTag(loginTag);
    }

    /**
     * Registers the network state receiver.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterReceiver in onStop. Broadcasts arriving while the activity is
        // paused but not yet stopped still queue icon refreshes.
        registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * Restarts the clock timer and updates displayed date/time on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Draws the date at once so that it does not wait for the first tick. startTimer posts
        // only when no tick is pending, so repeated resumes never start a second once-per-second
        // chain.
        updateDateTime();
        clockHandler.startTimer();
    }

    /**
     * Hides keyboard, dismisses popups/dialogs, stops timers and clears pending messages.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard and any open popup or dialog are closed so that none of them is left
        // attached when the screen goes to the background.
        SoftInputUtils.hideKeyboardForView(this, loginBg);

        if (serverLoginHelper != null) {
            serverLoginHelper.dismissDialog();
        }
        if (userPopup != null && userPopup.isShowing()) {
            userPopup.dismiss();
        }
        if (clockHandler != null) {
            // stopTimer drops only the pending tick. removeCallbacksAndMessages(null) then clears
            // anything else queued on the handler, and onResume restarts the chain.
            clockHandler.stopTimer();
            clockHandler.removeCallbacksAndMessages(null);
        }
        if (networkHandler != null) {
            // Drops any delayed icon refresh. The receiver stays registered until onStop, so a
            // later broadcast can queue another refresh.
            networkHandler.removeMessages(0);
            networkHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unregisters the network state receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this call must stay paired with the registration in onStart.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (digitalClockRef != null) {
            // Releases the clock view before the reference is cleared. updateDateTime checks the
            // reference for null, so a late tick does nothing.
            digitalClockRef.get().release();
            digitalClockRef = null;
        }
    }

    /**
     * Checks whether the user is locked; an expired lock is cleared.
     *
     * @param userName user who logs in.
     * @return true if the user is locked.
     */
    public static boolean isUserLocked(String userName) {
        // Admin lock state is kept in the adminLocked flag, and every other user's in the
        // userLocked flag. An admin lockout sets both flags, so it also blocks other users. A user
        // lockout sets only userLocked, so admin can still log in.
        boolean isLocked = false;
        // The comparison is exact and case-sensitive, so only the literal name "admin" reads the
        // admin flag.
        if ("admin".equals(userName)) {
            isLocked = AppState.getInstance().isAdminLocked();
        } else {
            isLocked = AppState.getInstance().isUserLocked();
        }
        if (isLocked) {
            // 1800000 ms is 30 minutes, counted from the stored lock start time. A lock set at
            // time t is still active at t plus 29 minutes (1740000 ms) and expires at t plus 30
            // minutes. Expiry clears both flags and the shared count, so an expired admin lock
            // also frees other users.
            if ((System.currentTimeMillis() - AppState.getInstance().getLockStartTime()) >= 1800000L) {
                AppState.getInstance().setUserLocked(false);
                AppState.getInstance().setAdminLocked(false);
                AppState.getInstance().putFailCount(0, "keyboards");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Validates user name, password and optional verification code for server login.
     * Returns true if the input is ok.
     */
    private boolean checkServerInput() {
        // The checks run in a fixed order: missing server info, then empty name, then empty
        // password, then the verification code. Only the first failure is shown. Name and password
        // are trimmed before the checks.
        int errInfo;
        if (serverInfo == null) {
            errInfo = R.string.ip_or_port_has_not_config;
        } else {
            String userName = ivmsUsername.getText().toString().trim();
            String pwd = ivmsPwd.getText().toString().trim();

            if (TextUtils.isEmpty(userName)) {
                errInfo = R.string.user_name_err_null;
            } else if (!TextUtils.isEmpty(pwd)) {
                if (verityLayout.getVisibility() == View.VISIBLE) {
                    // The verification code is not trimmed. It is checked only while its layout is
                    // visible, which setErrorState controls.
                    String verity = verityText.getText().toString();
                    if (TextUtils.isEmpty(verity)) {
                        errInfo = R.string.verity_err_null;
                        // This branch shows its own warning and returns early, so the shared
                        // warning at the end of the method is not reached a second time.
                        ToastUtils.showWarnResource(errInfo);
                        return false;
                    } else {
                        verityCode = verity;
                    }
                }
                CallerLog.logInfoDetailed("checkServerLoginInput mLoginHisTag --> " + loginTag);
                // The server id and type both carry the login tag. setRememberPassword records
                // the remember choice next to the password.
                serverInfo.setId(loginTag);
                serverInfo.setType(loginTag);
                // The fields are written into the existing serverInfo object in place. onClick
                // then passes that same instance to the presenter.
                serverInfo.setUserName(userName);
                serverInfo.setPassword(pwd);
                serverInfo.setRememberPassword(rememberBtn.isSelected());
                return true;
            } else {
                errInfo = R.string.pwd_err_null;
            }
        }
        ToastUtils.showWarnResource(errInfo);
        return false;
    }

    /**
     * Fills the input fields from the given server info.
     */
    @Override
    public void showDevice(ServerInfo chanDevInfo) {
        // A non-null value replaces serverInfo. A null value clears it and resets the panel to the
        // default admin name with an empty password.
        if (chanDevInfo != null) {
            serverInfo = chanDevInfo;
            // For OEM (tag 6), the address and port are shown as checkOemInput writes them.
            // For tag 1, the address is kept so onLoginResult can
            // compare it with the server finally used.
            if (loginTag == 1) {
                // Only tag 1 records the loaded address. For other tags ismcLoginKey is left as it
                // was, so onLoginResult's comparison depends on this value.
                ismcLoginKey = chanDevInfo.getAddress();
            } else if (loginTag == 6) {
                if (!TextUtils.isEmpty(chanDevInfo.getAddress())) {
                    oemIp.setText(chanDevInfo.getAddress());
                }
                if (!TextUtils.isEmpty(chanDevInfo.getPort())) {
                    oemPort.setText(chanDevInfo.getPort());
                }
            }
            ivmsUsername.setText(chanDevInfo.getUserName());
            if (!TextUtils.isEmpty(chanDevInfo.getUserName())) {
                // Moves the cursor to the end of the filled-in name. The emptiness check keeps the
                // cursor at 0 when there is no name.
                ivmsUsername.setSelection(chanDevInfo.getUserName().length());
            }
            // The remember button shows selected only when a password was saved.
            ivmsPwd.setText(chanDevInfo.getPassword());
            rememberBtn.setSelected(!TextUtils.isEmpty(chanDevInfo.getPassword()));
        } else {
            // With serverInfo null, checkServerInput rejects server login until the IP dialog
            // supplies a server.
            serverInfo = null;
            ivmsUsername.setText(getString(R.string.amdin_text));
            ivmsUsername.setSelection(getString(R.string.amdin_text).length());
            ivmsPwd.setText("");
            rememberBtn.setSelected(false);
        }
    }

    /**
     * Decodes bytes of image to bitmap for verity.
     */
    @Override
    public void showVerityImage(byte[] verityBytes) {
        // A null or empty byte array falls back to the built-in placeholder image instead of
        // trying to decode nothing.
        if (verityBytes != null && verityBytes.length != 0) {
            Bitmap verityBitmap = AppUtil.decodeBitmap(verityBytes);
            verityImg.setImageBitmap(verityBitmap);
        } else {
            verityImg.setImageResource(R.drawable.verity);
        }
    }

    /**
     * Shows the given keyboard user's name, or else the last user or "admin", and clears the password.
     */
    @Override
    public void showKBInfo(UserRecord userInfo) {
        if (userInfo != null) {
            kbUsername.setText(userInfo.getName());
        } else {
            CallerLog.logInfoSimple("refreshLoginKBInfo userInfo is null ");
            // A stored id of 0 counts as no last user. The lookup can also return null when the id
            // no longer matches a loaded user, and both cases fall back to "admin".
            int lastUserId = PrefsUtils.getInt("last_user_id");
            UserRecord lastUser = AppState.getInstance().findUserById(lastUserId);
            if (lastUserId != 0 && lastUser != null) {
                kbUsername.setText(lastUser.getName());
            } else {
                kbUsername.setText("admin");
            }
        }
        // The password field is cleared in every case, so a shown name never comes with a leftover
        // password.
        kbPassword.setText("");
    }

    /**
     * Opens the page of the last used keyboard menu and finishes the activity.
     */
    @Override
    public void onLoginComplete() {
        Intent intent = null;
        // Values 0 to 5 each pick a screen. Any other value opens the live screen.
        int kbMenuTag = PrefsUtils.getInt("kb_menu_tag");
        switch (kbMenuTag) {
            case 0:
                intent = new Intent(this, LiveActivity.class);
                break;
            case 1:
                intent = new Intent(this, PlaybackActivity.class);
                break;
            case 2:
                intent = new Intent(this, VideoWallOprActivity.class);
                break;
            case 3:
                // Remote control opens only when AppState reports a connection. Otherwise the
                // stored menu tag is reset to 0, so later logins also open the live screen until
                // the tag is changed again.
                if (!AppState.getInstance().isConnected()) {
                    intent = new Intent(this, LiveActivity.class);
                    PrefsUtils.putInt("kb_menu_tag", 0);
                } else {
                    intent = new Intent(this, RemoteCtrlActivity.class);
                }
                break;
            case 4:
                intent = new Intent(this, DeviceActivity.class);
                break;
            case 5:
                intent = new Intent(this, UserActivity.class);
                break;
            default:
                intent = new Intent(this, LiveActivity.class);
                break;
        }

        // Tells the next screen it was opened from this login screen. The activity then finishes,
        // so going back does not return here.
        intent.putExtra("mode", "LoginActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Opens the page for the given login type and finishes the activity.
     */
    @Override
    public void onLoginResult(int streamType) {
        Intent intent = null;
        // Handled stream types are 1, 2, 3, 4, 6 and 102. For any other value no screen is
        // started, but the activity still finishes.
        switch (streamType) {
            case 1: {
                // When the address loaded at startup differs from the one used to log in, the
                // stored primary screen is cleared. For example, loading address A and logging in
                // to address B clears it, while logging in to A again keeps it. serverInfo is read
                // without a null check.
                if (ismcLoginKey != null && !ismcLoginKey.equals(serverInfo.getAddress())) {
                    AppState.getInstance().setPrimaryScreen(null);
                }
                intent = new Intent(activity, ISMCVideoWallActivity.class);
                startActivity(intent);
                break;
            }
            case 2: {
                intent = new Intent(activity, IVMSActivity.class);
                startActivity(intent);
                break;
            }
            case 3: {
                intent = new Intent(activity, MatrixActivity.class);
                startActivity(intent);
                break;
            }
            case 4: {
                intent = new Intent(activity, HCWallActivity.class);
                startActivity(intent);
                break;
            }
            case 6: {
                intent = new Intent(activity, OEMActivity.class);
                startActivity(intent);
                break;
            }
            case 102: {
                intent = new Intent(activity, HikCentralActivity.class);
                startActivity(intent);
                break;
            }
        }
        finish();
    }

    /**
     * Performs login based on the current mode: KB credentials,
     * server (IVMS/HCWall/HikCentral/...) with optional verity verification,
     * or OEM manual IP:port.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.server_login_btn:
                // Input is checked before the loading indicator appears. Invalid input returns at
                // once, with the warning already shown by the check.
                if (checkServerInput()) {
                    LoadingManager.showWithTimeout(activity);

                    CallerLog.logInfoIfEnabled("[APP]LoginActivityonClick mServerInfo --> " + serverInfo);
                    // While the verification field is visible, the login goes through loginVerify
                    // with the code, and break skips the plain loginServer call below. Otherwise
                    // control falls out of the if to loginServer.
                    if (verityLayout.getVisibility() == View.VISIBLE) {
                        loginPresenter.loginVerify(serverInfo, verityCode);
                        break;
                    }
                } else {
                    return;
                }
                loginPresenter.loginServer(serverInfo);
                break;
            case R.id.verity_img:
                // Tapping the verification image asks the presenter for a fresh image.
                // showVerityImage then displays it.
                LoadingManager.showWithTimeout(activity);
                loginPresenter.fetchVerityImage(true);
                break;
            case R.id.kb_login_btn:
                loginWithKeyboard();
                break;
            case R.id.kb_username:
                // The keyboard is hidden first, because the username field opens a picker popup
                // instead of being typed into.
                SoftInputUtils.hideKeyboardForView(this, loginBg);
                showUserPopup();
                break;
            case R.id.oem_login_btn:
                if (checkOemInput()) {
                    LoadingManager.showWithTimeout(activity);
                    CallerLog.logInfoIfEnabled("[APP]LoginActivityonClick mServerInfo --> " + serverInfo);
                    loginPresenter.loginServer(serverInfo);
                } else {
                    return;
                }
                break;
            case R.id.ip_dispose_btn:
                SoftInputUtils.hideKeyboardForView(this, loginBg);
                // The IP dialog may supply serverInfo when none was loaded; see showServerDialog.
                showServerDialog();
                break;
            case R.id.back_home_layout:
                Intent intent = new Intent(this, HomeActivity.class);
                // Passes the current login tag back, so the home screen can tell which login type
                // was last used.
                intent.putExtra("login_history_tag", loginTag);
                startActivity(intent);
                finish();
                break;
            case R.id.set_img:
                // The dialog is created once and reused. The success listener is set again on each
                // tap, and on success it opens settings with the login tag and closes this screen.
                if (settingsDialog == null) {
                    settingsDialog = new VerifyAdminDialog(activity);
                }
                settingsDialog.showDialogWindow();
                settingsDialog.setSuccessListener(new VerifyAdminDialog.OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(getApplicationContext(), SetActivity.class);
                        CallerLog.logInfoLocated("mLoginTag --> " + loginTag);
                        intent.putExtra("home_login_set_tag", loginTag);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case R.id.remember_btn:
                // Only toggles the button state. checkServerInput reads it into the ServerInfo
                // when the login button is pressed.
                rememberBtn.setSelected(!rememberBtn.isSelected());
                break;
            case R.id.login_bg:
                // Tapping the background hides the keyboard and closes the user popup if it is
                // open.
                SoftInputUtils.hideKeyboardForView(this, loginBg);
                if (userPopup != null && userPopup.isShowing()) {
                    userPopup.dismiss();
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the verity layout and requests a verity image, or hides and clears it.
     *
     * @param verityState whether verification is required
     */
    @Override
    public void setErrorState(boolean verityState) {
        // Showing the field also requests a new verification image. Hiding it clears the typed
        // code, and because checkServerInput looks at visibility, the next login skips the code
        // entirely.
        if (verityState) {
            verityLayout.setVisibility(View.VISIBLE);
            LoadingManager.showWithTimeout(activity);
            loginPresenter.fetchVerityImage(true);
        } else {
            verityLayout.setVisibility(View.GONE);
            verityText.setText("");
        }
    }

    /**
     * Assigns logo img and title based on login tag,
     * toggles input view visibility.
     */
    public void updateLogoByTag(int loginTag) {
        // Tags 1 to 4 show the server panel, 5 shows the keyboard panel and 6 shows the OEM panel.
        // Any other value, including 102, changes neither the logo nor the panels.
        switch (loginTag) {
            case 1: {
                logoImg.setImageResource(R.drawable.home_login_ismc_icon);
                logoText.setText(getString(R.string.home_isecure));
                ivmsInputView.setVisibility(View.VISIBLE);
                kbInputView.setVisibility(View.GONE);
                oemInputView.setVisibility(View.GONE);
                break;
            }
            case 2: {
                logoImg.setImageResource(R.drawable.home_login_icon_kps);
                logoText.setText(getString(R.string.home_kps));
                ivmsInputView.setVisibility(View.VISIBLE);
                kbInputView.setVisibility(View.GONE);
                oemInputView.setVisibility(View.GONE);
                break;
            }
            case 3: {
                logoImg.setImageResource(R.drawable.home_login_matrix_icon);
                logoText.setText(getString(R.string.home_matrix_operation));
                ivmsInputView.setVisibility(View.VISIBLE);
                kbInputView.setVisibility(View.GONE);
                oemInputView.setVisibility(View.GONE);
                break;
            }
            case 4: {
                logoImg.setImageResource(R.drawable.home_login_hc_server_icon);
                // Under tag 4, the title depends on the OEM code: 2 gives the KPS title.
                if (AppState.getInstance().getOemCode() == 2)
                    logoText.setText(R.string.common_kps_title);
                else
                    logoText.setText(getString(R.string.home_hikcentral));
                ivmsInputView.setVisibility(View.VISIBLE);
                kbInputView.setVisibility(View.GONE);
                oemInputView.setVisibility(View.GONE);
                break;
            }
            case 5: {
                logoImg.setImageResource(R.drawable.home_login_icon_kb);
                logoText.setText(getString(R.string.home_keyboard_operation));
                ivmsInputView.setVisibility(View.GONE);
                kbInputView.setVisibility(View.VISIBLE);
                oemInputView.setVisibility(View.GONE);
                break;
            }
            case 6: {
                logoImg.setImageResource(R.drawable.home_oem_icon);
                logoText.setText(getString(R.string.home_oem));
                ivmsInputView.setVisibility(View.GONE);
                kbInputView.setVisibility(View.GONE);
                oemInputView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Displays server login device selection/verification dialog.
     */
    private void showServerDialog() {
        // The dialog is built once, using the tag and serverInfo as they are at that moment. Later
        // taps reuse the same dialog without passing newer values.
        if (serverLoginHelper == null) {
            serverLoginHelper = new IpDisposeDialog(this, loginTag, serverInfo);
            serverLoginHelper.setListener(new IpDisposeDialog.IpDisposeListener() {
                @Override
                public void onIpConfirmed(ServerInfo chanDevInfo) {
                    // The confirmed server is adopted only when none is loaded yet. An existing
                    // serverInfo object is kept and not replaced.
                    if (serverInfo == null) {
                        serverInfo = chanDevInfo;
                    }
                    serverLoginHelper.dismissDialog();
                }
            });
        }
        serverLoginHelper.showDialogWindow();
    }

    /**
     * Shows popup window to select user previously logged in this way.
     */
    private void showUserPopup() {
        // The view is inflated before the showing check, so it is discarded when a popup is
        // already open.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.kb_user_pop, null);
        if (userPopup != null && userPopup.isShowing()) {
            return;
        }
        // Size and offset are fixed pixel values: 530 by 150, placed 235 pixels right of and 20
        // pixels above the center of the background view.
        userPopup = new PopupWindow(popupView, 530, 150);
        userPopup.setBackgroundDrawable(new BitmapDrawable());
        userPopup.setOutsideTouchable(false);
        userPopup.showAtLocation(loginBg, Gravity.CENTER, 235, -20);

        // refresh user list from local storage
        userList.clear();
        // The shared user list is emptied and reloaded from storage each time, so the picker
        // always reflects stored users. loginWithKeyboard reloads it the same way.
        AppState.getInstance().getUsers().clear();
        AppState.getInstance().getStorage().loadUsers(AppState.getInstance().getUsers());
        ArrayList<UserRecord> users = AppState.getInstance().getUsers();
        // Stopping here leaves the popup shown without an adapter.
        if(users == null) return;

        int lastUserId = PrefsUtils.getInt("last_user_id");
        UserRecord lastUser = AppState.getInstance().findUserById(lastUserId);
        String lastUserName = kbUsername.getText().toString();
        // The selected flag is set on the last user when the field still shows that name. Otherwise
        // it is set on entries matching kbUserName. When no last user id is stored, or the id no
        // longer resolves, the first entry gets it.
        if(lastUserId == 0 || lastUser == null) {
            if (!users.isEmpty()) {
                users.get(0).setSelected(true);
            }
        } else {
            if(lastUserName.equals(lastUser.getName())) {
                lastUser.setSelected(true);
            } else {
                for(int i = 0; i < users.size(); i++) {
                    if(users.get(i).getName().equals(kbUserName)) {
                        users.get(i).setSelected(true);
                    }
                }
            }
        }

        // Single-choice mode, together with adapter.selectItem on taps, keeps one highlighted
        // entry.
        userListView = popupView.findViewById(R.id.kb_user_listview);
        userListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Log.i("[APP]LoginActivity", "mKBUserList --> " + userList.size());
        // The adapter wraps the shared users list itself, so the item listener below reads the
        // same entries the adapter shows.
        KeyboardUserAdapter adapter = new KeyboardUserAdapter(activity, users);
        userListView.setAdapter(adapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With an empty list there is nothing to pick, and users.get(position) below would
                // fail.
                if(users.size() == 0) return;
                for(int i = 0; i < users.size(); i++) {
                    if(users.get(i).getName().equals(kbUserName)) {
                        users.get(i).setSelected(true);
                        adapter.notifyDataSetChanged();
                        adapter.selectItem(position);
                    }
                }
                adapter.notifyDataSetChanged();
                adapter.selectItem(position);
                // The picked name goes into the field and into kbUserName, and the password is
                // cleared, so every selection starts a fresh entry.
                kbUsername.setText(users.get(position).getName());

                kbUserName = kbUsername.getText().toString();
                CallerLog.logInfoDetailed("mKBUserName --> " + kbUserName);
                kbPassword.setText("");

                // A single failure count under the "keyboards" key is shared by all users. The
                // hint shown for the picked user is based on failures by whoever tried last.
                int pwdCount = AppState.getInstance().getFailCount("keyboards");

                CallerLog.logInfoSimple("mKBUserListView loginCount --> " + pwdCount);
                if (pwdCount > 0) {
                    if (kbUserName.equals("admin")) {
                        loginErrorHint.setVisibility(View.VISIBLE);
                        // Admin is allowed 7 failures, so a count of 4 shows 7 - 4 = 3 tries left.
                        loginErrorHint.setText(activity.getString(R.string.login_password_count_hint
                                , 7 - pwdCount));
                    } else if (isUserLocked(kbUserName)) {
                        // The remaining time is the 30-minute lock minus the time since the lock
                        // started. The popup closes and the method returns, so no hint is shown.
                        String remainLockTimeStr =
                                AppUtil.formatRemainingTime(1800000L, System.currentTimeMillis() - AppState.getInstance().getLockStartTime());
                        ToastUtils.showWarn(CustomApplication.getInstance().getString(R.string.login_locking_user_hint) + " " + remainLockTimeStr);
                        loginErrorHint.setVisibility(View.GONE);
                        if (userPopup != null) {
                            userPopup.dismiss();
                        }
                        return;
                    } else {
                        // Merely picking a non-admin user when the count is already 5 or more sets
                        // the user lock, without a login attempt. The lock start time is not
                        // changed here, so the lock runs from the last recorded failure.
                        if (pwdCount >= 5) {
                            Log.d("[APP]LoginActivity", "user is locked!");
                            AppState.getInstance().setUserLocked(true);
                            String remainLockTimeStr =
                                    AppUtil.formatRemainingTime(1800000L, System.currentTimeMillis() - AppState.getInstance().getLockStartTime());
                            ToastUtils.showWarn(CustomApplication.getInstance().getString(R.string.login_locking_user_hint) + " " + remainLockTimeStr);
                            if(userPopup != null) {
                                userPopup.dismiss();
                            }
                            return;
                        } else {
                            loginErrorHint.setVisibility(View.VISIBLE);
                            // A count of 3 shows 5 - 3 = 2 tries left.
                            loginErrorHint.setText(activity.getString(R.string.login_password_count_hint
                                    , 5 - pwdCount));
                        }
                    }
                }
                // Reached on every path that does not return early, so choosing an entry always
                // closes the picker.
                if (userPopup != null) {
                    userPopup.dismiss();
                }

            }
        });
    }


    /**
     * Performs offline keyboard login, validates credentials against stored hashed passwords, updates login state.
     */
    private void loginWithKeyboard() {
        // Unlike the server fields, the name and password are not trimmed, so stray spaces become
        // part of the hash input.
        kbUserName = kbUsername.getText().toString();
        kbUserPwd = kbPassword.getText().toString();
        int matchState = -1;
        if (TextUtils.isEmpty(kbUserName)) {
            ToastUtils.showWarnResource(R.string.user_name_err_null);
            return;
        }
        if (TextUtils.isEmpty(kbUserPwd)) {
            ToastUtils.showWarnResource(R.string.pwd_err_null);
            return;
        }
        // A new record is made for each attempt. It gets the password hash only when a stored
        // entry matches, and it is then passed to loginKB.
        kbUserInfo = new UserRecord();
        kbUserInfo.setName(kbUserName);

        // Stored users are reloaded on each attempt, so changes saved elsewhere take effect
        // without restarting the screen.
        AppState.getInstance().getUsers().clear();
        AppState.getInstance().getStorage().loadUsers(AppState.getInstance().getUsers());
        for(UserRecord device : AppState.getInstance().getUsers()) {
            // The stored password hash is SHA-256 of the user name, the entry's salt and the password
            // joined with no separator. For example, user "op", salt "k1" and password "pw" hash
            // the string "opk1pw". Changing the order or adding a separator breaks every stored
            // password.
            String hashPassword = Sha256Hasher.getInstance().hashString(kbUserName  + device.getSalt() + kbUserPwd);
            if(device.getName().equals(kbUserName)
                    && device.getPasswordHash().equals(hashPassword)) {
                // The matched entry's id becomes the id passed to setUserId. matchState stays
                // -1 when nothing matches, so a match only counts if the entry's id is 0 or
                // more.
                matchState = device.getId();
                kbUserInfo.setPasswordHash(hashPassword);
                break;
            }
        }

        // The lock is checked after the match, so even a correct password is refused while the
        // lock is active. An expired lock is cleared here by isUserLocked.
        if(isUserLocked(kbUserName)) {
            String remainLockTimeStr = AppUtil.formatRemainingTime(1800000L, System.currentTimeMillis()
                    - AppState.getInstance().getLockStartTime());
            ToastUtils.showWarn(activity.getString(R.string.login_locking_user_hint) + remainLockTimeStr);
            return;
        }

        if(matchState < 0) {
            // One shared failure count is used for all keyboard users.
            int loginCount = AppState.getInstance().getFailCount("keyboards");
            // the failure count starts again after three minutes
            if((System.currentTimeMillis() - AppState.getInstance().getLockStartTime())
                    >= 180000L) {
                loginCount = 1;
            } else {
                loginCount += 1;
            }
            Log.d("[APP]LoginActivity", "loginCount is --> " + loginCount);
            if(kbUserName.equals("admin")) {
                // Admin gets seven tries, and the seventh failure locks. This branch does not
                // update the start time, so the 30-minute lock runs from the sixth failure's time.
                // The count returns to 0 at once, and the adminLocked and userLocked flags alone
                // hold the lock.
                if(loginCount >= 7) {
                    Log.d("[APP]LoginActivity", "admin is locked!");
                    ToastUtils.showStyledResource(R.string.login_lock_user_hint, 18, 2);
                    // The time of the lock is also stored under "kb_last_login_time" for use
                    // outside this method.
                    PrefsUtils.putLong("kb_last_login_time", System.currentTimeMillis());
                    loginErrorHint.setVisibility(View.GONE);
                    AppState.getInstance().setAdminLocked(true);
                    AppState.getInstance().setUserLocked(true);
                    AppState.getInstance().putFailCount(0, "keyboards");
                    return;
                } else {
                    // The time and count are stored before the hint. A count of 2 shows 7 - 2 = 5
                    // tries left.
                    AppState.getInstance().setLockStartTime(System.currentTimeMillis());
                    AppState.getInstance().putFailCount(loginCount, "keyboards");
                    loginErrorHint.setVisibility(View.VISIBLE);
                    loginErrorHint.setText(activity.getString(R.string.login_password_count_hint
                            , 7 - loginCount));
                    return;
                }
            }
            if(isUserLocked(kbUserName)) {
                String remainLockTimeStr = AppUtil.formatRemainingTime(1800000L, System.currentTimeMillis()
                        - AppState.getInstance().getLockStartTime());
                ToastUtils.showWarn(CustomApplication.getInstance().getString(R.string.login_locking_user_hint) + " " + remainLockTimeStr);
                return;
            }
            // The time and count are saved before the threshold check, so the fifth failure also
            // records the time from which the 30-minute lock is measured.
            AppState.getInstance().setLockStartTime(System.currentTimeMillis());
            AppState.getInstance().putFailCount(loginCount, "keyboards");
            // Other users get five tries. On the fifth, the userLocked flag locks them and the
            // count stays at 5. A count of 2 shows 5 - 2 = 3 tries left.
            if(loginCount >= 5) {
                Log.d("[APP]LoginActivity", "user is locked!");
                loginErrorHint.setVisibility(View.GONE);
                PrefsUtils.putLong("kb_last_login_time", System.currentTimeMillis());
                ToastUtils.showStyledResource(R.string.login_lock_user_hint, 18, 2);
                AppState.getInstance().setUserLocked(true);
                return;
            } else {
                loginErrorHint.setVisibility(View.VISIBLE);
                loginErrorHint.setText(activity.getString(R.string.login_password_count_hint
                        , 5 - loginCount));
                return;
            }
        } else {
            // A successful match clears both lock flags and the shared count before the presenter
            // is called. The matched id and name become the current user in AppState.
            AppState.getInstance().setUserLocked(false);
            AppState.getInstance().setAdminLocked(false);
            AppState.getInstance().putFailCount(0, "keyboards");
            AppState.getInstance().setUserId(matchState);
            AppState.getInstance().setUserName(kbUserInfo.getName());
            LoadingManager.showWithTimeout(activity);
            loginPresenter.loginKB(kbUserInfo);
        }
    }

    /**
     * Validates OEM IP and port from input fields.
     */
    private boolean checkOemInput() {
        String oemIpStr = oemIp.getText().toString().trim();
        String oemPortStr = oemPort.getText().toString().trim();
        int errInfo;

        // Emptiness of both fields is checked before format. The first failing check picks the
        // single warning shown.
        if (TextUtils.isEmpty(oemIpStr)) {
            errInfo = R.string.server_ip_err_null;
        } else if (TextUtils.isEmpty(oemPortStr)) {
            errInfo = R.string.port_err_null;
        } else if (!InputValidator.isValidIpAddress(oemIpStr, false, false)) {
            errInfo = R.string.err_addr_invalid;
        } else if (!InputValidator.isValidPortString(oemPortStr)) {
            errInfo = R.string.err_set_port;
        } else {
            // A new ServerInfo replaces any loaded server info. showDevice reads its address and
            // port back.
            serverInfo = new ServerInfo();
            CallerLog.logInfoDetailed("checkOemServerLoginInput mLoginHisTag --> " + loginTag);
            // As with server login, both id and type carry the login tag. onLoginResult later
            // branches on the type the presenter reports.
            serverInfo.setId(loginTag);
            serverInfo.setType(loginTag);
            serverInfo.setAddress(oemIpStr);
            serverInfo.setPort(oemPortStr);
            return true;
        }
        ToastUtils.showWarnResource(errInfo);
        return false;
    }

    /**
     * Updates the date/time display once per second.
     */
    private class ClockHandler extends Handler {

        /**
         * Removes only pending tick messages (what 0). onPause also clears anything else still
         * queued.
         */
        public void stopTimer() {
            removeMessages(0);
        }

        public void startTimer() {
            // Posting only when nothing is queued keeps one tick chain. Two chains would update
            // the clock twice a second.
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick draws the time and schedules the next one 1000 ms later, so the chain runs
            // until stopTimer removes the pending message.
            updateDateTime();
            sendEmptyMessageDelayed(0, 1000L);
        }
    }

    /**
     * Updates date/time display texts and resets clock view calendar for refresh.
     */
    private void updateDateTime() {
        Calendar calendar = Calendar.getInstance();
        // The date pattern ends in a space, and "EEEE" gives the full weekday name in the default
        // locale. Both formatters are built anew on every tick.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd ");
        SimpleDateFormat sdfTime = new SimpleDateFormat("EEEE");
        Date currentTime = calendar.getTime();

        String dateText = sdfDate.format(currentTime);
        String dateWeek = sdfTime.format(currentTime);

        this.dateText.setText(dateText);
        this.weekText.setText(dateWeek);

        if (digitalClockRef != null) {
            // Resetting the calendar makes the clock view redraw from the current time on each
            // tick.
            digitalClockRef.get().resetCalendar();
        }
    }


    /**
     * Updates the network icon on network status change messages.
     */
    private class NetworkHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The network type is worked out first, because the icon choice below depends on both
            // the type and the connection state.
            super.handleMessage(msg);
            updateNetworkType();
            boolean netState = isNetConnected();
            Log.i("[APP]LoginActivity", "isNetConnected()--> " + isNetConnected() + "--->" + networkType);
            if (netState) {
                if (networkType == 1) {
                    Log.d("[APP]LoginActivity", "ethernet");
                    networkIcon.setBackgroundResource(R.drawable.icon_net_on);
                } else if (networkType == 2) {
                    Log.d("[APP]LoginActivity", "wifi");
                    networkIcon.setBackgroundResource(R.drawable.icon_wifi_on);
                } else {
                    return;
                }
            } else {
                if (networkType == 1) {
                    Log.d("[APP]LoginActivity", "no ethernet");
                    networkIcon.setBackgroundResource(R.drawable.icon_net_warn);
                } else if (networkType == 2) {
                    Log.d("[APP]LoginActivity", "no wifi");
                    networkIcon.setBackgroundResource(R.drawable.icon_wifi_warn);
                } else {
                    Log.d("[APP]LoginActivity", "no net");
                    networkIcon.setBackgroundResource(R.drawable.icon_net_none);
                }
            }
            // The icon is made visible only after one of the icons above has been set.
            networkIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Determines the network type from the active network and the ethernet/wifi states.
     */
    private void updateNetworkType() {
        // A null active network means no network, so the type is 0.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Log.d("[APP]LoginActivity", "networkInfo == null get no net type");
            networkType = 0;
        } else {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_ETHERNET) {
                Log.d("[APP]LoginActivity", "get ethernet type");
                networkType = 1;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                Log.d("[APP]LoginActivity", "get wifi type");
                networkType = 2;
            } else if (((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).getEthernetConnectState() == 1
                    && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                networkType = 1;
            } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                    && ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).getEthernetConnectState() != 1) {
                networkType = 2;
            } else {
                Log.d("[APP]LoginActivity", "get no net type");
                networkType = 0;
            }
        }
    }

    /**
     * Receives ethernet/wifi state change broadcasts and triggers network icon update.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these three actions, the ones in the filter built by beforeLayout, trigger a
            // refresh.
            if (action.equals("android.net.ethernet.ETHERNET_STATE_CHANGED")
                    || action.equals("android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED")
                    || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The refresh runs 500 ms after the broadcast. Each broadcast queues its own
                // message, so a burst of changes redraws the icon several times.
                networkHandler.sendEmptyMessageDelayed(0, 500L);
            }
        }
    };

    /**
     * Checks whether wifi or ethernet is connected.
     *
     * @return boolean for network connected yes or no
     */
    public boolean isNetConnected() {
        // Each transport is checked on its own, regardless of which network is active, so this can
        // report a connection while updateNetworkType finds type 0.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if ((ethInfo != null && ethInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

}
