/*
 * Drives a screen that controls a remote multi-window display through an OemPresenter. Button
 * taps, number-panel keys, PTZ panel commands, window selections, an event-bus message and speech
 * keywords each become presenter calls, most of them after showing a loading indicator with a
 * timeout. The OemView methods, reachable by the presenter because it is constructed with this
 * activity, update the window grid, record state, audio icon and monitor label. onResume creates a
 * fresh presenter and registers the event and keyword listeners, onPause releases the PTZ panel
 * and unregisters them, and uiShowing mirrors that span so keyword callbacks arriving while paused
 * are dropped.
 */
package com.hikvision.keyboards.ui.oem;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.login.LoginActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.NumberPanelView;
import com.hikvision.keyboards.ui.widget.OemMultiWinView;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;

import app.asr.AsrManager;
import app.asr.KeywordListener;
import app.model.MultiWinItem;
import app.model.WindowSpec;
import app.popup.OemDividedPopup;
import app.ui.dialog.LogoutDialog;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import java.util.Observable;
import java.util.Observer;

public class OEMActivity extends BaseUsbActivity implements OemView, View.OnClickListener, KeywordListener {

    private ImageView backHomeButton, divideButton, outButton;
    private LogoutDialog exitDialog;
    private OemMultiWinView multiWinView;
    private NumberPanelView numberPanel;
    private PtzControlPanel ptzController;
    private OemDividedPopup dividePopup;
    private OemPresenter presenter;
    private TextView monText;

    /**
     * Time in milliseconds of the last keyword callback, whether it was acted on or not; used to
     * drop callbacks that arrive under one second apart.
     */
    private long lastRecognizeTime;

    /**
     * Builds the divide popup on first use and reuses it afterwards; the button stays selected
     * while the popup is open and the popup's dismiss callback deselects it.
     */
    private void showDividePopup(View parent) {
        if (this.dividePopup == null) {
            this.dividePopup = new OemDividedPopup(this.activity, parent);
            this.dividePopup.setListener(new OemDividedPopup.OemDividedListener() {
                @Override
                public void onDividedSelected(int index) {
                    // The loading indicator goes up before the presenter request, and keyword
                    // handling is skipped for as long as it is visible.
                    LoadingManager.showWithTimeout(OEMActivity.this.activity);
                    OEMActivity.this.presenter.setDivideMode(index);
                }

                @Override
                public void onDismiss() {
                    OEMActivity.this.divideButton.setSelected(false);
                }
            });
        }

        this.dividePopup.show();
        this.divideButton.setSelected(true);
    }

    /**
     * Creates the logout dialog on first use; confirming it logs out with unbind set to true,
     * whereas the home button logs out with false.
     */
    private void showExitDialog() {
        if (this.exitDialog == null) {
            this.exitDialog = new LogoutDialog(this);
            this.exitDialog.setListener(new LogoutDialog.LogoutListener() {
                @Override
                public void onLogout() {
                    LoadingManager.showWithTimeout(OEMActivity.this.activity);
                    OEMActivity.this.presenter.logout(true);
                }
            });
        }
        this.exitDialog.showDialogWindow();
    }

    /**
     * True between onResume and onPause; onKeywords only dispatches commands while it is set.
     */
    private boolean uiShowing = false;
    /**
     * Subscribed to event topic 2 only while resumed; a message whose what is 6 triggers a
     * capture, and any other code is ignored.
     */
    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The payload is cast to Message without a check, so anything published on this topic
            // must be a Message.
            Message msg = (Message) data;
            switch (msg.what) {
                case 6:
                    LoadingManager.showWithTimeout(OEMActivity.this.activity);
                    OEMActivity.this.presenter.capture();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oem;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        this.backHomeButton = findViewById(R.id.title_back_home);
        this.divideButton = findViewById(R.id.title_divided);
        this.outButton = findViewById(R.id.title_out);

        this.numberPanel = findViewById(R.id.number_panel_view);
        this.monText = this.findViewById(R.id.ivms_mon_text);
        this.multiWinView = findViewById(R.id.multi_win_view);
        this.multiWinView.reset();

        // The PTZ panel is created in code rather than found in the layout; its listener is
        // attached in initListeners, and it is released on every pause and shown again on every
        // resume.
        this.ptzController = new PtzControlPanel(this.activity);
        this.ptzController.setControlsEnabled(true);

        this.numberPanel.setPanelMode(6);
    }

