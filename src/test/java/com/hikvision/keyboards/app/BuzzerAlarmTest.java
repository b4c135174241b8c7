package com.hikvision.keyboards.app;

import static org.junit.Assert.assertEquals;

import com.dradavel.hardlibrary.system;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuzzerAlarmTest {
    @Test
    public void buzzerSetsItsPin() {
        BuzzerAlarm.getInstance().setBuzzer(true);
        assertEquals(1, system.sysGetGpio(7, 5, 0));
        BuzzerAlarm.getInstance().setBuzzer(false);
        assertEquals(0, system.sysGetGpio(7, 5, 0));
    }
}
