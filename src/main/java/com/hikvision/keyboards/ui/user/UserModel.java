/*
 * Declares user data operations that report results through an ItemListener instead of return
 * values: assigning devices, deleting users, updating a role's channel and device permissions, and
 * verifying a user.
 */
package com.hikvision.keyboards.ui.user;

import app.model.UserRecord;
import app.wall.model.Device;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

public interface UserModel {
    void assignDevices(UserRecord state, List<Device> selectedDevices, ItemListener<Integer> listener);

    void deleteUsers(List<UserInfo> selectedUsers, ItemListener<Integer> listener);

    void updatePermissions(int role, List<Integer> channelIdList, List<Integer> deviceIdList, ItemListener<Boolean> listener);

    void verifyUser(UserRecord name, ItemListener<Boolean> listener);
}