    @Override
    protected void initListeners() {
        this.backHomeButton.setOnClickListener(this);
        this.divideButton.setOnClickListener(this);
        this.outButton.setOnClickListener(this);
        this.multiWinView.setWinItemListener(this.winItemListener);
        this.numberPanel.setPanelClickListener(this.panelClickListener);
        this.numberPanel.setOemClickListener(this.oemClickListener);
        this.ptzController.setListener(this.ptzListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the PTZ panel and detaches both listeners so no capture or keyword reaches this
        // activity in the background; onResume reverses each step.
        this.ptzController.release();
        EventDispatcher.getInstance().unsubscribe(2, this.messageObserver);
        AsrManager.getInstance().setKeywordListener(null);
        this.uiShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new presenter is built on every resume and replaces any earlier one; every listener
        // callback goes through this field.
        this.presenter = new OemPresenterImpl(this);

        this.ptzController.showButton();
        EventDispatcher.getInstance().subscribe(2, this.messageObserver);
        AsrManager.getInstance().setKeywordListener(this);
        this.uiShowing = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_out:
                this.showExitDialog();
                break;

            case R.id.title_back_home:
                // The home button logs out without unbinding the stored server; only the exit
                // dialog path passes true.
                LoadingManager.showWithTimeout(this.activity);
                this.presenter.logout(false);
                break;

            case R.id.title_divided:
                this.showDividePopup(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void clearWindows() {
        this.multiWinView.reset();
    }

    @Override
    public void setWinPosition(int win, int value) {
        this.multiWinView.updateGroupWin(win, value);
    }

    @Override
    public void setWinVisible(int win, boolean flag) {
        this.multiWinView.setWindowFlag(win, flag);
    }

    @Override
    public void setWinSize(int win, int value) {
        this.multiWinView.updateSingleWin(win, value);
    }

    @Override
    public void setAudioEnabled(boolean flag) {
        this.ptzController.resetSelectedIcon(flag);
    }

    @Override
    public void setRecordState(boolean recording) {
        this.numberPanel.setRecord(recording);
    }

    @Override
    public void setWinMode(int mode) {
        this.multiWinView.setMode(mode);
    }

    @Override
    public void showMonitorText(String text) {
        // A null or empty text clears the label; otherwise it gets a MON prefix, for example "12"
        // is shown as "MON 12".
        if (!TextUtils.isEmpty(text)) {
            this.monText.setText(String.format("MON %s", text));
        } else {
            this.monText.setText("");
        }
    }

    @Override
    public void onLogout() {
        // Closes the exit dialog only if it was ever created, stores tag 6 both in preferences and
        // as an intent extra, then opens the login screen and finishes this one.
        if (this.exitDialog != null) {
            this.exitDialog.dismissDialog();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        PrefsUtils.putInt("login_history_tag", 6);
        intent.putExtra("intent_tag", 6);
        startActivity(intent);
        this.finish();
    }

    /**
     * Record, capture and group actions go to the presenter without a loading indicator, unlike
     * the panel and PTZ listeners.
     */
    NumberPanelView.OemClickListener oemClickListener = new NumberPanelView.OemClickListener() {
        @Override
        public void onRecord(boolean startAudio) {
            OEMActivity.this.presenter.setRecord(startAudio);
            CallerLog.logInfoIfEnabled("onRecord --> " + startAudio);
        }

        @Override
        public void onCapture() {
            OEMActivity.this.presenter.capture();
            CallerLog.logInfoIfEnabled("onCapture --> capture");
        }

        @Override
        public void onGroup(String group) {
            OEMActivity.this.presenter.groupClick(group);
            CallerLog.logInfoIfEnabled("onGroupClick --> " + group);
        }
    };

    /**
     * Camera selection goes to setMonitor and monitor selection to inputNumber; next maps to mode
     * 0 and last to mode 1, the same values the speech keywords send. Each of these shows the
     * loading indicator first.
     */
    NumberPanelView.PanelClickListener panelClickListener = new NumberPanelView.PanelClickListener() {
        @Override
        public void onMatrixMult(String text) {
        }

        @Override
        public void onCamSelected(String id) {
            LoadingManager.showWithTimeout(OEMActivity.this.activity);
            OEMActivity.this.presenter.setMonitor(id);
        }

        @Override
        public void onMonSelected(String id) {
            LoadingManager.showWithTimeout(OEMActivity.this.activity);
            OEMActivity.this.presenter.inputNumber(id);
        }

        @Override
        public void onNext() {
            LoadingManager.showWithTimeout(OEMActivity.this.activity);
            OEMActivity.this.presenter.setMode(0);
        }

        @Override
        public void onLast() {
            LoadingManager.showWithTimeout(OEMActivity.this.activity);
            OEMActivity.this.presenter.setMode(1);
        }
    };

    PtzControlPanel.PtzCommandListener ptzListener = new PtzControlPanel.PtzCommandListener() {
        @Override
        public void onCommand(int cmd, int p1, int p2) {
            LoadingManager.showWithTimeout(OEMActivity.this.activity);
            OEMActivity.this.presenter.ptzControl(cmd, p1, p2);
        }
    };

    /**
     * Window selections pass straight to the presenter with no loading indicator.
     */
    OemMultiWinView.WinItemListener winItemListener = new OemMultiWinView.WinItemListener() {
        @Override
        public void onItemSelected(MultiWinItem winItem, String value) {
            OEMActivity.this.presenter.selectWin(winItem, value);
        }
    };

    /**
     * Runs a debounce, a keyword filter, a visibility and loading check, then dispatch on the UI
     * thread. lastRecognizeTime is updated on every path, including ignored ones, so a stream of
     * results spaced under a second apart keeps being dropped: results at 0, 800 and 1600 ms act
     * only on the first.
     */
    @Override
    public void onKeywords(final String result) {
        CallerLog.logInfoLocated("onRecognizingResult result --> " + result);

        final long currentTime = System.currentTimeMillis();

        // results arriving within a second of the previous one are ignored
        if (currentTime - this.lastRecognizeTime < 1000) {
            this.lastRecognizeTime = currentTime;
            return;
        }

        // Results containing either of these keywords are consumed here and never reach the
        // presenter.
        if (result.contains("bendiyulan") || result.contains("dianshiqiang")) {
            this.lastRecognizeTime = currentTime;
            return;
        }

        // While paused or while a request is still loading, the result is only logged, yet it
        // still counts for the debounce.
        if (!this.uiShowing) {
            CallerLog.logInfoSimple("mIsUIShowing is false");
        } else if (!LoadingManager.isShowing()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.contains("haoshangqiang")) {
                        LoadingManager.showWithTimeout(OEMActivity.this.activity);
                        // Only indices 1 through 10 are accepted; anything else dismisses the
                        // indicator that was just shown and stops without a request.
                        int id = AppUtil.getShelfIndex(result);
                        if (id < 1 || id > 10) {
                            CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + id);
                            LoadingManager.dismiss();
                            return;
                        }

                        // The index is sent as a decimal string, so 3 becomes "3".
                        OEMActivity.this.presenter.setMonitor("" + id);
                    } else if (result.contains("xiayige")) {
                        LoadingManager.showWithTimeout(OEMActivity.this.activity);
                        OEMActivity.this.presenter.setMode(0);
                    } else if (result.contains("shangyige")) {
                        LoadingManager.showWithTimeout(OEMActivity.this.activity);
                        OEMActivity.this.presenter.setMode(1);
                    } else {
                        // Any other result is parsed as direction parameters and sent at once,
                        // without a loading indicator.
                        final WindowSpec params = AppUtil.getDirectionParams(result);
                        OEMActivity.this.presenter.updateState(params);
                        // after a short delay, send a follow-up state with the other values zeroed
                        AsyncRunner.execute(new TaskCallback() {
                            @Override
                            public void runInBackground() {
                                try {
                                    // The 500 ms wait runs in the background task, so the
                                    // follow-up state is sent about half a second after the first
                                    // one.
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFinished() {
                                WindowSpec spec = new WindowSpec();
                                spec.row = 0;
                                spec.rowSpan = params.row;
                                spec.colSpan = 0;
                                spec.flags = 0;
                                OEMActivity.this.presenter.updateState(spec);
                            }
                        });
                    }
                }
            });
        } else {
            CallerLog.logInfoSimple("LoadingView isShow");
        }
        // Reached on every path past the two early returns, including the paused and loading
        // branches.
        lastRecognizeTime = currentTime;
    }

}
