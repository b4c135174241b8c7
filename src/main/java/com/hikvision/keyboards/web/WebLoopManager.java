/*
 * Manages loops (channel groups) and input channels for web requests, copying data between JNI web
 * structures and storage. The mode argument selects whose groups and channels are read. It is also
 * used to fetch the user record whose name is logged. Adding and modifying a loop check that the
 * name is unique (status 210), build a ChannelGroup and hand it to
 * GroupService.updateGroupDevices. Adding also picks an id from 1 to 16 with nextFreeLoopId. List
 * calls fill caller-supplied arrays and return counts. Channel edits reject id collisions (status
 * 201), go through ChannelExcelHandler, are mirrored into AppState for admins, and are logged.
 */
package com.hikvision.keyboards.web;

import android.hikvision.padsdk.JNIWebInputChan;
import android.hikvision.padsdk.JNIWebLoopInfo;

import app.model.UserRecord;
import app.model.UserGroupMap;
import app.wall.model.ChannelGroup;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import app.util.CallerLog;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.device.channel.ChannelExcelHandler;
import com.hikvision.keyboards.ui.device.group.GroupService;

import java.util.ArrayList;
import java.util.Collections;

public class WebLoopManager {

    private static WebLoopManager sInstance = null;

    /**
     * Lazily creates the shared instance; later calls return the same object.
     */
    public static WebLoopManager getInstance() {
        if (sInstance == null)
            sInstance = new WebLoopManager();
        return sInstance;
    }

    /**
     * Returns -1 for null input or when no loop id is free, and 210 for a duplicate name.
     * Otherwise it returns the GroupService.updateGroupDevices result and writes a log with code
     * 103 and the new id.
     */
    public int addLoop(int mode, JNIWebLoopInfo loopInfo) {
        if (loopInfo == null) return -1;
        ArrayList<UserGroupMap> assignmentItems = new ArrayList<>();
        AppState.getInstance().getStorage().loadUserGroups(mode, assignmentItems);
        // Sorting puts entries in their natural order, which nextFreeLoopId expects to be
        // ascending group ids.
        Collections.sort(assignmentItems);
        // The name is cut to 32 characters before the duplicate check. Two names that differ only
        // after character 32 therefore collide.
        if (loopInfo.loopName.length() > 32) {
            loopInfo.loopName = loopInfo.loopName.substring(0, 32);
        } 
        for (UserGroupMap item : assignmentItems) {
            if (item.getName().equals(loopInfo.loopName)) {
                CallerLog.logInfoCaller("***** add group name exist!!");
                return 210;
            } 
        } 
        int groupID = nextFreeLoopId(assignmentItems);
        CallerLog.logInfo("***** add group groupID = " + groupID);
        if (groupID < 1) {
            return -1;
        } 
        CallerLog.logInfoCaller("*********** loopInfo.loopName =" + loopInfo.loopName);
        ChannelGroup group = new ChannelGroup(groupID, loopInfo.loopName, loopInfo.loopTime, loopInfo.channelNo.length);
        ArrayList<InputChannel> channels = new ArrayList<>();
        // Channels are fetched from storage in the order of channelNo and attached to the group.
        // Their count was already passed to the constructor.
        for (int i = 0, count = loopInfo.channelNo.length; i < count; i++) {
            channels.add(AppState.getInstance().getStorage().getChannel(loopInfo.channelNo[i]));
        } 
        group.setChannels(channels);
        int result = (new GroupService()).updateGroupDevices(mode, group, loopInfo.channelNo);
        UserRecord config = AppState.getInstance().getStorage().getUser(mode);
        // The user's name, or an empty string if no record exists, is the value logged in the ip
        // slot.
        String ip = (config == null) ? "" : config.getName();
        AppState.getInstance().getBusiness().writeLog(3, 119, ip, OperationDescriber.describeOperation(103, groupID + ""));
        return result;
    } 

