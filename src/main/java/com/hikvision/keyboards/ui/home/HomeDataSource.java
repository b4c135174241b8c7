/*
 * Declares the device setup steps the home screen runs, plus keyboard activation reported through
 * an ItemListener.
 */
package com.hikvision.keyboards.ui.home;

import com.hikvision.keyboards.ui.base.ItemListener;

public interface HomeDataSource {
    void keepScreenAwake();
    void loadDualScreenMode();
    void resetHdmiMode();
    void activateKeyboard(String serial, ItemListener<Integer> listener);
    void applyDefaultNetwork();
}
