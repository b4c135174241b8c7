/*
 * Actions the Ethernet settings screen asks of its presenter: toggle the interface, read state,
 * pick DHCP or static addressing, start and stop.
 */
package com.hikvision.keyboards.ui.settings.ethernet;

import app.model.NetworkConfig;

public interface EthernetController {
    public void enableEthernet(boolean isChecked);

    public NetworkConfig getNetworkState();

    public void switchToStaticIp();

    public void switchToDhcp();

    public boolean applyStaticIp(NetworkConfig config);

    public void start();

    public void stop();
}
