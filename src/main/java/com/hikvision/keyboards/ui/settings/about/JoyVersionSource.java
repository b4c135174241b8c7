/*
 * Asynchronous source of the joystick version string, delivered to an ItemListener.
 */
package com.hikvision.keyboards.ui.settings.about;

import com.hikvision.keyboards.ui.base.ItemListener;

public interface JoyVersionSource {

    void load(ItemListener<String> callback);
}
