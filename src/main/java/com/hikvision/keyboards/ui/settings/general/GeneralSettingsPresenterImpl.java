/*
 * Presenter for the general settings screen: it passes brightness, screen timeout, external
 * resolution, debug, voice, dual-screen and joystick settings to an OtherModel and pushes the
 * results to an OtherView. start fills the view in two stages. First, values that are available at
 * once are set directly; then the screen timeout, the resolution and the joystick sensitivity are
 * loaded through callbacks that update the view when they arrive. The flags kept in PrefsUtils use
 * the keys double_screen_tag, playback_local_decode and joystick_sensitivity. Load failures from
 * the model are ignored, while a failed joystick update shows a toast.
 */
package com.hikvision.keyboards.ui.settings.general;

import android.content.Context;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ModeConstants;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import app.util.AppUtil;
import app.util.CallerLog;
import app.util.PrefsUtils;

import java.util.Arrays;
import java.util.List;

public class GeneralSettingsPresenterImpl implements OtherPresenter {

    private Context context;
    private OtherView view;
    private OtherModel model;
    /**
     * Display names read from the screen_delay_time array. Position i names screenDelayValues[i],
     * so the array needs at least as many entries as there are values.
     */
    public List<String>  screenDelayNames;
    /**
     * Timeouts in milliseconds; for example, the fifth entry is 2 * 60 * 1000 = 120000. The first
     * entry, Integer.MAX_VALUE, is the largest int.
     */
    public static int[] screenDelayValues =  {Integer.MAX_VALUE, 15 * 1000, 30 * 1000, 60 * 1000, 2 * 60 *1000, 5 * 60 *1000, 10 * 60 *1000, 30 * 60 *1000};
    /**
     * The index stored under joystick_sensitivity picks one of these values, and the
     * joystick_sensitivity string array gives the display name at the same position.
     */
    public static int[] joystickSensitivityValues =  {0, 1, 2};

    public GeneralSettingsPresenterImpl(Context context, OtherView view) {
        this.context = context;
        this.view = view;

        model = new OtherModelImpl();
        screenDelayNames = Arrays.asList(this.context.getResources().getStringArray(R.array.screen_delay_time));
        List<String> sensitivityNames = Arrays.asList(this.context.getResources().getStringArray(R.array.joystick_sensitivity));

    }

    @Override
    public void setBrightness(int val) {
        model.setBrightness(val);
    }

    @Override
    public void setExResolution(String res) {
        model.setExResolution(res);
    }

    @Override
    public void setScreenOffTimeout(int timeout) {
        model.setScreenOffTimeout(timeout);
    }

