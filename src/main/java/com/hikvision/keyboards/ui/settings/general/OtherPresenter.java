/*
 * Declares what OtherFragment calls on its presenter. It mirrors OtherModel, except that
 * setDualScreenMode takes no listener and setDevelopMode returns the state the fragment then
 * shows. start is called from the fragment's onResume.
 */
package com.hikvision.keyboards.ui.settings.general;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

public interface OtherPresenter {
    void setBrightness(int brightness);

    void setExResolution(String resolution);

    void setScreenOffTimeout(int timeout);

    void loadScreenOffTimeout(ItemListener<Integer> listener);

    int getMaxBrightness();

    void setDebugLevel(boolean enabled);

    void setVoiceSave(boolean enabled);

    void setJoystickSensitivity(int level, ItemListener<Integer> listener);

    void setDualScreenMode(boolean enabled);

    void loadExResolution(ItemListener<String> listener);

    boolean setDevelopMode(boolean enabled);

    void loadResolutionModes(ItemListener<List<String>> listener);

    void start();
}
