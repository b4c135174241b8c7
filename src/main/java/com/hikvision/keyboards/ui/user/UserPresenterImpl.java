package com.hikvision.keyboards.ui.user;

import android.text.TextUtils;
import android.util.Log;

import app.crypto.Sha256Hasher;
import app.wall.model.Device;
import app.model.UserRecord;
import app.ui.dialog.AddUserDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.DeviceListDialog;
import app.ui.dialog.LogoutDialog;
import app.ui.dialog.ModifyPasswordDialog;
import app.ui.dialog.UserInfoDialog;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.BaseLayer;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main presenter implementation for user management module.
 * Handles user CRUD operations, device authorization, and search functionality.
 */
public class UserPresenterImpl extends BaseLayer implements UserPresenter {
    private UserView view;
    private UserModel model;
    private List<UserInfo> groups;
    private List<UserItem> userItems;
    private ArrayList<Integer> joinedDevIds;
    private AddUserDialog changeListener = null;
    private DeviceListDialog joinListener = null;
    private int role;
    private ConfirmDialog deleteListener = null;
    private ModifyPasswordDialog refreshListener = null;
    private UserInfoDialog passwordListener = null;
    private UserInfo currentGroup;
    private UserRecord currentUser;
    /**
     * Must not be null, because the callbacks unbox it in plain if statements.
     */
    private Boolean searching = false;
    ArrayList<Device> userBuffer = new ArrayList<>();

    /**
     * Adds the pending user together with the selected devices.
     * Does nothing but warn when the device is busy; handles success/failure callbacks.
     */
    @Override
    public void clearSelection() {
        // Same busy lock as the permission save; the failure callback releases it, and on success
        // it is released only after the list refresh.
        if (!AppState.getInstance().isBusy()) {
            AppState.getInstance().setBusy(true);
            List<Device> selectedItems = new ArrayList<Device>();
            for (UserItem item : userItems) {
                if (!item.isSelected()) continue;
                // Devices are matched by id, which is the id stored in each UserItem.
                Device deviceItem = AppState.getInstance().findDeviceById(item.getSortKey());
                selectedItems.add(deviceItem);
            }
            model.assignDevices(currentUser, selectedItems, new ItemListener<Integer>() {
                @Override
                public void onFailure(int errorCode) {
                    view.execute();
                    ToastUtils.showFailResource(R.string.add_user_err);
                    AppState.getInstance().setBusy(false);
                }

                @Override
                public void onResult(Integer result) {
                    // A newly added user is flagged so that a password change notice is shown for
                    // its name.
                    PrefsUtils.putBoolean("need_change_pwd_notice_" + currentUser.getName(), true);
                    if (joinListener != null) {
                        joinListener.dismiss();
                    }
                    if (changeListener != null) {
                        changeListener.dismissDialog();
                    }
                    if (searching) {
                        searching = false;
                        view.clearSearchText();
                    }
                    refreshUsers();
                    view.execute();
                    AppState.getInstance().setBusy(false);
                }
            });
            return;
        }
        ToastUtils.showWarnResource(R.string.device_busy);
        view.execute();
    }

    /**
     * Checks whether the selected group is the one of the current role.
     *
     * @return true if the selected group's id equals the current role
     */
    @Override
    public boolean isDeleteMode() {
        // True when the selected group is the one belonging to the current role.
        return currentGroup.getId() == this.role;
    }

    /**
     * Removes the group with id 1 from the list.
     */
    @Override
    public void enterDeleteMode() {
        // The loop breaks right after the removal, so the index shift caused by remove() is never
        // reached. Only the first group with id 1 is removed.
        for (int i = 0; i < groups.size(); ++i) {
            if (groups.get(i).getId() != 1) continue;
            groups.remove(i);
            break;
        }
    }