    @Override
    public void loadScreenOffTimeout(final ItemListener<Integer> listener) {
        model.loadScreenOffTimeout(new ItemListener<Integer>(){

            @Override
            public void onResult(Integer result) {
                // Map the timeout value to its index in screenDelayValues; unknown values are not reported
                int i;
                // Example: a result of 60000 matches at i = 3, so the listener gets 3. A value not
                // in the table leaves i at 8, and the listener is never called.
                for (i = 0; i < screenDelayValues.length; i++) {
                    if (screenDelayValues[i] == result) {
                        break;
                    }
                }
                if (i < screenDelayValues.length) {
                    listener.onResult(i);
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    private int getScreenDelayIndex() {
        // Returns the model's brightness, which start passes to setBrightnessProgress.
        return model.getBrightness();
    }

    @Override
    public int getMaxBrightness() {
        return model.getMaxBrightness();
    }

    @Override
    public void setDebugLevel(boolean checked) {
        model.setDebugLevel(checked);
    }

    @Override
    public void setVoiceSave(boolean checked) {
        model.setVoiceSave(checked);
    }

    private void loadJoystickSensitivity() {
        final List<String> sensitivityNames = Arrays.asList(this.context.getResources().getStringArray(R.array.joystick_sensitivity));
        // -1 means that no index has been stored yet. In that case ModeConstants.primaryState is
        // sent to the model and is also used as the position of the display name.
        int index = PrefsUtils.getIntOrMinusOne("joystick_sensitivity");
        if (index == -1) {
            setJoystickSensitivity(ModeConstants.primaryState, new ItemListener<Integer>() {
                @Override
                public void onResult(Integer result) {
                    view.setJoystickText(sensitivityNames.get(ModeConstants.primaryState));
                }

                @Override
                public void onFailure(int errorCode) {
                    ToastUtils.showFailResource(R.string.err_jni_operation_fail);
                }
            });
        } else {
            final int finalIndex = PrefsUtils.getIntOrMinusOne("joystick_sensitivity");
            // The stored index picks both the value sent to the model and the display name, so it
            // has to lie between 0 and 2.
            setJoystickSensitivity(joystickSensitivityValues[finalIndex], new ItemListener<Integer>() {
                @Override
                public void onResult(Integer result) {
                    view.setJoystickText(sensitivityNames.get(finalIndex));
                }

                @Override
                public void onFailure(int errorCode) {
                    ToastUtils.showFailResource(R.string.err_jni_operation_fail);
                }
            });
        }
    }

    @Override
    public void setJoystickSensitivity(int index, ItemListener<Integer> callback) {
        model.setJoystickSensitivity(index, new JoystickCallback(callback));
    }

    /**
     * Forwards each result and each error code to the wrapped listener, unchanged.
     */
    class JoystickCallback implements ItemListener<Integer> {

        private ItemListener<Integer> listener;

        public JoystickCallback(ItemListener<Integer> listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(Integer result) {
            listener.onResult(result);
        }

        @Override
        public void onFailure(int errorCode) {
            listener.onFailure(errorCode);
        }
    };

    @Override
    public void setDualScreenMode(final boolean checked) {
        // On success, the view's switch and the double_screen_tag preference are set to the
        // requested value; on failure, neither changes. The loading indicator is dismissed in both
        // cases.
        model.setDualScreenMode(checked, new ItemListener<Boolean>() {

            @Override
            public void onResult(Boolean result) {
                CallerLog.logInfoSimple("enableDoubleScreenDis result --> " + result);
                view.setDoubleScreenChecked(checked);
                PrefsUtils.putBoolean("double_screen_tag", checked);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void loadExResolution(final ItemListener<String> listener) {
        model.loadExResolution(new ItemListener<String>(){

            @Override
            public void onResult(String result) {
                listener.onResult(result);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    @Override
    public boolean setDevelopMode(boolean enabled) {
        // The ADB flag in AppState changes only when the command succeeds. If the command fails,
        // the method returns the flag as it was before.
        if (enabled) {
            if (AppUtil.execCommand("start adbd"))
                AppState.getInstance().setAdbEnabled(true);
        } else {
            if (AppUtil.execCommand("stop adbd"))
                AppState.getInstance().setAdbEnabled(false);
        }
        return AppState.getInstance().isAdbEnabled();
    }

    @Override
    public void loadResolutionModes(final ItemListener<List<String>> listener) {
        model.loadResolutionModes(new ItemListener<List<String>>(){

            @Override
            public void onResult(List<String> result) {
                listener.onResult(result);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    public boolean isStorageEnabled() {
        return model.isVoiceEnabled();
    }

    public boolean isDoubleScreenEnabled() {
        return PrefsUtils.getBoolean("double_screen_tag");
    }

    public boolean isPlaybackLocalDecodeEnabled() {
        // Defaults to true when nothing has been stored under this key.
        return PrefsUtils.getBooleanOr("playback_local_decode", true);
    }

    @Override
    public void start() {
        // The values that can be read synchronously are set first. The asynchronous loads start
        // afterwards, and their callbacks fill in the remaining texts whenever they return.
        view.setBrightnessProgress(getScreenDelayIndex());
        view.setAlarmChecked(isStorageEnabled());
        view.setDoubleScreenChecked(isDoubleScreenEnabled());
        view.setPlaybackDecodeChecked(isPlaybackLocalDecodeEnabled());

        loadScreenOffTimeout(new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                // result is a position in screenDelayValues, and the same position selects the
                // display name.
                view.setDelayText(screenDelayNames.get(result));
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
        loadExResolution(new ItemListener<String>() {
            @Override
            public void onResult(String result) {
                view.setExResolutionText(result);
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
        // Loading the joystick sensitivity also applies it to the model, because
        // loadJoystickSensitivity calls setJoystickSensitivity before it updates the text.
        loadJoystickSensitivity();
    }
}
