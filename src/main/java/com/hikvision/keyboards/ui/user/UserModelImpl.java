/*
 * Manages user accounts and their access to devices and channels, working through the storage,
 * business and lookup objects reached from AppState.getInstance(). The asynchronous methods run
 * their work in runInBackground through AsyncRunner and report in onFinished, where success goes
 * to onResult and a nonzero code goes to onFailure. Granting a device writes a user-device row
 * plus one link row per input and output channel through saveUserRelations. Revoking removes those
 * links, detaches the user's wall outputs from the device's output channels, then drops the
 * user-device row. syncUserDevices and saveUserSync do comparable work on the calling thread, and
 * the offline unbind path resolves devices and channels from storage instead of the AppState
 * lookups.
 */
package com.hikvision.keyboards.ui.user;

import android.util.Log;

import app.crypto.Sha256Hasher;
import app.model.win.WallOutput;
import app.model.UserOutputChanMap;
import app.model.UserDeviceMap;
import app.model.UserInputChanMap;
import app.model.UserRecord;
import app.util.AsyncRunner;
import app.util.TaskCallback;
import app.wall.model.OutputChannel;
import app.wall.model.ChannelGroup;
import app.wall.model.Device;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Declares no fields of its own, so every method reads and writes shared state only through
 * AppState.getInstance().
 */
public class UserModelImpl implements UserModel {

