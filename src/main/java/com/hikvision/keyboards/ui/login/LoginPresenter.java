/*
 * Lists the login actions a screen triggers: loading a saved entry, server and local login,
 * verification login and fetching the verification image.
 */
package com.hikvision.keyboards.ui.login;

import app.model.ServerInfo;
import app.model.UserRecord;

public interface LoginPresenter {
    void loginByType(int type);

    void loginServer(ServerInfo item);

    void loginVerify(ServerInfo item, String verifyVal);

    void fetchVerityImage(boolean fresh);

    void loginKB(UserRecord kb);
}
