/*
 * Declares the presenter that UserActivity and its add and edit dialogs call: it supplies the user
 * list, holds search and delete-mode flags, and handles selecting, validating, editing, updating
 * and deleting users.
 */
package com.hikvision.keyboards.ui.user;

import java.util.List;

public interface UserPresenter {
    void stopLoading();

    Boolean isSearching();

    void setSearching(Boolean searching);

    void refreshUsers();

    void searchUsers(String keyword);

    void exitDeleteMode();

    void enterDeleteMode();

    boolean isDeleteMode();

    boolean isNameUsed(String userName);

    boolean validateName(String userName);

    void switchUserType(int role);

    List<UserItem> getAuthorizedDevices();

    void updateUser(String userName, String password);

    void editUserName(String name);

    void deleteSelectedUsers();

    void selectUser(UserInfo userInfo);

    void attachDialog(Object dialog);

    void clearSelection();

    List<UserInfo> getUsers();
}
