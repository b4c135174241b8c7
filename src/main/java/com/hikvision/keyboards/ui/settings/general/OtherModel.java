/*
 * Declares the settings operations behind the "other" screen. Loads and the joystick and dual
 * screen setters report through ItemListener, while getMaxBrightness, isVoiceEnabled and
 * getBrightness return their values directly.
 */
package com.hikvision.keyboards.ui.settings.general;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

public interface OtherModel {
    void setBrightness(int brightness);

    void setExResolution(String resolution);

    void setScreenOffTimeout(int timeout);

    void loadScreenOffTimeout(ItemListener<Integer> listener);

    int getMaxBrightness();

    void setDebugLevel(boolean enabled);

    void setVoiceSave(boolean enabled);

    void setJoystickSensitivity(int level, ItemListener<Integer> listener);

    void loadResolutionModes(ItemListener<List<String>> listener);

    boolean isVoiceEnabled();

    int getBrightness();

    void setDualScreenMode(boolean enabled, ItemListener<Boolean> listener);

    void loadExResolution(ItemListener<String> listener);
}
