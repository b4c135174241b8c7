/*
 * Turns panel entries, window taps, title buttons and voice keywords on the matrix screen into
 * calls on a MatrixPresenter, and applies the presenter's MatrixView callbacks to the window grid
 * and the monitor label. Each panel action shows the timed loading indicator before it calls the
 * presenter, and the presenter dismisses it when it is done. Voice keywords are handled only
 * between onResume and onPause, while the activity is registered as the ASR keyword listener and
 * isUiShowing is true. initListeners uses the views bound in initViews, so it must run after it.
 */
package com.hikvision.keyboards.ui.matrix;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.asr.AsrManager;
import app.asr.KeywordListener;
import app.ui.dialog.LogoutDialog;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.MultiWinView;
import com.hikvision.keyboards.ui.widget.NumberPanelView;

import java.util.List;

public class MatrixActivity extends BaseUsbActivity implements MatrixView,
        View.OnClickListener, KeywordListener {

    private NumberPanelView numberPanel;

    private MultiWinView multiWinView;

    private TextView monText;

    private ImageView backButton;

    private ImageView outButton;

    private LogoutDialog logoutDialog;

    private MatrixPresenter presenter;
    /**
     * True only between onResume and onPause; onKeywords logs and ignores every keyword while it
     * is false.
     */
    private boolean isUiShowing = false;

    /**
     * Passes the tapped window's index and its label text to the presenter, which reads the camera
     * number from the text and makes that camera the PTZ target.
     */
    MultiWinView.WinItemListener winItemListener = new MultiWinView.WinItemListener() {
        @Override
        public void onCamChanged(int winIndex, String value) {
            presenter.setSubWin(winIndex, value);
        }
    };

    /**
     * Every action shows the loading indicator first; the presenter's early checks or its
     * callbacks dismiss it.
     */
    NumberPanelView.PanelClickListener panelListener = new NumberPanelView.PanelClickListener() {

        @Override
        public void onMonSelected(String value) {
            LoadingManager.showWithTimeout(activity);
            presenter.selectMon(value);
        }

        @Override
        public void onMatrixMult(String value) {
            LoadingManager.showWithTimeout(activity);
            presenter.setMultiMon(value);
        }

        @Override
        public void onCamSelected(String value) {
            LoadingManager.showWithTimeout(activity);
            presenter.selectCam(value);
        }

        @Override
        public void onNext() {
            LoadingManager.showWithTimeout(activity);
            // Page command 0 is sent for next and 1 for last, and onKeywords uses the same codes.
            presenter.switchWallPage(0);
        }

        @Override
        public void onLast() {
            LoadingManager.showWithTimeout(activity);
            presenter.switchWallPage(1);
        }
    };

    /**
     * Time in milliseconds of the last keyword result, whether it was handled or dropped; it
     * drives the one-second filter in onKeywords.
     */
    private long lastRecogTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_matrix;
    }

    @Override
    protected void initData() {
        presenter = new MatrixPresenterImpl(this);
    }

    @Override
    protected void initViews() {
        numberPanel = findViewById(R.id.number_panel_view);
        numberPanel.setPanelMode(3);
        multiWinView = findViewById(R.id.multi_win_view);
        monText = findViewById(R.id.win_mon_text);
        backButton = findViewById(R.id.title_back_home);
        outButton = findViewById(R.id.title_out);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        outButton.setOnClickListener(this);
        numberPanel.setPanelClickListener(panelListener);
        multiWinView.setWinItemListener(winItemListener);
    }

    @Override
    public void navigateToLogin() {
        // The dialog can still be showing when logout came from its confirm button, so it is
        // dismissed before the activity finishes.
        if (null != logoutDialog) {
            logoutDialog.dismissDialog();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        PrefsUtils.putInt("login_history_tag", 3);
        intent.putExtra("intent_tag", 3);
        startActivity(intent);
        finish();
    }

    @Override
    public void setWinChannel(int camId, int winIndex) {
        multiWinView.setCamId(camId, winIndex);
    }

    @Override
    public void showCycleChannels(List<Integer> camIds) {
        multiWinView.refreshCamList(camIds);
    }

    @Override
    public void showSubWinChannels(List<Integer> camIds) {
        multiWinView.setCamTexts(camIds);
    }

    @Override
    public void showMonitorId(int monId) {
        monText.setText("MON " + monId);
    }

    @Override
    public void onKeywords(final String result) {
        CallerLog.logInfoSimple("onRecognizingResult result --> " + result);
        final long curTime = System.currentTimeMillis();
        // Drop results that arrive within a second of the previous one
        if (curTime - lastRecogTime < 1000) {
            // The timer is reset even for dropped results, so results that keep arriving less than
            // a second apart are all dropped until a full second passes.
            lastRecogTime = curTime;
            return;
        }
        if (!isUiShowing) {
            String info = "mIsUIShowing is false";
            CallerLog.logInfoSimple(info);
        } else {
            // Results containing these keywords are consumed here with no action and no loading
            // indicator.
            if (result.contains("bendiyulan") || result.contains("dianshiqiang")) {
                lastRecogTime = curTime;
                return;
            }
            // A visible loading indicator means a request is still running, so the new keyword is
            // logged and ignored rather than queued.
            if (!LoadingManager.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingManager.showWithTimeout(activity);
                        int value;
                        if (result.contains("haoshangqiang")) {
                            value = AppUtil.getShelfIndex(result);
                            // Only indices 1 to 10 are accepted; for example 0 or 11 is logged and
                            // the indicator is dismissed with no presenter call.
                            if (value < 1 || value > 10) {
                                CallerLog.logInfoSimple("onRecognizingResult " +
                                        "getASRCamId id --> " + value);
                                LoadingManager.dismiss();
                                return;
                            }
                            presenter.selectCam(value + "");
                        } else if (result.contains("shangyige")) {
                            value = 1;
                            presenter.switchWallPage(value);
                        } else if (result.contains("xiayige")) {
                            value = 0;
                            presenter.switchWallPage(value);
                        } else {
                            CallerLog.logInfoSimple("onRecognizingResult else result --> " + result);
                            LoadingManager.dismiss();
                        }
                    }
                });
            } else {
                String info = "LoadingView isShow";
                CallerLog.logInfoSimple(info);
            }
        }
        lastRecogTime = curTime;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops keywords from reaching this screen after it leaves the
        // foreground; onResume registers it again.
        AsrManager.getInstance().setKeywordListener(null);
        isUiShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AsrManager.getInstance().setKeywordListener(this);
        isUiShowing = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back-to-home logs out at once but keeps the stored password, while the out button
            // first asks through the dialog and then logs out with the password cleared.
            case R.id.title_back_home:
                presenter.logout(false);
                break;
            case R.id.title_out:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        // The dialog and its listener are created on the first tap and reused after that.
        if (null == logoutDialog) {
            logoutDialog = new LogoutDialog(this);
            logoutDialog.setListener(new LogoutDialog.LogoutListener() {
                @Override
                public void onLogout() {
                    presenter.logout(true);
                }
            });
        }
        logoutDialog.showDialogWindow();
    }

}
