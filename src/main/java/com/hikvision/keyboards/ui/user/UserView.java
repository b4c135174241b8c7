/*
 * Lets the presenter drive UserActivity's screen: enable the add and delete buttons, switch bottom
 * bars, redraw the grid and clear the search box.
 */
package com.hikvision.keyboards.ui.user;

import com.hikvision.keyboards.ui.base.Task;

public interface UserView extends Task {
    void setAddButtonEnabled(Boolean enabled);

    void setDelButtonEnabled(Boolean enabled);

    void setOperationVisible(Boolean visible);

    void notifyDataChanged();

    void clearSearchText();
}
