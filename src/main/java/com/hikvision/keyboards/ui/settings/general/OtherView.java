/*
 * Setters OtherFragment implements so the presenter it builds can push current values into its
 * controls.
 */
package com.hikvision.keyboards.ui.settings.general;

public interface OtherView {
	void setDelayText(String text);
	void setBrightnessProgress(int progress);
    void setAlarmChecked(boolean checked);
	void setExResolutionText(String text);
	void setJoystickText(String text);
	void setDoubleScreenChecked(boolean enabled);
	void setPlaybackDecodeChecked(boolean checked);
}
