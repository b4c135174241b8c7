package shadows;

import android.app.AlarmManager;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Stand-in for the system clock behind AlarmManager.setTime, which Robolectric's AlarmManager
 * ignores: the time set becomes the host's clock, as SystemClock.setCurrentTimeMillis sets it (the
 * host's clock only moves forward). Everything else is Robolectric's ShadowAlarmManager.
 */
@Implements(AlarmManager.class)
public class ShadowAlarmTime extends ShadowAlarmManager {

    @Implementation
    protected void setTime(long millis) {
        SystemClock.setCurrentTimeMillis(millis);
    }
}
