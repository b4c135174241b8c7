/*
 * Shows the general "other" settings screen and sends each control's changes to an OtherPresenter,
 * to AppState flags, to PrefsUtils, or to singleton services such as AsrManager and NtpTimeSync.
 * onCreateView finds the views and seeds several switches from AppState before bindListeners
 * attaches the handlers, so that seeding fires no handler. It then builds
 * GeneralSettingsPresenterImpl with this fragment as its OtherView. onResume sets the brightness
 * range and calls presenter.start, which lets the presenter push values back through the OtherView
 * setters, and then restores the develop, debug and NTP rows. Several handlers call setChecked on
 * their own switch or on another one, which re-enters the matching handler whenever the state
 * actually changes.
 */
package com.hikvision.keyboards.ui.settings.general;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.asr.AsrManager;
import app.ui.dialog.DelayTimeDialog;
import app.ui.dialog.NtpSetDialog;
import app.ui.dialog.ResolutionDialog;
import app.ui.dialog.SensitivityDialog;
import app.ui.dialog.VerifyAdminDialog;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.NtpTimeSync;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ModeConstants;
import com.hikvision.keyboards.ui.settings.notice.LicenseNoticeActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class OtherFragment extends Fragment implements OtherView {
    private TextView delayButton;
    private SeekBar brightnessSeekBar;
    private TextView exResolutionButton;
    private RelativeLayout developLayout;
    private Switch developSwitch;
    private RelativeLayout voiceCtrlLayout;
    private Switch voiceSwitch;
    private Switch playbackDecodeSwitch;
    private OtherPresenter presenter;
    private TextView joystickButton;
    private Switch doubleScreenSwitch;
    /**
     * System version string, read once in findViews. The literal "1.x", or any value below 1.03
     * when parsed as a double, blocks dual screen mode both in findViews and in the switch
     * handler.
     */
    private String bspVersion;
    /**
     * True when debug was already enabled at view creation. It lets the first checked event on the
     * debug switch pass without verification, and the handler clears it after every event.
     */
    private boolean debugFirst;
    private Switch saveVoiceSwitch;
    private RelativeLayout saveVoiceLayout;
    private Switch debugLevelSwitch;
    private RelativeLayout debugLevelLayout;
    /**
     * Created on first use in verifyDebugSwitch and then reused, with its success and cancel
     * listeners replaced on each call.
     */
    private VerifyAdminDialog debugVerifier;
    /**
     * Assigned at the end of onCreateView, after bindListeners. The handlers read it only when a
     * later event fires, and by then it is set.
     */
    private Activity activity;
    private Switch alarmSwitch;
    private TextView ntpContentText;
    private NtpSetDialog ntpDialog;
    private RelativeLayout ntpLayout;
    private Switch ntpSwitch;
    /**
     * While true, the NTP switch handler returns at once, so onResume can restore the stored state
     * without saving prefs or starting or stopping sync. It starts as true and stays true until
     * the first onResume.
     */
    boolean ntpSwitchSilenced = true;
    private TextView licenseNoticeButton;

    /**
     * Puts the R.string.set_other resource id into the arguments under set_fragment_tag_key.
     */
    public static OtherFragment newInstance() {
        OtherFragment f = new OtherFragment();
        Bundle bundle =new Bundle();
        bundle.putInt("set_fragment_tag_key", R.string.set_other);
        f.setArguments(bundle);
        return f;
    }

    private void bindListeners() {
        // fromUser is not checked, so every step of a drag is sent to presenter.setBrightness, and
        // so is progress set through setBrightnessProgress.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                presenter.setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { /* do nothing */}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { /* do nothing */}
        });
        // The alarm switch goes to the presenter's setVoiceSave. It does not touch saveVoiceSwitch
        // or AppState's voice-save flag.
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                presenter.setVoiceSave(checked);
            }
        });

        developSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The switch shows the state the presenter returns, not the one requested, so a
                // refused change flips it back. A state that differs from the current one
                // re-enters this handler.
                boolean isChecked = presenter.setDevelopMode(checked);
                developSwitch.setChecked(isChecked);
            }
        });
        playbackDecodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Setting the switch to the state it already has fires nothing more. The choice is
                // stored under playback_local_decode.
                playbackDecodeSwitch.setChecked(checked);
                PrefsUtils.putBoolean("playback_local_decode", checked);
            }
        });
        delayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click builds a new dialog, and the text it reports is copied onto the delay
                // button.
                final DelayTimeDialog delayTimeDialog = new DelayTimeDialog(activity, presenter);
                delayTimeDialog.setDelayListener(new DelayTimeDialog.DelayTimeListener() {
                    @Override
                    public void onDelaySelected(String text) {
                        delayButton.setText(text);
                    }
                });
                delayTimeDialog.showDialogWindow();
            }
        });

        exResolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the delay dialog: a fresh ResolutionDialog per click, with the
                // chosen text shown on the button.
                final ResolutionDialog resolutionDialog = new ResolutionDialog(activity, presenter);
                resolutionDialog.setListener(new ResolutionDialog.ResolutionListener() {
                    @Override
                    public void onSelected(String text) {
                        exResolutionButton.setText(text);
                    }
                });
                resolutionDialog.showDialogWindow();
            }
        });


        doubleScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Dual screen is requested only when the version is not "1.x" and parses to at
                // least 1.03. For example, "1.02" is refused with a reset switch and a warning
                // toast, while "1.03" passes.
                if ("1.x".equals(bspVersion)) {
                    doubleScreenSwitch.setChecked(false);
                    ToastUtils.showWarnResource(R.string.system_ver_no_support);
                    return;
                }
                else if (Double.parseDouble(bspVersion) < 1.03) {
                    CallerLog.logInfoSimple("mDoubleScreenDisSwitchBtn mBspVersion --> " + bspVersion);
                    doubleScreenSwitch.setChecked(false);
                    ToastUtils.showWarnResource(R.string.system_ver_no_support);
                    return;
                }
                CallerLog.logInfoSimple("checked --> " + isChecked);
                // Shows a loading indicator with a timeout while the presenter applies the mode.
                LoadingManager.showWithTimeout(activity);
                presenter.setDualScreenMode(isChecked);
            }
        });

        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                CallerLog.logInfoSimple("voice switch --> " + isChecked);
                AsrManager mAsrManager = AsrManager.getInstance();
                if (isChecked) {
                    mAsrManager.startRecord();
                } else {
                    mAsrManager.stopRecord();
                    // Turning voice control off also unchecks saveVoiceSwitch, whose handler then
                    // stops saving ASR data and clears the voice-save flag.
                    saveVoiceSwitch.setChecked(false);
                }
                // findViews reads this AppState flag to seed voiceSwitch the next time the view is
                // created.
                AppState.getInstance().setVoiceControlEnabled(isChecked);
            }
        });

        saveVoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning saving on requires AppUtil.isUDiskMounted to be true. Otherwise the
                // switch is reset, which re-enters this handler with false, and the flag is stored
                // as false. Turning on here only records the flag.
                if (isChecked) {
                    if (!AppUtil.isUDiskMounted()) {
                        ToastUtils.showWarnResource(R.string.u_disk_no_find);
                        saveVoiceSwitch.setChecked(false);
                        isChecked = false;
                    }
                } else {
                    AsrManager.getInstance().stopSaveASRData();
                }
                // AppState's voiceSaveEnabled flag holds the save-voice state. findViews reads it
                // back.
                AppState.getInstance().setVoiceSaveEnabled(isChecked);
            }
        });

        ntpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new NtpSetDialog, and after its action the shown address is
                // reread from npt_ip_set_key.
                ntpDialog = new NtpSetDialog(getActivity());
                ntpDialog.setListener(new NtpSetDialog.ActionListener() {
                    @Override
                    public void onAction() {
                        ntpContentText.setText(PrefsUtils.getString("npt_ip_set_key"));
                    }
                });
                ntpDialog.showDialogWindow();
            }
        });

        ntpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
         if (ntpSwitchSilenced) {
         return;
         }
         // The switch state is stored and the address row is shown or hidden before any sync
         // decision, even when sync cannot start.
         PrefsUtils.putBoolean("npt_switch_set_key", isChecked);
         ntpLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
         if (isChecked) {
         String ip = PrefsUtils.getString("npt_ip_set_key");
         // The sync interval falls back to ModeConstants.currentState when npt_during_set_key
         // holds no value.
         int time = PrefsUtils.getIntOr("npt_during_set_key", ModeConstants.currentState);
         // With no stored address the switch stays on, but no sync is started.
         if (ip.isEmpty()) {
         return;
         }
         // startSync gets false, the stored address and interval, and a null callback. Turning the
         // switch off calls release instead.
         NtpTimeSync.getInstance().startSync(false, ip, time, null);
         } else {
         NtpTimeSync.getInstance().release();
         }
         }
         });

        debugLevelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                CallerLog.logInfoSimple("OtherFragment--debug switch --> " + isChecked);
                CallerLog.logInfo("OtherFragment--mDebugLevelSwitch mDebugFirst --> " + debugFirst);
                // Turning on asks for admin verification and applies the level only on success.
                // Cancelling unchecks the switch, which re-enters this handler with false and so
                // calls applyDebugLevel(false). Turning off applies at once without verification.
                if (isChecked) {
                    // When debugFirst is true, this checked event neither asks for verification
                    // nor applies anything.
                    if (!debugFirst) {
                        verifyDebugSwitch(new VerifyAdminDialog.OnSuccessListener() {
                            @Override
                            public void onSuccess() {
                                applyDebugLevel(isChecked);
                            }
                        }, new VerifyAdminDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                debugLevelSwitch.setChecked(false);
                                CallerLog.logInfoSimple("OtherFragment--debug switch --> onVerityCancle");
                            }
                        });
                    }
                } else {
                    applyDebugLevel(isChecked);
                }
                // Cleared after every event, so each later turn-on needs verification.
                debugFirst = false;
            }
        });

        licenseNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LicenseNoticeActivity.class));
            }
        });

        joystickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern again: a fresh SensitivityDialog per click, with the selected text
                // copied onto the joystick button.
                final SensitivityDialog sensitivityDialog = new SensitivityDialog(activity, presenter);
                sensitivityDialog.setListener(new SensitivityDialog.SensitivityListener() {
                    @Override
                    public void onSensitivitySelected(String text) {
                        joystickButton.setText(text);
                    }
                });
                sensitivityDialog.showDialogWindow();

            }
        });

    }

    /**
     * Shows the shared admin dialog with this call's success and cancel listeners attached.
     */
    private void verifyDebugSwitch(VerifyAdminDialog.OnSuccessListener onSuccessListener, VerifyAdminDialog.OnCancelListener onCancelListener) {
        if (debugVerifier == null) {
            debugVerifier = new VerifyAdminDialog(activity);
        }
        debugVerifier.setSuccessListener(onSuccessListener);
        debugVerifier.setCancelListener(onCancelListener);
        debugVerifier.showDialogWindow();
    }


    /**
     * Looks up every control and seeds the dual screen, voice, save-voice and debug switches
     * before any listener exists. The version check here only forces the dual screen switch off;
     * it does not disable the control.
     */
    private void findViews(View layout) {
        doubleScreenSwitch = layout.findViewById(R.id.double_screen_display_switch);
        bspVersion = AppUtil.readSystemVersion();
        CallerLog.logInfoSimple("findViews bspVersion --> " + bspVersion);
        if ("1.x".equals(bspVersion)) {
            doubleScreenSwitch.setChecked(false);
        } else if (Double.parseDouble(bspVersion) < 1.03) {
            // Dual screen display is only supported from system version 1.03 on
            doubleScreenSwitch.setChecked(false);
        }

        alarmSwitch = layout.findViewById(R.id.set_alarm_switch);
        brightnessSeekBar = layout.findViewById(R.id.set_brightness_seekbar);
        delayButton = layout.findViewById(R.id.set_delay_btn);
        exResolutionButton = layout.findViewById(R.id.set_ex_resolution_btn);
        developLayout = layout.findViewById(R.id.set_develop_layout);
        developSwitch = layout.findViewById(R.id.set_develop_switch);
        playbackDecodeSwitch = layout.findViewById(R.id.set_playback_local_decode_switch);
        voiceCtrlLayout = layout.findViewById(R.id.voice_ctrl_rl);
        voiceSwitch = layout.findViewById(R.id.set_voice_switch);
        // Voice and save-voice switches mirror AppState, whose flags their handlers keep up to
        // date.
        boolean isRecording = AppState.getInstance().isVoiceControlEnabled();
        voiceSwitch.setChecked(isRecording);

        joystickButton = layout.findViewById(R.id.set_joystick_sensitivity_btn);
        saveVoiceSwitch = layout.findViewById(R.id.save_voice_data_switch);
        saveVoiceLayout = layout.findViewById(R.id.save_voice_data_layout);
        saveVoiceSwitch.setChecked(AppState.getInstance().isVoiceSaveEnabled());
        debugLevelSwitch = layout.findViewById(R.id.set_debug_level_switch);
        debugLevelLayout = layout.findViewById(R.id.set_debug_level_layout);
        // AppState's debugEnabled flag holds the debug state. applyDebugLevel writes it.
        debugFirst = AppState.getInstance().isDebugEnabled();
        debugLevelSwitch.setChecked(debugFirst);
        licenseNoticeButton = layout.findViewById(R.id.set_license_notice_btn);
        CallerLog.logInfo("OtherFragment--onCreateView isDebugOpen --> " + debugFirst);

        ntpContentText = layout.findViewById(R.id.set_ntp_content);
        ntpLayout = layout.findViewById(R.id.ntp_set_layout);
        ntpSwitch = layout.findViewById(R.id.ntp_switch);
    }

    /**
     * Sends the level to the presenter and records it in AppState, where findViews reads it the
     * next time the view is created.
     */
    public void applyDebugLevel(boolean isChecked) {
        presenter.setDebugLevel(isChecked);
        AppState.getInstance().setDebugEnabled(isChecked);
    }

    @Override
    public void setDelayText(String text) {
        delayButton.setText(text);
    }
    
    @Override
    public void setBrightnessProgress(int progress) {
        brightnessSeekBar.setProgress(progress);
    }
    
    @Override
    public void setAlarmChecked(boolean checked) {
        alarmSwitch.setChecked(checked);
    }

    @Override
    public void setExResolutionText(String text) {
        exResolutionButton.setText(text);
    }

    @Override
    public void setJoystickText(String text) {
        joystickButton.setText(text);
    }
    
    /**
     * Sets the switch and then sends event 5 with an empty Message through EventDispatcher. A
     * state change here runs the dual screen handler just as a user toggle would.
     */
    @Override
    public void setDoubleScreenChecked(boolean enabled) {
        CallerLog.logInfoSimple("refreshDoubleScreenDis enabled --> " + enabled);
        doubleScreenSwitch.setChecked(enabled);

        EventDispatcher.getInstance().send(5, new Message());
    }
    
    @Override
    public void setPlaybackDecodeChecked(boolean checked) {
        playbackDecodeSwitch.setChecked(checked);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // findViews must run before bindListeners, which attaches handlers to the views it finds.
        // The layout root is cast to LinearLayout.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_set_other, container, false);
        findViews(layout);
        presenter = new GeneralSettingsPresenterImpl(getActivity(), this);
        bindListeners();
        activity = getActivity();
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The range is set before presenter.start because SeekBar clamps progress to its max, so
        // progress pushed first could be cut to the old range.
        brightnessSeekBar.setMax(presenter.getMaxBrightness());
        presenter.start();
        // The develop and debug-level rows appear only while AppState reports developShown.
        boolean matchingEnabled = AppState.getInstance().isDevelopShown();
        
        developLayout.setVisibility(matchingEnabled?View.VISIBLE:View.GONE);
        debugLevelLayout.setVisibility(matchingEnabled?View.VISIBLE:View.GONE);
        // The listener is already attached here, so a change in state calls
        // presenter.setDevelopMode.
        boolean full = AppState.getInstance().isAdbEnabled();
        developSwitch.setChecked(full);

        // The silencing flag brackets setChecked. Row visibility and the address text are then set
        // directly, because the handler skipped them.
        boolean isNtpSet = PrefsUtils.getBooleanOr("npt_switch_set_key", false);
        ntpSwitchSilenced = true;
        ntpSwitch.setChecked(isNtpSet);
        ntpSwitchSilenced = false;
        ntpLayout.setVisibility(isNtpSet ? View.VISIBLE : View.GONE);
        ntpContentText.setText(PrefsUtils.getString("npt_ip_set_key"));
    }
}
