package com.hikvision.keyboards.ui.login;

import app.model.WinChannel;
import app.model.UserRecord;

public interface LoginView {

  void showDevice(WinChannel item);

  void showVerityImage(byte[] imgByte);

  void showKBInfo(UserRecord kb);

  void onLoginResult(int eDevType);

  void onLoginComplete();

  void setErrorState(boolean enableVerify);
}
