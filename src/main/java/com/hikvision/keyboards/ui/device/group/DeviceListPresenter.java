/*
 * Backs the group list screen by turning AppState's ChannelGroup objects into GroupItem rows,
 * building the channel picker's DeviceEntry list, and sending edits through a DeviceRepository
 * whose callbacks refresh the screen. The row and picker lists are created once and refilled in
 * place, so the view can keep holding them across reloads. Most write paths take AppState's busy
 * flag first, and every path ends in view.execute(). A successful write calls reloadDevices, which
 * drops search mode, and reopens the pending dialog when a search was active.
 */
package com.hikvision.keyboards.ui.device.group;

import android.hikvision.padsdk.JNIDevInfo;

import app.ui.dialog.ChannelListDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditGroupDialog;
import app.util.CallerLog;
import app.wall.model.ChannelGroup;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.base.BaseLayer;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter for the group list screen. It mirrors AppState's group list into deviceList and sends
 * add, edit, delete and channel requests through the repository. AppState's busy flag acts
 * as a lock, and every path that sets it also clears it.
 */
public class DeviceListPresenter extends BaseLayer implements DeviceListContract {
    private int groupId;
    /**
     * Rows for the channel picker, refilled in place by loadSelectableItems; their checked flags
     * are what saveCurrentGroup and syncSelectedDevices send.
     */
    private List<DeviceEntry> selectableItems;
    /**
     * Group that the edit, picker and sync actions work on; updateDevice, loadSelectableItems and
     * syncSelectedDevices read its id with no null check, so it must be set first.
     */
    private GroupItem selectedDevice;
    private DeviceListView view;

    /**
     * Dialogs registered through setListeners; success callbacks dismiss whichever of them are
     * set.
     */
    private EditGroupDialog actionListener = null;
    private ChannelListDialog refreshListener = null;
    private ConfirmDialog doneListener = null;

    /**
     * Rows shown by the list; never reassigned, only cleared and refilled, so the reference
     * returned by getDeviceList stays current.
     */
    private List<GroupItem> deviceList;
    /**
     * True while deviceList holds search matches instead of the full group list. Success
     * callbacks clear it and reopen the pending dialog.
     */
    private Boolean searchActive = false;
    /**
     * Group being created: built by createPendingDevice, given its channels by saveCurrentGroup,
     * and cleared only after a successful save, so a failed save can be retried.
     */
    private ChannelGroup pendingDevice;
    private DeviceRepository repository;

    DeviceListPresenter(DeviceListView view) {
        this.view = view;
        // Each presenter makes its own GroupService; no other repository is passed in.
        repository = new GroupService();
        this.deviceList = new ArrayList<>();
        selectableItems = new ArrayList<>();
        // Read once here and passed to every repository call, so a later user change does not
        // reach this instance.
        groupId = AppState.getInstance().getUserId();
    }

    @Override
    public void setCurrentDevice(GroupItem device) {
        this.selectedDevice = device;
    }

    @Override
    public void createPendingDevice(String name, int number, int startChannel) {
        pendingDevice = new ChannelGroup(number, name, startChannel, 0);
    }

    @Override
    public List<DeviceEntry> getSelectableItems() {
        return selectableItems;
    }

