package com.hikvision.keyboards.ui.settings.ftp;

import app.model.DeviceInfo;

public interface FtpSettingsView {

    /**
     * Fills the form from stored parameters; null is ignored.
     */
    void showFtpParams(DeviceInfo info);
}
