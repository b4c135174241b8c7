/*
 * Stores the links between a user, its channel groups and the channels in each group, keeping
 * AppState's storage, its in-memory group list and the operation log in step. Each repository
 * method does its work in AsyncRunner's runInBackground and reports through the ItemListener in
 * onFinished. Where a result is needed, it is kept in a field of the anonymous TaskCallback. The
 * public saveGroup, removeDeviceFromGroup and updateGroupDevices run on the calling thread and
 * return 0 or an error code. In every delete path, link rows are removed before group rows. A log
 * entry is written only when findUserById finds the user.
 */
package com.hikvision.keyboards.ui.device.group;

import app.model.UserRecord;
import app.model.UserGroupMap;
import app.model.UserGroupChanMap;
import app.wall.model.ChannelGroup;
import app.wall.model.InputChannel;
import app.util.AsyncRunner;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupService implements DeviceRepository {

    /**
     * Inserts one user-group row and creates no channel links. onFinished reports true only when
     * the insert returned true, and calls onFailure(-1) otherwise. The log is written only after a
     * successful insert.
     */
    @Override
    public void addDevice(final int deviceId, final ChannelGroup group, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // Set in runInBackground and read in onFinished. It stays false when the insert fails.
            boolean result = false;
            @Override
            public void runInBackground() {
                UserGroupMap priority = new UserGroupMap();
                priority.setUserId(deviceId);
                priority.setGroupId(group.getGroupId());
                priority.setName(group.getName());
                // The group's start index is stored in the turn-time field. saveGroup and
                // updateGroupDevices use the same mapping, so keep all three in step.
                priority.setTurnTime(group.getStartIndex());
                result = AppState.getInstance().getStorage().insertUserGroup(priority);
                if(result){
                    UserRecord state = AppState.getInstance().findUserById(deviceId);
                    if(state != null){
                        AppState.getInstance().getBusiness().writeLog(3,
                                82,
                                state.getName(),
                                OperationDescriber.describeOperation(8, "" + group.getGroupId()));
                    }
                }
            }

            @Override
            public void onFinished() {
                if(result){
                    listener.onResult(true);
                }else{
                    listener.onFailure(-1);
                }
            }
        });
    }

    /**
     * The log detail lists each id in brackets; for example, groupIds {2, 5} gives "[2][5]". The
     * listener gets true whatever storage did.
     */
    @Override
    public void deleteDevices(final int deviceId, final List<Integer> groupIds, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                StringBuilder groups = new StringBuilder();
                // For each id, channel links go first, then the group link, and then the group
                // list is reloaded for the current user. Empty groupIds changes nothing but still
                // logs an empty list and reports success.
                for(int groupId : groupIds){
                    AppState.getInstance().getStorage().deleteUserGroupChansByGroup(deviceId, groupId);
                    AppState.getInstance().getStorage().deleteUserGroup(deviceId, groupId);
                    // The clear and reload happen inside the loop, once per id. The reload fills
                    // the list for AppState's current user id rather than for deviceId.
                    AppState.getInstance().getGroups().clear();
                    AppState.getInstance().getStorage().loadGroupsWithChannels(AppState.getInstance().getUserId(),
                            AppState.getInstance().getGroups());
                    groups.append("[" + groupId + "]");
                }
                UserRecord state = AppState.getInstance().findUserById(deviceId);
                if(state != null){
                    AppState.getInstance().getBusiness().writeLog(3,
                            82,
                            state.getName(),
                            OperationDescriber.describeOperation(9, groups.toString()));
                }
            }

            @Override
            public void onFinished() {
                listener.onResult(true);
            }
        });
    }

    @Override
    public void updateDeviceSelection(final int deviceId, final int groupId,
                                    final List<DeviceEntry> devices, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                // Links are removed before the lookup, so a missing group still loses its links
                // and the listener still gets true.
                AppState.getInstance().getStorage().deleteUserGroupChansByGroup(deviceId, groupId);
                ChannelGroup target = AppState.getInstance().findGroupById(groupId);
                if(target == null){
                    return;
                }
                target.getChannels().clear();
                // Only checked entries are linked. For example, three devices with two checked
                // give two new link rows and two channels in the rebuilt in-memory list.
                for(DeviceEntry device : devices){
                    if(!device.isChecked()){
                        continue;
                    }

                    UserGroupChanMap addlink = new UserGroupChanMap();
                    addlink.setUserId(deviceId);
                    addlink.setGroupIndex(groupId);
                    addlink.setChanId(device.getChanId());
                    AppState.getInstance().getStorage().insertUserGroupChan(addlink);
                    InputChannel channel = AppState.getInstance().findChannelById(device.getChanId());
                    target.getChannels().add(channel);
                }
                // The count mirrors the rebuilt list's size, so it is 0 when nothing was checked.
                // The log uses operation 8, as addDevice does.
                target.setCount(target.getChannels().size());
                UserRecord state = AppState.getInstance().findUserById(deviceId);
                if(state != null){
                    AppState.getInstance().getBusiness().writeLog(3,
                            82,
                            state.getName(),
                            OperationDescriber.describeOperation(8, "" + groupId));
                }
            }

            @Override
            public void onFinished() {
                listener.onResult(true);
            }
        });
    }

    /**
     * Delegates to saveGroup. A result of 0 becomes onResult(true), and any other code is passed
     * to onFailure unchanged. The log entry is written whatever saveGroup returned.
     */
    @Override
    public void updateDevice(final int deviceId, final ChannelGroup group, final ItemListener<Boolean> listener){
        AsyncRunner.execute(new TaskCallback() {
            // Starts at -1 and is replaced by saveGroup's result in runInBackground.
            int result = -1;
            @Override
            public void runInBackground() {
                result = saveGroup(deviceId, group);
                UserRecord state = AppState.getInstance().findUserById(deviceId);
                if(state != null){
                    AppState.getInstance().getBusiness().writeLog(3,
                            82,
                            state.getName(),
                            OperationDescriber.describeOperation(7, "" + group.getGroupId()));
                }
            }

            @Override
            public void onFinished() {
                if(result == 0){
                    listener.onResult(true);
                }else{
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void deleteAllDevices(final int deviceId, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                StringBuilder groups = new StringBuilder();
                ArrayList<ChannelGroup> candidates = new ArrayList<>();
                // The ids to log are read from storage into a separate list before anything is
                // deleted, so the log names the groups that existed for deviceId.
                AppState.getInstance().getStorage().loadGroupsWithChannels(deviceId, candidates);
                for(ChannelGroup group : candidates){
                    groups.append("[" + group.getGroupId() + "]");
                }
                UserRecord state = AppState.getInstance().findUserById(deviceId);
                if(state != null){
                    AppState.getInstance().getBusiness().writeLog(3,
                            82,
                            state.getName(),
                            OperationDescriber.describeOperation(9, groups.toString()));
                }
                // Links are removed before the group itself, then the in-memory group list is
                // emptied.
                AppState.getInstance().getStorage().deleteUserGroupChans(deviceId);
                AppState.getInstance().getStorage().deleteUserGroups(deviceId);
                // AppState's group list is cleared even when deviceId is not the current user.
                AppState.getInstance().getGroups().clear();
            }

            @Override
            public void onFinished() {
                listener.onResult(true);
            }
        });
    }

    /**
     * Returns 0, or the code from ErrorHelper on any exception. Links are added before the
     * user-group update, so a failure partway keeps the links already written. The in-memory list
     * changes only when deviceId equals the current user id.
     */
    public int saveGroup(int deviceId, ChannelGroup group){
        try{
            // Each channel in the group gets one inserted link row, written before the user-group
            // row is updated.
            for(InputChannel chan : group.getChannels()){
                UserGroupChanMap link = new UserGroupChanMap();
                link.setChanId(chan.getChanId());
                link.setGroupIndex(group.getGroupId());
                link.setUserId(deviceId);
                AppState.getInstance().getStorage().insertUserGroupChan(link);
            }
            UserGroupMap priority = new UserGroupMap();
            priority.setUserId(deviceId);
            priority.setGroupId(group.getGroupId());
            priority.setName(group.getName());
            priority.setTurnTime(group.getStartIndex());
            AppState.getInstance().getStorage().updateUserGroup(priority);
            // Removing the old entry before adding keeps one entry per group id. The list is then
            // re-sorted by ChannelGroup's natural order.
            if(AppState.getInstance().getUserId() == deviceId){
                ChannelGroup existing = AppState.getInstance().findGroupById(group.getGroupId());
                if(existing != null){
                    AppState.getInstance().getGroups().remove(existing);
                }
                AppState.getInstance().getGroups().add(group);
                Collections.sort(AppState.getInstance().getGroups());
            }
            return 0;
        }catch (Exception e){
            return ErrorHelper.getErrCode(e);
        }

    }
    /**
     * Same return value and side effects as saveGroup.
     */
    public int saveGroupDelegate(int deviceId, ChannelGroup group){
        return saveGroup(deviceId, group);
    }
    /**
     * Always returns 0. A missing group only skips the list removal.
     */
    public int removeDeviceFromGroup(int deviceId, int groupId){
        AppState.getInstance().getStorage().deleteUserGroupChansByGroup(deviceId, groupId);
        AppState.getInstance().getStorage().deleteUserGroup(deviceId, groupId);
        // The in-memory removal happens whatever deviceId is, unlike saveGroup, which checks it
        // against the current user.
        ChannelGroup group = AppState.getInstance().findGroupById(groupId);
        if(group != null){
            AppState.getInstance().getGroups().remove(group);
        }
        return 0;
    }
    /**
     * Returns -1 for a null group or when its row can be neither updated nor inserted. Otherwise it
     * replaces the group's links with the given channel ids. For example, devices {4, 7} gives two links and count 2. The
     * in-memory group is updated only if it exists.
     */
    public int updateGroupDevices(int deviceId, ChannelGroup group, int[] devices){
        if(group == null){
            return -1;
        }
        UserGroupMap priority = new UserGroupMap();
        priority.setUserId(deviceId);
        priority.setGroupId(group.getGroupId());
        priority.setName(group.getName());
        priority.setTurnTime(group.getStartIndex());
        // updateUserGroup is tried first, and insertUserGroup runs only when the update returns
        // false.
        boolean result = AppState.getInstance().getStorage().updateUserGroup(priority)
                || AppState.getInstance().getStorage().insertUserGroup(priority);
        if(!result){
            return -1;
        }
        int groupId = group.getGroupId();
        // Old links are removed before new ones are inserted. target is the group object held in
        // AppState, which can be a different object from group.
        AppState.getInstance().getStorage().deleteUserGroupChansByGroup(deviceId, groupId);
        ChannelGroup target = AppState.getInstance().findGroupById(groupId);
        if(target != null){
            target.getChannels().clear();
        }
        // Every id in devices gets a link row even when target is absent. An empty array leaves no
        // links and, if target exists, a count of 0.
        for(int i = 0; i < devices.length; i++){
            UserGroupChanMap link = new UserGroupChanMap();
            link.setUserId(deviceId);
            link.setGroupIndex(groupId);
            link.setChanId(devices[i]);
            AppState.getInstance().getStorage().insertUserGroupChan(link);
            if(target != null){
                InputChannel channel = AppState.getInstance().findChannelById(devices[i]);
                target.getChannels().add(channel);
            }
        }
        if(target != null){
            target.setCount(target.getChannels().size());
            // Name and start index are copied from group, so the in-memory entry matches the row
            // just written.
            target.setName(group.getName());
            target.setStartIndex(group.getStartIndex());
        }
        return 0;
    }
}