    @Override
    public boolean isIdAvailable(int idNumber) {
        // An empty group list returns true; the first matching id returns false.
        ArrayList<ChannelGroup> members = AppState.getInstance().getGroups();
        for (ChannelGroup member : members) {
            if (member.getGroupId() == idNumber) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void searchGroups(String phrase) {
        // Set before filling, so later success callbacks know deviceList holds only matches.
        searchActive = true;
        this.deviceList.clear();
        ArrayList<Object> results = new ArrayList<>();
        results.clear();
        // The filter appends into results; each result is then treated as a ChannelGroup, and null
        // entries are skipped.
        AppState.getInstance().filterItems(phrase, results, 3, 0, 0);
        for (ChannelGroup group : (ArrayList<ChannelGroup>) (ArrayList) results) {
            if (group != null) {
                GroupItem device = new GroupItem(group.getGroupId(), group.getName(), group.getStartIndex(), group.getCount());
                this.deviceList.add(device);
            }
        }

        // Only list visibility changes here; the empty view and add button keep the state set by
        // the last reloadDevices.
        if (this.deviceList.size() <= 0) {
            view.setListVisible(false);
        } else {
            view.setListVisible(true);
        }
        CallerLog.logInfoSimple("searchGroup mGroupList size --> " + this.deviceList.size());
        view.refreshAdapter();
    }

    @Override
    public GroupItem getCurrentDevice() {
        if (selectedDevice == null) {
            // A blank item is created and kept, so callers never get null and later calls reuse
            // the same object.
            selectedDevice = new GroupItem();
        }
        return selectedDevice;
    }

    @Override
    public void updateDevice(String name, int capacity) {
        // Rejected while another request holds the busy flag; this path leaves the flag as it is.
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            this.view.execute();
            return;
        }
        AppState.getInstance().setBusy(true);

        // Nothing changed, so close the edit dialog and release the flag without a repository
        // call. Example: the selected group "Lobby" has count 4; a call with ("Lobby", 4) takes
        // this branch, and ("Lobby", 5) goes to the repository.
        if (name.equals(selectedDevice.getName()) && capacity == selectedDevice.getCount()) {
            BaseDialog dialog = actionListener;
            if (dialog != null) {
                dialog.dismissDialog();
            }
            this.view.execute();
            AppState.getInstance().setBusy(false);
        } else {
            // Keeps the selected group's id, so the cache patch in onResult finds the same group.
            final ChannelGroup group = new ChannelGroup(selectedDevice.getId(), name, capacity, 0);
            repository.addDevice(groupId, group, new ItemListener<Boolean>() {
                @Override
                public void onFailure(int code) {
                    view.execute();
                    ToastUtils.showFailResource(R.string.operate_err);
                    AppState.getInstance().setBusy(false);
                }

                @Override
                public void onResult(Boolean result) {
                    if (actionListener != null) {
                        actionListener.dismissDialog();
                    }
                    // Patch the cached group before reloadDevices reads the list back, so the
                    // edit shows without a refetch. Only name and start index are copied, and only
                    // at the first id match.
                    Iterator<ChannelGroup> it = AppState.getInstance().getGroups().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ChannelGroup preset = it.next();
                        if (preset.getGroupId() == group.getGroupId()) {
                            preset.setName(group.getName());
                            preset.setStartIndex(group.getStartIndex());
                            break;
                        }
                    }

                    // The edit ends search mode: reopen the pending dialog before reloadDevices
                    // rebuilds the full list.
                    if (searchActive) {
                        searchActive = false;
                        view.showPendingDialog();
                    }
                    reloadDevices();

                    view.execute();
                    AppState.getInstance().setBusy(false);
                }
            });
        }
    }

    @Override
    public List<GroupItem> getDeviceList() {
        return deviceList;
    }

    @Override
    public void loadSelectableItems(int groupId) {
        selectableItems.clear();
        // Id 0 lists every offered channel unchecked; any other value marks the channels of
        // selectedDevice's group, whatever id was passed.
        if (groupId == 0) {
            for (InputChannel chan : AppState.getInstance().getChannels()) {

                // Some channel types are not offered for certain device types
                if (chan.getChanType() == 3 && chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DECODER || (chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_MATRIX && chan.getChanType() >= 3 || (chan.getChanType() == 3 && chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_C20))) {
                } else {
                    DeviceEntry chanItem = new DeviceEntry(
                            chan.getChanId(),
                            chan.getName(),
                            chan.getDevice().getName(),
                            chan.getDevice().getId(), false);
                    selectableItems.add(chanItem);
                }
            }
            return;
        }

        // A missing group, or a group with no channel list, leaves the picker empty, since it was
        // cleared above.
        ChannelGroup group = AppState.getInstance().findGroupById(selectedDevice.getId());
        if (group == null) {
            return;
        }

        List<InputChannel> selectedChans = group.getChannels();
        if (selectedChans == null) {
            return;
        }

        for (InputChannel chan : AppState.getInstance().getChannels()) {

            if (chan.getChanType() == 3 && chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DECODER || (chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_MATRIX && chan.getChanType() >= 3 || (chan.getChanType() == 3 && chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_C20))) {
            } else {
                DeviceEntry chanItem = new DeviceEntry(
                        chan.getChanId(),
                        chan.getName(),
                        chan.getDevice().getName(),
                        chan.getDevice().getId(), false);
                // Mark channels already in the group
                for (InputChannel selectedChan : selectedChans) {
                    // Membership uses InputChannel.equals, and the first match ends the inner
                    // scan.
                    if (chan.equals(selectedChan)) {
                        chanItem.setChecked(true);
                        break;
                    }
                }
                selectableItems.add(chanItem);
            }
        }
    }

