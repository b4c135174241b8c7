/*
 * Declares the home screen operations HomePresenter implements: attributes, startup, navigation,
 * activation.
 */
package com.hikvision.keyboards.ui.home;

import android.app.Activity;

public interface HomeView {
    void initAttributes(Activity activity);
    void start();
    void loadDualScreenMode();
    void goToMain(Activity activity);
    void activate(String serial);
}
