package com.hikvision.keyboards.ui.settings.maintain;

import com.hikvision.keyboards.ui.base.ItemListener;

/**
 * Request an MCU update
 */
public interface McuUpdater {

    /**
     * Request an MCU update
     *
     * @param updateFile update file
     * @param listener   update listener
     */
    void requestMcuUpdate(String updateFile, ItemListener<Integer> listener);

}
