/*
 * Declares login data operations that each report through an ItemListener: loading a stored server
 * or the last user, server login, verification login, verification image fetch and local user
 * login.
 */
package com.hikvision.keyboards.ui.login;

import app.model.ServerInfo;
import app.model.UserRecord;

import com.hikvision.keyboards.ui.base.ItemListener;

public interface LoginModel {
    void loadDeviceInfo(int position, ItemListener<ServerInfo> listener);

    void loadLastUserKB(ItemListener<UserRecord> listener);

    void requestLoginServer(ServerInfo item, ItemListener<Integer> listener);

    void loadLocalDB(UserRecord kb, ItemListener<Integer> listener);

    void requestVerityImage(boolean fresh, ItemListener<byte[]> listener);

    void requestVerityServer(ServerInfo item, String verifyVal, ItemListener<Integer> listener);
}