    /**
     * Removes the loop by loopId through GroupService without checking that it exists, logs code
     * 105, and returns the GroupService result.
     */
    public int deleteLoop(int mode, JNIWebLoopInfo loopInfo) {
        int result = (new GroupService()).removeDeviceFromGroup(mode, loopInfo.loopId);
        String ip = "";
        UserRecord config = AppState.getInstance().getStorage().getUser(mode);
        if (config != null)
            ip = config.getName();
        AppState.getInstance().getBusiness().writeLog(3, 119, ip, OperationDescriber.describeOperation(105, loopInfo.loopId + ""));
        return result;
    } 

    /**
     * loopTime is filled from getStartIndex. Each webLoops element must already hold a channelNo
     * array with room for channelNum ids. Returns the number of groups copied.
     */
    public int getLoops(int mode, JNIWebLoopInfo[] webLoops) {
        ArrayList<ChannelGroup> groups = new ArrayList<>();
        AppState.getInstance().getStorage().loadGroupsWithChannels(mode, groups);
        int number = groups.size();
        for (int i = 0; i < number; i++) {
            ChannelGroup group = groups.get(i);
            webLoops[i].loopId = group.getGroupId();
            webLoops[i].loopName = group.getName();
            webLoops[i].loopTime = group.getStartIndex();
            webLoops[i].channelNum = group.getCount();
            ArrayList<InputChannel> channels = group.getChannels();
            for (int j = 0; j < webLoops[i].channelNum; j++) {
                webLoops[i].channelNo[j] = channels.get(j).getChanId();
            } 
        } 
        return number;
    } 

    /**
     * Each channel's device is looked up in storage. When none is found, deviceVersion, ip and
     * port are left as they were. Both factory and transProtocol take getProtocol. Returns the
     * channel count.
     */
    public int getChannels(int mode, JNIWebInputChan[] webInputChans) {
        ArrayList<InputChannel> channelList = new ArrayList<>();
        AppState.getInstance().getStorage().loadInputChannels(channelList, mode);
        int size = channelList.size();
        for (int i = 0; i < size; i++) {
            InputChannel channel = channelList.get(i);
            Device device = AppState.getInstance().getStorage().getDevice(channel.getDeviceId());
            channel.setDevice(device);
            webInputChans[i].chanName = channel.getName();
            webInputChans[i].channelNo = channel.getChanNo();
            if (channel.getDevice() != null)
                webInputChans[i].deviceVersion = channel.getDevice().getDeviceType();
            webInputChans[i].factory = channel.getProtocol();
            webInputChans[i].idx = channel.getChanId();
            if (channel.getDevice() != null) {
                webInputChans[i].ip = channel.getDevice().getAddress();
                webInputChans[i].port = channel.getDevice().getPort();
            }
            webInputChans[i].streamType = channel.getStreamType();
            webInputChans[i].transProtocol = channel.getProtocol();
            webInputChans[i].chanType = channel.getChanType();
        } 
        return size;
    } 

    // Lowest loop ID from 1 to 16 not yet used by the sorted entries, or -1 if all are taken.
    public int nextFreeLoopId(ArrayList<UserGroupMap> entries) {
        ArrayList<Integer> loopIds = new ArrayList<>();
        for (UserGroupMap entry : entries)
            loopIds.add(Integer.valueOf(entry.getGroupId()));
        // With ids [1,2,4], ids 1 and 2 match and 3 differs from 4, so 3 is returned. With [1,2],
        // id 3 exceeds the length 2, so 3 is returned. With all of 1 to 16 present, the loop ends
        // and -1 is returned.
        int id = 1;
        for (int length = loopIds.size(); id <= 16; id++) {
            if (length < id)
                return id;
            if (id != loopIds.get(id - 1)
                    .intValue())
                return id;
        }
        return -1;
    }

