/*
 * Declares what the FTP settings screen asks of its presenter: load, validate, save and toggle.
 */
package com.hikvision.keyboards.ui.settings.ftp;

import app.model.FtpInfo;

public interface FtpSettingsPresenter {

    void start();

    boolean validateFtpParams(String ip, String path, String userName, String psw);

    void saveFtpParams(FtpInfo info);

    void setFtpEnabled(boolean checked);
}
