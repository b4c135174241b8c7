package com.hikvision.keyboards.ui.settings.ethernet;

import app.model.WallDeviceConfig;

/**
 * Screen side that displays the state pushed by the presenter.
 */
public interface EthernetView {
	public void updateNetwork(WallDeviceConfig networkState);
}
