/*
 * Source of the zone list that TimeSettingFragment's zone dialog shows; TimezoneReader implements
 * it.
 */
package com.hikvision.keyboards.ui.settings.time;

import android.content.Context;

import app.model.TimeZoneInfo;

import java.util.List;

interface TimezoneSource {

    /**
     * 获取时区列表
     */
    List<TimeZoneInfo> loadTimezones(Context context);
}
