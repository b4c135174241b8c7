/*
 * Operations the group list screen asks of DeviceListPresenter: name and id checks against
 * existing groups, search, loading and saving channel selections, editing and deleting groups, and
 * tracking the current group and search mode.
 */
package com.hikvision.keyboards.ui.device.group;

import java.util.List;

public interface DeviceListContract {
    boolean isNameAvailable(String value, int level, int axis);

    int findFreeId();

    void saveCurrentGroup();

    void searchGroups(String query);

    List<DeviceEntry> getSelectableItems();

    void setListeners(Object source);

    void updateDevice(String label, int position);

    void setCurrentDevice(GroupItem capacity);

    void createPendingDevice(String label, int position, int step);

    List<GroupItem> getDeviceList();

    void reloadDevices();

    void loadSelectableItems(int id);

    void deleteCheckedDevices();

    void syncSelectedDevices();

    void setSearchActive(boolean toggle);

    boolean isSearchActive();

    GroupItem getCurrentDevice();

    boolean isIdAvailable(int id);
}
