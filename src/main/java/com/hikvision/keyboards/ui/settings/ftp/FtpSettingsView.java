/*
 * Callback through which the presenter pushes a stored FTP record into the screen.
 */
package com.hikvision.keyboards.ui.settings.ftp;

import app.model.FtpInfo;

public interface FtpSettingsView {

    void showFtpParams(FtpInfo info);
}