    /**
     * Adds the group with id 1 back to the list and sorts it.
     * If searching, does nothing.
     */
    @Override
    public void exitDeleteMode() {
        // While searching the list holds search results, so group 1 is not put back.
        if (this.searching != false) {
            return;
        }
        UserRecord dev = AppState.getInstance().findUserById(1);
        this.userBuffer.clear();
        // userBuffer is shared scratch space and is cleared before every fill, so its size counts
        // only the entries of one user.
        AppState.getInstance().getStorage().loadDevices(this.userBuffer, 1);
        if (dev != null) {
            UserInfo group = new UserInfo(dev.getId(), dev.getName(), this.userBuffer.size());
            this.groups.add(group);
        }
        // Sorting relies on UserInfo's natural ordering to put the re-added group back in place.
        Collections.sort(this.groups);
    }

    /**
     * Checks whether the presenter is currently in search mode.
     *
     * @return true if the view is showing search results
     */
    @Override
    public Boolean isSearching() {
        return this.searching;
    }

    /**
     * Refreshes the user list based on current role.
     * Role 1 sees all groups; any other role sees only its own group.
     */
    @Override
    public void refreshUsers() {
        this.groups.clear();
        // Role 1 sees every group and gets the add and delete buttons. Add is enabled while there
        // are fewer than 32 groups, and delete only when more than one group exists.
        if (this.role == 1) {
            for (UserRecord group : AppState.getInstance().getUsers()) {
                this.userBuffer.clear();
                AppState.getInstance().getStorage().loadDevices(this.userBuffer, group.getId());
                UserInfo userInfo = new UserInfo(group.getId(), group.getName(), this.userBuffer.size());
                this.groups.add(userInfo);
            }
            // 展示操作按钮
            view.setOperationVisible(true);
            view.setAddButtonEnabled(this.groups.size() < 32);
            view.setDelButtonEnabled(this.groups.size() > 1);
        } else {
            // Any other role sees only the group whose id equals its role, and that group is shown
            // only if the device is found.
            UserRecord group = AppState.getInstance().findUserById(this.role);
            this.userBuffer.clear();
            AppState.getInstance().getStorage().loadDevices(this.userBuffer, this.role);
            if (group != null) {
                UserInfo userInfo = new UserInfo(group.getId(), group.getName(), this.userBuffer.size());
                this.groups.add(userInfo);
            }
            // 隐藏操作按钮
            view.setOperationVisible(false);
        }
        view.notifyDataChanged();
    }

    /**
     * Saves the device permissions of the selected group.
     * Compares current selection with existing permissions to determine additions and removals.
     */
    @Override
    public void stopLoading() {
        // The busy flag serves as a lock for every model call here: it is set before the
        // asynchronous request and cleared in both callbacks. Any new exit path must clear it, or
        // later actions keep showing the busy warning.
        if (!AppState.getInstance().isBusy()) {
            AppState.getInstance().setBusy(true);
            UserInfo selUser = currentGroup;
            int userId = selUser.getId();
            List<Integer> editDeviceIdList = new ArrayList<Integer>();
            List<Integer> unjoinDeviceIdList = new ArrayList<Integer>();
            boolean isExisted = false;
            editDeviceIdList.clear();
            unjoinDeviceIdList.clear();
            int selectedNum = 0;
            // Diffs the checkboxes against the stored permissions. With joined {2, 5} and selected
            // {5, 7}, device 2 goes to the removal list and 7 to the addition list, while
            // selectedNum is 2.
            for (UserItem item : userItems) {
                if (item.isSelected()) {
                    selectedNum++;
                }
                isExisted = false;
                for (Integer deviceId : joinedDevIds) {
                    if (item.getSortKey() == deviceId.intValue()) {
                        isExisted = true;
                        break;
                    }
                    isExisted = false;
                }
                if (isExisted && !item.isSelected()) {
                    unjoinDeviceIdList.add(item.getSortKey());
                }
                if (item.isSelected() && !isExisted) {
                    editDeviceIdList.add(item.getSortKey());
                }
            }
            Log.v("UserPresenter", "dev select num =" + selectedNum);
            Log.v("UserPresenter", "UnJoinDevIdList size =" + unjoinDeviceIdList.size() + "/joinDevIdList size =" + editDeviceIdList.size());
            // When nothing changed, no request is sent; the dialog is closed and the lock released
            // right here.
            if (unjoinDeviceIdList.size() > 0 || editDeviceIdList.size() > 0) {
                final int editSelectedNum = selectedNum;
                model.updatePermissions(userId, unjoinDeviceIdList, editDeviceIdList, new ItemListener<Boolean>() {
                    @Override
                    public void onFailure(int errorCode) {
                        view.execute();
                        ToastUtils.showFailResource(R.string.operate_err);
                        AppState.getInstance().setBusy(false);
                    }

                    @Override
                    public void onResult(Boolean result) {
                        if (joinListener != null) {
                            joinListener.dismiss();
                        }
                        // The new role value is the total number of selected devices, not the
                        // number added.
                        currentGroup.setRole(editSelectedNum);
                        passwordListener.setUserInfo(currentGroup.getName(), editSelectedNum);
                        UserRecord group = AppState.getInstance().findUserById(userId);
                        if (group != null) {
                            AppState.getInstance().getBusiness().writeLog(3, 82, group.getName(), OperationDescriber.describeOperation(11, group.getName()));
                        }
                        if (searching) {
                            searching = false;
                            view.clearSearchText();
                        }
                        refreshUsers();
                        view.execute();
                        AppState.getInstance().setBusy(false);
                    }
                });
                return;
            }
            DeviceListDialog listView = joinListener;
            if (listView != null) {
                joinListener.dismiss();
            }
            view.execute();
            AppState.getInstance().setBusy(false);
            return;
        }
        ToastUtils.showWarnResource(R.string.device_busy);
        view.execute();
    }

