/*
 * Empty interface; TimeSettingFragment implements it and passes itself to TimezoneReader's
 * constructor.
 */
package com.hikvision.keyboards.ui.settings.time;

interface TimeView {

}