    /**
     * Creates the user first and then grants each device in the list. The salt from getSalt64 is
     * set on u before insertUser is called. The callback gets onResult(0) on success. onFailure
     * gets -1 when insertUser returns 0 or less, or the code ErrorHelper.getErrCode derives from
     * any exception thrown along the way.
     */
    @Override
    public void assignDevices(final UserRecord u, final List<Device> devices, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {

            // Written only inside runInBackground and read in onFinished, where 0 means success.
            int result = -1;
            @Override
            public void runInBackground() {
                try {
                    String salt = AppState.getInstance().getBusiness().getSalt64();
                    u.setSalt(salt);

                    int userId = AppState.getInstance().getStorage().insertUser(u);
                    // A returned id of 0 or below, for example 0, stops the task before the cache,
                    // the log or any relation is touched, and onFinished then calls onFailure(-1).
                    if (userId <= 0) {
                        result = -1;
                        return;
                    }

                    // The new id is stored in the id field. Later lookups, such as
                    // saveUserSync, match cached users on this field.
                    u.setId(userId);
                    // The cached list receives the same u that now holds the new id. An exception
                    // in the relation loop below still leaves this entry and the stored row in
                    // place while the callback reports failure.
                    AppState.getInstance().getUsers().add(u);

                    UserRecord mainUser = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
                    if (mainUser != null) {
                        // The log is written only when the user found through getUserId exists. Code
                        // 10 describes an add, and verifyUser uses 11.
                        AppState.getInstance().getBusiness().writeLog(3, 0x52, mainUser.getName(),
                                OperationDescriber.describeOperation(10, u.getName()));
                    }

                    // Each device gets its rows written under the new userId. An empty list grants
                    // nothing and still ends in success.
                    if (devices.size() > 0) {
                        for (Device device : devices) {
                            saveUserRelations(device, userId);
                        }
                    }

                    result = 0;
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // On success the value passed to onResult is always 0.
                if (result == 0) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * Writes one UserDeviceMap row, then one link row per input channel and one per output channel
     * of the device, all tagged with userId. Input links store getChanId while output links store
     * getId, and the unbind methods resolve the stored values the same way. Return values of the
     * inserts are not checked, so a failed insert only surfaces if it throws.
     */
    private void saveUserRelations(final Device device, final int userId) {
        UserDeviceMap frameGroup = new UserDeviceMap();
        frameGroup.setUserId(userId);
        frameGroup.setDeviceId(device.getId());
        AppState.getInstance().getStorage().insertUserDevice(frameGroup);

        // Input-channel links are written only when getInputChanCount is positive, and output-channel
        // links only when getOutputChanCount is positive. unbindDevice checks the same two conditions.
        if (device.getInputChanCount() > 0) {
            ArrayList<InputChannel> inputChannels = device.getInputChannels();
            for (InputChannel channel : inputChannels) {
                UserInputChanMap decoder = new UserInputChanMap();
                decoder.setUserId(userId);
                decoder.setChanId(channel.getChanId());
                AppState.getInstance().getStorage().insertUserInputChan(decoder);
            }
        }

        if (device.getOutputChanCount() > 0) {
            ArrayList<OutputChannel> outputChannels = device.getOutputChannels();
            for (OutputChannel channel : outputChannels) {
                UserOutputChanMap screen = new UserOutputChanMap();
                screen.setUserId(userId);
                screen.setChanId(channel.getId());
                AppState.getInstance().getStorage().insertUserOutputChan(screen);
            }
        }
    }

    /**
     * Revokes every device in unbindList, then grants every device in bindList that findDeviceById
     * finds. Because unbinding runs first, an id present in both lists, for example 5 in each,
     * ends with its links deleted and then written again. Ids missing from the cache are skipped
     * silently in both passes. An exception stops the remaining ids but leaves earlier ones
     * changed, and onFailure gets the ErrorHelper code.
     */
    @Override
    public void updatePermissions(final int userId, final List<Integer> unbindList, final List<Integer> bindList, final ItemListener<Boolean> callback) {
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;
            @Override
            public void runInBackground() {
                try {
                    if (unbindList.size() > 0) {
                        for (Integer devId : unbindList) {
                            unbindDevice(devId, userId);
                            Log.v("userModel", " unJoinUserDevice devId ===" + devId);
                        }
                    }

                    if (bindList.size() > 0) {
                        for (Integer devId : bindList) {
                            Device device = AppState.getInstance().findDeviceById(devId);
                            if (device != null) {
                                saveUserRelations(device, userId);
                                Log.v("userModel", " joinUserDevice devId ===" + devId);
                            }
                        }
                    }

                    result = 0;
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    callback.onResult(true);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * Reverses saveUserRelations for one device, using the AppState lookups to resolve the device
     * and its channels. A device missing from the cache returns at once, so even its UserDeviceMap
     * row is left. Otherwise input-side rows are cleared only if the device reports input
     * channels, and output-side rows only if it reports output channels.
     */
    private void unbindDevice(final int devId, final int userId) {
        Device device = AppState.getInstance().findDeviceById(devId);
        if (device == null) {
            return;
        }

        if (device.getInputChanCount() > 0) {
            ArrayList<ChannelGroup> groups = new ArrayList<>();
            // Group-channel links are removed before the user's input-channel links. A channel is
            // matched by its deviceId, and its link is deleted by its chanId.
            AppState.getInstance().getStorage().loadGroupsWithChannels(userId, groups);

            Iterator<ChannelGroup> groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                ArrayList<InputChannel> channels = groupIterator.next().getChannels();
                for (InputChannel channel : channels) {
                    if (channel.getDeviceId() == devId) {
                        AppState.getInstance().getStorage().deleteUserGroupChan(userId, channel.getChanId());
                    }
                }
            }

            ArrayList<UserInputChanMap> decoders = new ArrayList<>();
            AppState.getInstance().getStorage().loadUserInputChans(userId, decoders);

            for (UserInputChanMap decoder : decoders) {
                // The chanId value holds the id written by saveUserRelations. Rows whose channel
                // is not in the cache are skipped and stay in storage.
                InputChannel channel = AppState.getInstance().findChannelById(decoder.getChanId());
                if (channel == null || channel.getDeviceId() != devId) {
                    continue;
                }

                AppState.getInstance().getStorage().deleteUserInputChan(userId, channel.getChanId());
            }
        }

        if (device.getOutputChanCount() > 0) {
            ArrayList<WallOutput> windows = new ArrayList<>();
            // Only the wall outputs stored under userId with the constant 1 are examined, which is
            // the same pair that deleteUsers clears.
            AppState.getInstance().getStorage().loadWallOutputs(userId, 1, windows);

            Iterator<WallOutput> iterator = windows.iterator();
            while (iterator.hasNext()) {
                WallOutput window = iterator.next();
                int screenId = window.getOutputId();
                if (screenId < 1) {
                    continue;
                }

                OutputChannel channel = AppState.getInstance().findOutputChannelById(screenId);
                // An output channel counts as belonging to the device when its deviceId equals devId.
                // The stored user link is then removed by the channel's id, not by devId.
                if (channel == null || channel.getDeviceId() != devId) {
                    continue;
                }

                // Setting the output id to 0 detaches the window from the entry but keeps the window row.
                // The check above skips windows whose output id is below 1, so already detached windows
                // are not looked up again.
                window.setOutputId(0);
                // For example, a window with output id 7 whose channel has a deviceId equal to
                // devId is saved with output id 0.
                AppState.getInstance().getStorage().updateWallOutput(window);
            }

            ArrayList<UserOutputChanMap> screens = new ArrayList<>();
            AppState.getInstance().getStorage().loadUserOutputChans(userId, screens);

            Iterator<UserOutputChanMap> screenIterator = screens.iterator();
            while (screenIterator.hasNext()) {
                UserOutputChanMap screen = screenIterator.next();
                // The chanId value holds the channel's id written by saveUserRelations.
                OutputChannel channel = AppState.getInstance().findOutputChannelById(screen.getChanId());
                if (channel == null || channel.getDeviceId() != devId) {
                    continue;
                }

                AppState.getInstance().getStorage().deleteUserOutputChan(userId, channel.getId());
            }
        }

        // Runs even when both channel counts are 0, so a device with no channels still loses its
        // user-device row.
        AppState.getInstance().getStorage().deleteUserDevice(userId, devId);
    }

    /**
     * Deletes every user whose isSelected is true. It removes the wall, wall outputs, device,
     * input-channel, group, output-channel and group-channel rows before the user row itself.
     * Unselected entries and an empty list leave storage untouched and still report onResult(0).
     * An exception ends the loop, so users earlier in the list stay deleted while onFailure
     * receives the error code. The list from getUsers is not changed here.
     */
    @Override
    public void deleteUsers(final List<UserInfo> users, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;
            @Override
            public void runInBackground() {
                try {
                    for (UserInfo user : users) {
                        if (!user.isSelected()) {
                            continue;
                        }

                        // The constant 1 matches the one the unbind paths pass to loadWallOutputs.
                        AppState.getInstance().getStorage().deleteWall(user.getId(), 1);
                        AppState.getInstance().getStorage().deleteWallOutputs(user.getId(), 1);
                        AppState.getInstance().getStorage().deleteUserDevices(user.getId());
                        AppState.getInstance().getStorage().deleteUserInputChans(user.getId());
                        AppState.getInstance().getStorage().deleteUserGroups(user.getId());
                        AppState.getInstance().getStorage().deleteUserOutputChans(user.getId());
                        AppState.getInstance().getStorage().deleteUserGroupChans(user.getId());
                        AppState.getInstance().getStorage().deleteUser(user.getId());
                    }

                    result = 0;
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    callback.onResult(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * Saves u through updateUser and reports onResult(true) only when that call returns true. A
     * null u or a false update both end in onFailure(-1), with no ErrorHelper code. After a
     * successful update the change is logged with code 11 under the user found through getUserId.
     * Unlike saveUserSync, the cached user list is not refreshed.
     */
    @Override
    public void verifyUser(final UserRecord u, final ItemListener<Boolean> callback) {
        AsyncRunner.execute(new TaskCallback() {

            // Stays false unless updateUser returns true.
            boolean verified;
            @Override
            public void runInBackground() {
                if (u == null) {
                    verified = false;
                    return;
                }

                verified = AppState.getInstance().getStorage().updateUser(u);
                if (verified) {
                    if (verified && u.getId() == 1) {
                        // The hash input is the name, password hash and password joined with no
                        // separator. The app password is replaced only for the user whose id is 1.
                        String pwdHash = Sha256Hasher.getInstance().hashString(u.getName() + u.getPasswordHash() + u.getPassword());
                        AppState.getInstance().getBusiness().setAppPwd(pwdHash, u.getPasswordHash());
                    }

                    UserRecord mainUser = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
                    if (mainUser != null) {
                        AppState.getInstance().getBusiness().writeLog(3, 0x52, mainUser.getName(),
                                OperationDescriber.describeOperation(11, u.getName()));
                    }
                }
            }

            @Override
            public void onFinished() {
                if (verified) {
                    callback.onResult(true);
                } else {
                    callback.onFailure(-1);
                }
            }
        });
    }

    /**
     * Runs the same unbind-then-bind sequence as updatePermissions, but on the calling thread and
     * with devices read through the storage getDevice instead of the AppState lookup. It returns 0
     * whenever it completes. Exceptions are not caught here and reach the caller, and ids that
     * storage cannot resolve are skipped.
     */
    public int syncUserDevices(final int userId, final List<Integer> unbindList, final List<Integer> bindList) {
        if (unbindList.size() > 0) {
            for (Integer devId : unbindList) {
                unbindDeviceOffline(devId, userId);
                Log.v("userModel", " unJoinUserDevice devId ===" + devId);
            }
        }

        if (bindList.size() > 0) {
            for (Integer devId : bindList) {
                Device device = AppState.getInstance().getStorage().getDevice(devId);
                if (device != null) {
                    saveUserRelations(device, userId);
                    Log.v("userModel", " joinUserDevice devId ===" + devId);
                }
            }
        }

        return 0;
    }

    /**
     * Takes the same steps in the same order as unbindDevice. The device, input channels and
     * output channels are resolved through the storage getters getDevice, getChannel and
     * getOutputChannel rather than the AppState lookups, so a device absent from the cache can
     * still be unbound if storage returns it.
     */
    private void unbindDeviceOffline(final int devId, final int userId) {
        Device device = AppState.getInstance().getStorage().getDevice(devId);
        if (device == null) {
            return;
        }

        if (device.getInputChanCount() > 0) {
            ArrayList<ChannelGroup> groups = new ArrayList<>();
            AppState.getInstance().getStorage().loadGroupsWithChannels(userId, groups);

            Iterator<ChannelGroup> groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                ArrayList<InputChannel> channels = groupIterator.next().getChannels();
                for (InputChannel channel : channels) {
                    if (channel.getDeviceId() == devId) {
                        AppState.getInstance().getStorage().deleteUserGroupChan(userId, channel.getChanId());
                    }
                }
            }

            ArrayList<UserInputChanMap> decoders = new ArrayList<>();
            AppState.getInstance().getStorage().loadUserInputChans(userId, decoders);

            for (UserInputChanMap decoder : decoders) {
                // A link whose chanId getChannel cannot resolve, or whose channel sits on another
                // device, is skipped and its row remains.
                InputChannel channel = AppState.getInstance().getStorage().getChannel(decoder.getChanId());
                if (channel == null || channel.getDeviceId() != devId) {
                    continue;
                }

                AppState.getInstance().getStorage().deleteUserInputChan(userId, channel.getChanId());
            }
        }

        if (device.getOutputChanCount() > 0) {
            ArrayList<WallOutput> windows = new ArrayList<>();
            AppState.getInstance().getStorage().loadWallOutputs(userId, 1, windows);

            Iterator<WallOutput> iterator = windows.iterator();
            while (iterator.hasNext()) {
                WallOutput window = iterator.next();
                int screenId = window.getOutputId();
                if (screenId < 1) {
                    continue;
                }

                OutputChannel channel = AppState.getInstance().getStorage().getOutputChannel(screenId);
                if (channel == null || channel.getDeviceId() != devId) {
                    continue;
                }

                // The detached window keeps its row, and only its output id changes to 0.
                window.setOutputId(0);
                AppState.getInstance().getStorage().updateWallOutput(window);
            }

            ArrayList<UserOutputChanMap> screens = new ArrayList<>();
            AppState.getInstance().getStorage().loadUserOutputChans(userId, screens);

            Iterator<UserOutputChanMap> screenIterator = screens.iterator();
            while (screenIterator.hasNext()) {
                UserOutputChanMap screen = screenIterator.next();
                OutputChannel channel = AppState.getInstance().getStorage().getOutputChannel(screen.getChanId());
                if (channel == null || channel.getDeviceId() != devId) {
                    continue;
                }

                AppState.getInstance().getStorage().deleteUserOutputChan(userId, channel.getId());
            }
        }

        AppState.getInstance().getStorage().deleteUserDevice(userId, devId);
    }

    /**
     * Stores u synchronously and returns -1 only for a null u. A false result from updateUser
     * still returns 0, with no hash, no app password and no cache change. When the update
     * succeeds, the hash is computed once and used both for setAppPwd, for user id 1 only, and for
     * the cached entry.
     */
    public int saveUserSync(UserRecord u) {
        if (u == null) {
            return -1;
        }

        boolean stored = AppState.getInstance().getStorage().updateUser(u);
        if (stored) {
            // The hash is built from the current password hash of u before the cached entry is
            // overwritten. If the cached entry is u itself, as when assignDevices added it, the
            // password hash of u becomes this hash.
            String pwdHash = Sha256Hasher.getInstance().hashString(u.getName() + u.getPasswordHash() + u.getPassword());

            if (stored && u.getId() == 1) {
                AppState.getInstance().getBusiness().setAppPwd(pwdHash, u.getPasswordHash());
            }

            // Refresh the cached copy of this user
            Iterator<UserRecord> iterator = AppState.getInstance().getUsers().iterator();
            while (iterator.hasNext()) {
                UserRecord existing = iterator.next();
                if (existing.getId() == u.getId()) {
                    // The cached user with the same id gets the SHA-256 hash as its password hash,
                    // not the raw value that was just stored. Only the first match is updated.
                    existing.setPasswordHash(pwdHash);
                    break;
                }
            }
        }

        return 0;
    }
}
