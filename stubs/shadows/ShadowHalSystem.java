package shadows;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the keyboard's GPIO HAL natives of com.dradavel.hardlibrary.system
 * (libhik_system_hal, which can't be had here): it keeps the level last set on each pin.
 */
@Implements(className = "com.dradavel.hardlibrary.system", isInAndroidSdk = false)
public class ShadowHalSystem {
    private static final Map<String, Integer> PINS = new HashMap<>();

    @Resetter
    public static void reset() {
        PINS.clear();
    }

    @Implementation
    protected static int sysOpen() {
        return 0;
    }

    @Implementation
    protected static void sysClose() {
    }

    @Implementation
    protected static int sysSetGpio(int group, int pin, int bit, int value) {
        PINS.put(group + "/" + pin + "/" + bit, value);
        return 0;
    }

    @Implementation
    protected static int sysGetGpio(int group, int pin, int bit) {
        Integer value = PINS.get(group + "/" + pin + "/" + bit);
        return value == null ? 0 : value;
    }
}
