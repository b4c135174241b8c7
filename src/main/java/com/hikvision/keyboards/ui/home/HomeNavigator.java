/*
 * Declares the single navigation step the home presenter can request.
 */
package com.hikvision.keyboards.ui.home;

public interface HomeNavigator {
    void openMain();
}
