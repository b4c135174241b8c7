/*
 * Operations the about screen asks of its presenter: version strings, update steps and the
 * joystick refresh.
 */
package com.hikvision.keyboards.ui.settings.about;

public interface AboutPresenter {

    String getSystemVersion();

    String getSdkVersion();

    void startUpdate();

    void installUpdate();

    void refreshJoyVersion();
}