    /**
     * Returns -1 if mode has no group with loopId. The name is checked for duplicates only when it
     * changed, skipping the group itself, and is not truncated here. The result comes from
     * GroupService, and a log with code 104 is written.
     */
    public int modifyLoop(int mode, JNIWebLoopInfo loopInfo) {
        UserGroupMap entry;
        int groupID = loopInfo.loopId;
        entry = AppState.getInstance().getStorage().getUserGroup(mode, groupID);
        if (entry == null)
            return -1;
        CallerLog.logInfo("****** aa loopInfo.loopName = " + loopInfo.loopName);
        CallerLog.logInfo("****** aa loopInfo.loopName.len = " + loopInfo.loopName.length());
        if (!entry.getName().equals(loopInfo.loopName)) {
            ArrayList<UserGroupMap> assignmentItems = new ArrayList<>();
            AppState.getInstance().getStorage().loadUserGroups(mode, assignmentItems);
            for (UserGroupMap loopItem : assignmentItems) {
                if (loopItem.getName().equals(loopInfo.loopName) &&
                        loopItem.getGroupId() != groupID) {
                    CallerLog.logInfoCaller("***** modify group name exist!!");
                    return 210;
                }
            }
        }
        // The group is sized by channelNum, not by channelNo.length. No channel objects are
        // attached, so only the channelNo array reaches GroupService.
        ChannelGroup group = new ChannelGroup(entry.getGroupId(), loopInfo.loopName, loopInfo.loopTime, loopInfo.channelNum);
        int result = (new GroupService()).updateGroupDevices(mode, group, loopInfo.channelNo);
        UserRecord config = AppState.getInstance().getStorage().getUser(mode);
        String ip = (config == null) ? "" : config.getName();
        AppState.getInstance().getBusiness().writeLog(3, 119, ip, OperationDescriber.describeOperation(104, groupID + ""));
        return result;
    } 

    /**
     * Returns 201 when idx differs from oldIdx and another input channel (loaded with argument 1)
     * already uses idx. Returns -1 when oldIdx is not in storage. A non-zero edit result is mapped
     * by ErrorHelper with flag false, and 0 is returned otherwise.
     */
    public int modifyChannel(int mode, JNIWebInputChan chanInfo) {
        int id = chanInfo.idx;
        if (id != chanInfo.oldIdx) {
            ArrayList<InputChannel> channelList = new ArrayList<>();
            AppState.getInstance().getStorage().loadInputChannels(channelList, 1);
            for (InputChannel channel : channelList) {
                if (channel.getChanId() == id)
                    return 201;
            }
        }
        InputChannel channel = AppState.getInstance().getStorage().getChannel(chanInfo.oldIdx);
        if (channel == null)
            return -1;
        Device device = AppState.getInstance().getStorage().getDevice(channel.getDeviceId());
        // The edit runs only when the channel's device exists. Without a device, the channel is
        // left unchanged but still logged.
        if (device != null) {
            channel.setDevice(device);
            CallerLog.logInfo("****** chanInfo.getChanName() = " + channel.getName());
            ChannelExcelHandler channelExcelHandler = new ChannelExcelHandler();
            int result = channelExcelHandler.editChannel(channel, chanInfo.chanName, chanInfo.idx, chanInfo.transProtocol, chanInfo.streamType);
            if (result != 0)
                return ErrorHelper.getResultCode(result, false);
        }
        if (AppState.getInstance().isAdmin()) {
            // In-memory channels are matched by the new idx and take the edited name, protocol and
            // stream type.
            for (InputChannel appChannel : AppState.getInstance().getChannels()) {
                if (appChannel.getChanId() == id) {
                    appChannel.setChanId(id);
                    appChannel.setName(channel.getName());
                    appChannel.setProtocol(channel.getProtocol());
                    appChannel.setStreamType(channel.getStreamType());
                }
            }
        }
        StringBuilder key = new StringBuilder();
        // Channel numbers above 256 are logged in hexadecimal.
        String channelIndex = (channel.getChanNo() > 256) ?
                ("0x" + Integer.toHexString(channel.getChanNo()).toUpperCase()) : (channel.getChanNo() + "");
        String address = (channel.getDevice() != null && channel.getDevice().getAddress() != null) ?
                channel.getDevice().getAddress() : "";
        // For example, channel number 257 on a device gives "[address]CHAN[0x101]", while 256
        // gives "CHAN[256]". The address is empty when there is no device or address.
        key.append("[").append(address).append("]").append("CHAN[").append(channelIndex).append("]");
        AppState.getInstance().getBusiness().writeLog(3, 119, "admin", OperationDescriber.describeOperation(107, key.toString()));
        return 0;
    } 
}
