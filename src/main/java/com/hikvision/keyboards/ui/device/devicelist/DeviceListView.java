/*
 * Callbacks the device presenter uses to drive the list screen: empty state, list visibility, add
 * and import enablement, redraw, deletion notice and search reset.
 */
package com.hikvision.keyboards.ui.device.devicelist;

import com.hikvision.keyboards.ui.base.Task;

public interface DeviceListView extends Task {
    void setEmpty(boolean isEmpty);

    void onDeviceDeleted();

    void setImportEnabled(boolean importEnabled);

    void setListVisible(boolean isVisible);

    void setAddEnabled(boolean addEnabled);

    void notifyDataChanged();

    void clearSearchInput();
}