    @Override
    public void deleteCheckedDevices() {
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            view.execute();
            return;
        }
        AppState.getInstance().setBusy(true);

        // Only rows in deviceList are scanned, so during a search only the matches can be
        // collected.
        final List<Integer> selectedItems = new ArrayList<>();
        Iterator<GroupItem> deviceIt;
        GroupItem device;
        selectedItems.clear();
        for (deviceIt = deviceList.iterator(); deviceIt.hasNext(); ) {
            device = deviceIt.next();
            if (!device.isChecked()) {
            } else {
                selectedItems.add(device.getId());
            }
        }

        // Every group checked outside a search: delete all in one call
        if (selectedItems.size() == deviceList.size() && !searchActive) {
            // Search guard example: with 5 groups, a search shows 2 and both are checked, so 2
            // equals 2, yet searchActive sends the two ids to deleteDevices instead of deleting
            // all 5. An empty deviceList with no search also takes this branch, since 0 equals 0.
            repository.deleteAllDevices(groupId, new ItemListener<Boolean>() {
                @Override
                public void onFailure(int code) {
                    view.execute();
                    ToastUtils.showFailResource(R.string.operate_err);
                    AppState.getInstance().setBusy(false);
                }

                @Override
                public void onResult(Boolean result) {
                    // No search check is needed here, because this branch only runs with
                    // searchActive false.
                    if (doneListener != null) {
                        doneListener.dismissDialog();
                    }
                    reloadDevices();

                    view.notifyDataChanged();
                    view.execute();
                    AppState.getInstance().setBusy(false);
                }
            });

        } else repository.deleteDevices(groupId, selectedItems, new ItemListener<Boolean>() {
            @Override
            public void onFailure(int code) {
                view.execute();
                ToastUtils.showFailResource(R.string.operate_err);
                AppState.getInstance().setBusy(false);
            }

            @Override
            public void onResult(Boolean result) {
                if (doneListener != null) {
                    doneListener.dismissDialog();
                }
                // Deleting from search results ends search mode and reopens the pending dialog.
                if (searchActive) {
                    searchActive = false;
                    view.showPendingDialog();
                }
                reloadDevices();

                view.notifyDataChanged();
                view.execute();
                AppState.getInstance().setBusy(false);
            }
        });
    }

    @Override
    public boolean isSearchActive() {
        return searchActive;
    }

    @Override
    public void reloadDevices() {
        // Rebuilds from AppState's groups and skips null entries. Any search view is discarded.
        searchActive = false;
        // Cleared in place so the adapter's reference stays valid; the empty view is hidden first
        // and shown again only if nothing was added.
        deviceList.clear();
        view.setEmptyVisible(false);
        for (ChannelGroup group : AppState.getInstance().getGroups()) {
            if (group != null) {
                GroupItem device = new GroupItem(group.getGroupId(), group.getName(), group.getStartIndex(), group.getCount());
                deviceList.add(device);
            }
        }
        if (deviceList.size() <= 0) {
            view.setEmptyVisible(true);
            view.setListVisible(false);
        } else {
            view.setListVisible(true);
        }
        // At most 16 groups can be added
        if (deviceList.size() >= 16) {
            // The limit matches findFreeId, which hands out ids 1 to 16 only.
            view.setAddEnabled(false);
        } else {
            view.setAddEnabled(true);
        }
        // Sorting after the size checks leaves the counts unchanged; Collections.sort uses
        // GroupItem's natural ordering for the row order.
        Collections.sort(deviceList);

        view.refreshAdapter();
    }

    @Override
    public void setListeners(Object action) {
        // Dispatches by runtime type; a later dialog of the same type replaces the earlier one,
        // and any other object is ignored.
        if (action instanceof EditGroupDialog) {
            actionListener = (EditGroupDialog) action;
        } else if (action instanceof ChannelListDialog) {
            refreshListener = (ChannelListDialog) action;
        } else if (action instanceof ConfirmDialog) {
            doneListener = (ConfirmDialog) action;
        }
    }

    @Override
    public boolean isNameAvailable(String masked, int maskedId, int discount) {
        ArrayList<ChannelGroup> members = AppState.getInstance().getGroups();
        for (ChannelGroup member : members) {
            // When the third argument is 1, the group whose id equals the second is skipped, so a
            // group being renamed can keep its own name. Example: with groups 1 "A" and 2 "B",
            // ("A", 1, 1) returns true, while ("A", 1, 0) and ("A", 2, 1) return false.
            if (discount != 1 || member.getGroupId() != maskedId) {
                if (member.getName().equals(masked)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setSearchActive(boolean active) {
        // Boxed into the Boolean field read by isSearchActive and the success callbacks.
        this.searchActive = Boolean.valueOf(active);
    }

    // Smallest unused group id from 1 to 16, or 0 when none is free
    @Override
    public int findFreeId() {
        ArrayList<ChannelGroup> aList = AppState.getInstance().getGroups();
        int sz = aList.size();
        // Each candidate i scans the whole list, and j reaching sz means no group has that id.
        // Example: ids {1, 2, 4} with sz 3: i=1 and i=2 stop early, then i=3 runs j to 3 and
        // returns 3. With 16 or more groups, sz < 16 fails for every i and 0 is returned.
        for (int i = 1; i <= 16; i++) {
            int j = 0;
            while (j < sz && i != aList.get(j).getGroupId()) {
                j++;
            }
            if (j == sz && sz < 16) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void syncSelectedDevices() {
        // Sends the picker rows with their checked flags for the selected group; unlike the other
        // writes, it neither checks nor sets the busy flag.
        repository.updateDeviceSelection(groupId, selectedDevice.getId(), selectableItems, new ItemListener<Boolean>() {
            @Override
            public void onFailure(int code) {
                view.execute();
                ToastUtils.showFailResource(R.string.operate_err);
            }

            @Override
            public void onResult(Boolean result) {
                if (refreshListener != null) {
                    refreshListener.dismissDialog();
                }
                if (searchActive) {
                    searchActive = false;
                    view.showPendingDialog();
                }
                reloadDevices();

                view.execute();
            }
        });
    }

    @Override
    public void saveCurrentGroup() {
        // createPendingDevice must run first; without a pending group the dialog is just closed.
        if (pendingDevice == null) {
            this.view.execute();
            return;
        }

        // Rebuilds the channel list from the checked picker rows and sets the count to how many
        // were added. This happens before the busy check, so a rejected call still leaves the
        // pending group updated.
        pendingDevice.getChannels().clear();
        int counter = 0;
        for (DeviceEntry item : selectableItems) {
            if (!item.isChecked()) {
            } else {
                pendingDevice.getChannels().add(AppState.getInstance().findChannelById(item.getChanId()));
                counter++;
            }
        }
        pendingDevice.setCount(counter);

        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            this.view.execute();
            return;
        }
        AppState.getInstance().setBusy(true);

        repository.updateDevice(groupId, pendingDevice, new ItemListener<Boolean>() {
            @Override
            public void onFailure(int code) {
                view.execute();
                ToastUtils.showFailResource(R.string.operate_err);
                AppState.getInstance().setBusy(false);
            }

            @Override
            public void onResult(Boolean result) {
                // Creating a group closes both the channel dialog and the edit dialog.
                if (refreshListener != null) {
                    refreshListener.dismissDialog();
                }
                if (actionListener != null) {
                    actionListener.dismissDialog();
                }
                if (searchActive) {
                    searchActive = false;
                    view.showPendingDialog();
                }
                reloadDevices();

                // Cleared after the reload, so the next save needs a fresh createPendingDevice.
                pendingDevice = null;

                view.execute();
                AppState.getInstance().setBusy(false);
            }
        });
    }
}