    /**
     * Switches between adding new user mode and editing existing user's permissions.
     * When editing existing user, pre-selects devices that the user already has access to.
     *
     * @param userExisted 0 when adding a new user, otherwise the selected user is edited
     */
    @Override
    public void switchUserType(int userExisted) {
        // Both lists are rebuilt from scratch on every switch, so no selection carries over from a
        // previous dialog.
        this.userItems.clear();
        this.joinedDevIds.clear();
        if (userExisted == 0) {
            // Add new user: load all devices as unselected
            for (Device devItem : AppState.getInstance().getDevices()) {
                UserItem item = new UserItem(devItem.getId(), devItem.getName(), devItem.getAddress(), devItem.getPort(), false);
                this.userItems.add(item);
            }
        } else {
            // Edit existing user: pre-select devices
            AppState.getInstance().getStorage().loadUserDeviceIds(currentGroup.getId(), this.joinedDevIds);
            for (Device devItem : AppState.getInstance().getDevices()) {
                UserItem item = new UserItem(devItem.getId(), devItem.getName(), devItem.getAddress(), devItem.getPort(), false);
                // An Integer compared to an int unboxes, so ids are compared by value.
                for (Integer joinedDevId : this.joinedDevIds) {
                    if (joinedDevId != devItem.getId()) continue;
                    // Found existing permission, mark as selected
                    item.setSelected(true);
                    break;
                }
                this.userItems.add(item);
            }
        }
    }

    /**
     * Attaches dialog instances for later cleanup.
     *
     * @param o the dialog instance
     */
    @Override
    public void attachDialog(Object o) {
        // A dialog of an already attached type replaces the earlier reference. Only the latest one
        // is dismissed by the callbacks.
        if (o instanceof AddUserDialog) {
            this.changeListener = (AddUserDialog) o;
        } else if (o instanceof DeviceListDialog) {
            this.joinListener = (DeviceListDialog) o;
        } else if (o instanceof ConfirmDialog) {
            this.deleteListener = (ConfirmDialog) o;
        } else if (o instanceof ModifyPasswordDialog) {
            this.refreshListener = (ModifyPasswordDialog) o;
        } else if (o instanceof UserInfoDialog) {
            this.passwordListener = (UserInfoDialog) o;
        } else if (o instanceof LogoutDialog) {
            LogoutDialog lv = (LogoutDialog) o;
        }
    }

