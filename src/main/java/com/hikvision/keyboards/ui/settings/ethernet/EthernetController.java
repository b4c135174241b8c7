package com.hikvision.keyboards.ui.settings.ethernet;

import app.model.WallDeviceConfig;

/**
 * Actions the ethernet settings screen requests from its presenter.
 */
public interface EthernetController {
    public void enableEthernet(boolean isChecked);

    public WallDeviceConfig getNetworkState();

    public void switchToStaticIp();

    public void switchToDhcp();

    /**
     * Returns false when the entered addresses fail validation.
     */
    public boolean applyStaticIp(WallDeviceConfig config);

    public void start();

    public void stop();
}
