/*
 * Callback the presenter uses to push the latest wired network state to the screen.
 */
package com.hikvision.keyboards.ui.settings.ethernet;

import app.model.NetworkConfig;

public interface EthernetView {
	public void updateNetwork(NetworkConfig networkState);
}
