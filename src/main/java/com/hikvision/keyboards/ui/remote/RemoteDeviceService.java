/*
 * Data-side contract: loads remote information as a key-value map and sends one integer command to
 * a device object, each reporting back through an ItemListener.
 */
package com.hikvision.keyboards.ui.remote;

import android.hikvision.padsdk.JNIDevObj;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.Map;

interface RemoteDeviceService {
    void loadRemoteInfo(ItemListener<Map<String, Object>> listener);

    void sendDeviceCommand(JNIDevObj obj, int cmd,
                           ItemListener<Integer> listener);
}
