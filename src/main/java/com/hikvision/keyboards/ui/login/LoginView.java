/*
 * Callbacks the presenter uses to show loaded entries, the verification image and login outcomes,
 * and to toggle verification input.
 */
package com.hikvision.keyboards.ui.login;

import app.model.ServerInfo;
import app.model.UserRecord;

public interface LoginView {

  void showDevice(ServerInfo item);

  void showVerityImage(byte[] imgByte);

  void showKBInfo(UserRecord kb);

  void onLoginResult(int eDevType);

  void onLoginComplete();

  void setErrorState(boolean enableVerify);
}