    /**
     * Gets the list of authorized devices for the current user.
     *
     * @return list of device items with authorization flags
     */
    @Override
    public List<UserItem> getAuthorizedDevices() {
        return this.userItems;
    }

    /**
     * Applies the given value to the selected user's password and sends it to the model.
     * On failure the previous password and password hash are restored.
     *
     * @param userName the new value (ignored if empty)
     */
    @Override
    public void editUserName(String userName) {
        if (!AppState.getInstance().isBusy()) {
            AppState.getInstance().setBusy(true);
            final UserRecord dev = AppState.getInstance().findUserById(currentGroup.getId());
            // The lock is already held here, so this early return has to release it too.
            if (dev == null) {
                AppState.getInstance().setBusy(false);
                return;
            }
            // Saved before the request so that the failure callback can put them back on the shared
            // device object.
            final String oldToken = dev.getPasswordHash();
            final String oldAccount = dev.getPassword();
            // An empty name leaves the password unchanged, but the request is still sent.
            if (!TextUtils.isEmpty(userName)) {
                dev.setPassword(userName);
            }
            model.verifyUser(dev, new ItemListener<Boolean>() {
                @Override
                public void onFailure(int i) {
                    dev.setPassword(oldAccount);
                    dev.setPasswordHash(oldToken);
                    ToastUtils.showFailResource(R.string.modify_password_err);
                    view.execute();
                    AppState.getInstance().setBusy(false);
                }

                @Override
                public void onResult(Boolean result) {
                    AppState.getInstance().getUsers().clear();
                    AppState.getInstance().getStorage().loadUsers(AppState.getInstance().getUsers());
                    // User 1 never has its notice flag changed. Other users get false when
                    // the logged-in user is not 1 and true when it is 1.
                    if (AppState.getInstance().getUserId() != 1 && dev.getId() != 1) {
                        PrefsUtils.putBoolean("need_change_pwd_notice_" + dev.getName(), false);
                    } else if (AppState.getInstance().getUserId() == 1 && dev.getId() != 1) {
                        PrefsUtils.putBoolean("need_change_pwd_notice_" + dev.getName(), true);
                    }
                    if (refreshListener != null) {
                        refreshListener.dismissDialog();
                    }
                    if (searching) {
                        searching = false;
                        view.clearSearchText();
                        refreshUsers();
                    }
                    view.execute();
                    AppState.getInstance().setBusy(false);
                }
            });
            return;
        }
        ToastUtils.showWarnResource(R.string.device_busy);
        this.view.execute();
    }

    /**
     * Sets the search mode flag.
     *
     * @param isSearching true if showing search results
     */
    @Override
    public void setSearching(Boolean isSearching) {
        // Passing null here would make the next callback that tests searching throw
        // NullPointerException.
        this.searching = isSearching;
    }

    /**
     * Gets the list of users (groups) to display in the user table.
     *
     * @return list of user info objects
     */
    @Override
    public List<UserInfo> getUsers() {
        return this.groups;
    }

    /**
     * Creates the user to be added from the given values.
     *
     * @param userId  name of the user
     * @param account the password
     */
    @Override
    public void updateUser(String userId, String account) {
        this.currentUser = new UserRecord();
        this.currentUser.setName(userId);
        this.currentUser.setPassword(account);
    }

