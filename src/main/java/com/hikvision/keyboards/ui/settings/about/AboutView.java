/*
 * Callbacks the presenter uses for the about screen's joystick version and update dialogs.
 */
package com.hikvision.keyboards.ui.settings.about;

public interface AboutView {

    void showJoystickVersion(String joystickVersion);

    void showUpdateProgress();

    void runUpdate(int result);
}
