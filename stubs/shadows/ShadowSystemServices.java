/*
 * Answers getSystemService for "netkeyboard" and the ethernet name with one lazily built manager
 * each, held in static fields shared by every context until the resetter clears them; Robolectric
 * handles other names.
 */
package shadows;

import android.content.Context;
import android.net.EthernetManager;
import android.netkeyboard.NetKeyboardManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the keyboard firmware's system services under Robolectric: getSystemService
 * gives the "netkeyboard" service (NetKeyboardManager) and an "ethernet" service (whose calls
 * ShadowEthernetManager answers), which the host doesn't have; everything else is Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowSystemServices extends ShadowContextImpl {
    private static NetKeyboardManager netKeyboardManager;
    private static EthernetManager ethernetManager;

    @RealObject
    private Context context;

    @Resetter
    public static void resetServices() {
        netKeyboardManager = null;
        ethernetManager = null;
    }

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        synchronized (ShadowSystemServices.class) {
            if ("netkeyboard".equals(name)) {
                if (netKeyboardManager == null) {
                    netKeyboardManager = new NetKeyboardManager(context.getApplicationContext());
                }
                return netKeyboardManager;
            }
            if (Context.ETHERNET_SERVICE.equals(name)) {
                if (ethernetManager == null) {
                    ethernetManager = new EthernetManager(context.getApplicationContext(), null);
                }
                return ethernetManager;
            }
        }
        return super.getSystemService(name);
    }
}
