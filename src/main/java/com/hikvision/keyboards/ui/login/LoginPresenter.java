package com.hikvision.keyboards.ui.login;

import app.model.WinChannel;
import app.model.UserRecord;

public interface LoginPresenter {
    void loginByType(int type);

    void loginServer(WinChannel item);

    void loginVerify(WinChannel item, String verifyVal);

    void fetchVerityImage(boolean fresh);

    void loginKB(UserRecord kb);
}
