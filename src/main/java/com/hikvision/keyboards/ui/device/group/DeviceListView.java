/*
 * Screen callbacks the presenter drives: list, empty-state and add-button visibility, adapter
 * refreshes and reopening the pending dialog.
 */
package com.hikvision.keyboards.ui.device.group;

import com.hikvision.keyboards.ui.base.Task;

public interface DeviceListView extends Task {
    void setEmptyVisible(boolean visible);

    void setListVisible(boolean visible);

    void setAddEnabled(boolean enabled);

    void notifyDataChanged();

    void showPendingDialog();

    void refreshAdapter();
}