    /**
     * Checks the given value against the stored hash of the current role's user.
     *
     * @param userId the value to check
     * @return true if its hash matches the stored password hash
     */
    @Override
    public boolean isNameUsed(String userId) {
        UserRecord oldUser = AppState.getInstance().findUserById(this.role);
        if (oldUser != null) {
            Sha256Hasher hasher = Sha256Hasher.getInstance();
            // The stored password hash must equal the hash of name, salt and the given value joined
            // in that order. The result is false when no device exists for the current role.
            String account = hasher.hashString(oldUser.getName() + oldUser.getSalt() + userId);
            if (oldUser.getPasswordHash().equals(account)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the currently selected users and updates the UI accordingly.
     * Removes from the user list, logs the deletion, and refreshes the display.
     */
    @Override
    public synchronized void deleteSelectedUsers() {
        if (!AppState.getInstance().isBusy()) {
            AppState.getInstance().setBusy(true);
            // The whole list is passed and the selection flags on its entries mark what to delete.
            // The logging and removal below also skip unselected entries.
            model.deleteUsers(this.groups, new ItemListener<Integer>() {
                @Override
                public void onFailure(int errorCode) {
                    view.execute();
                    ToastUtils.showFailResource(R.string.del_user_err);
                    AppState.getInstance().setBusy(false);
                }

                @Override
                public void onResult(Integer result) {
                    ArrayList<UserRecord> devices = AppState.getInstance().getUsers();
                    UserRecord lineInfo = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
                    // Log each deleted user
                    for (UserInfo login : groups) {
                        if (!login.isSelected()) {
                            continue;
                        }
                        UserRecord dev = AppState.getInstance().findUserById(login.getId());
                        if (dev != null) {
                            StringBuilder detail = new StringBuilder();
                            detail.append("[" + dev.getName() + "]");
                            if (lineInfo != null) {
                                AppState.getInstance().getBusiness().writeLog(3, 82, lineInfo.getName(), OperationDescriber.describeOperation(12, detail.toString()));
                            }
                        }
                        devices.remove(dev);
                    }
                    if (deleteListener != null) {
                        deleteListener.dismissDialog();
                    }
                    if (searching) {
                        searching = false;
                        view.clearSearchText();
                    }
                    refreshUsers();
                    view.execute();
                    AppState.getInstance().setBusy(false);
                }
            });
            return;
        }
        ToastUtils.showWarnResource(R.string.device_busy);
        view.execute();
    }

    /**
     * Searches for users matching the given keyword.
     *
     * @param search the search keyword
     */
    @Override
    public void searchUsers(String search) {
        this.searching = true;
        this.groups.clear();
        ArrayList<Object> searchedDevices = new ArrayList<>();
        searchedDevices.clear();
        AppState.getInstance().filterItems(search, searchedDevices, 4, 0, 0);
        // The cast assumes filterItems adds only UserRecord objects, since any other element
        // type throws ClassCastException inside this loop.
        for (UserRecord group : (ArrayList<UserRecord>) (ArrayList) searchedDevices) {
            this.userBuffer.clear();
            AppState.getInstance().getStorage().loadDevices(this.userBuffer, group.getId());
            UserInfo userInfo = new UserInfo(group.getId(), group.getName(), this.userBuffer.size());
            this.groups.add(userInfo);
        }
        // Delete stays disabled for an empty result and for a result holding only the group with
        // id 1.
        view.setDelButtonEnabled(this.groups.size() > 0 && (this.groups.size() != 1 || this.groups.get(0).getId() != 1));
        view.notifyDataChanged();
    }

    /**
     * Validates whether the given user name already exists in the system.
     *
     * @param userName the name to check
     * @return true if the user name is already in use
     */
    @Override
    public boolean validateName(String userName) {
        for (UserRecord group : AppState.getInstance().getUsers()) {
            // Exact, case-sensitive comparison against each user's name.
            if (group.getName().equals(userName)) {
                // User already exists
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the currently selected user group for editing.
     *
     * @param group the user group to select
     */
    @Override
    public void selectUser(UserInfo group) {
        // Stores a new UserInfo, so setRole on currentGroup later does not change the entry held
        // in groups.
        this.currentGroup = new UserInfo(group.getId(), group.getName(), group.getRole());
    }

    /**
     * Constructor initializes the presenter with a view and default state.
     *
     * @param view the view to interact with
     */
    public UserPresenterImpl(UserView view) {
        this.view = view;
        this.model = new UserModelImpl();
        this.groups = new ArrayList<UserInfo>();
        this.userItems = new ArrayList<UserItem>();
        this.joinedDevIds = new ArrayList<Integer>();
        // The role is read once here, and later user changes in AppState are not seen by this
        // presenter.
        this.role = AppState.getInstance().getUserId();
    }
}
