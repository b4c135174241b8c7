/*
 * Does the home screen's device work: it keeps the display lit, copies the dual-screen setting
 * into preferences, sets the HDMI mode to auto, activates the keyboard and applies a static
 * default Ethernet address. Each interface method returns at once and does its work on another
 * thread. Four of them queue a Runnable on AsyncTask's shared serial executor, so those run one
 * after another in the order they were submitted. Activation runs through AsyncRunner and reports
 * its result through an ItemListener. The system managers are fetched once in the constructor, and
 * the devices list is reused on every activation.
 */
package com.hikvision.keyboards.ui.home;

import android.content.Context;
import android.netkeyboard.NetKeyboardManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import app.crypto.Sha256Hasher;
import app.model.NetworkConfig;
import app.model.UserRecord;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.NetUtils;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

public class HomeModel implements HomeDataSource {
    private PowerManager powerManager;
    private EthernetManager ethernetManager;
    /**
     * Filled from storage in activateKeyboard; only its first entry is used.
     */
    private ArrayList<UserRecord> devices;

    public HomeModel() {
        devices = new ArrayList<>();

        powerManager = (PowerManager)CustomApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // Used by applyDefaultNetwork to push the static configuration to eth0.
        ethernetManager = (EthernetManager)CustomApplication.getInstance().getSystemService(Context.ETHERNET_SERVICE);
    }

    @Override
    public void keepScreenAwake() {
        // Sets the backlight through the netkeyboard system service, then sets the screen-off
        // timeout to Integer.MAX_VALUE and the stored brightness to 100 for the current user, so
        // the display stays on.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).setBacklightBrightness(100);//设置屏幕亮度
                Settings.System.putInt(CustomApplication.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE);
                Settings.System.putIntForUser(CustomApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100, UserHandle.USER_CURRENT);
            }
        });
    }

    @Override
    public void loadDualScreenMode() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int getDoubleScreenDis = 0;
                try {
                    // If the setting has never been written, the exception is only logged and the
                    // value stays 0, which stores false.
                    getDoubleScreenDis = Settings.System.getInt(CustomApplication.getInstance().getContentResolver(), "dual_screen_mode");
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                CallerLog.logInfoSimple("getDoubleScreenDis result --> " + getDoubleScreenDis);
                // Only exactly 1 counts as dual-screen; 0, 2 or a missing setting all store false.
                PrefsUtils.putBoolean("double_screen_tag", getDoubleScreenDis == 1);
            }
        });
    }

    @Override
    public void resetHdmiMode() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile fdScreenConfig = null;
                try {
                    // Opens the sysfs node read-write and writes auto followed by a newline;
                    // HomePresenter.initAttributes stores the same string as the default
                    // resolution.
                    fdScreenConfig = new RandomAccessFile("/sys/class/display/HDMI/mode", "rw");
                    fdScreenConfig.writeBytes("auto\n");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the handle even when the write throws; a failed
                    // open leaves it null, so close is skipped.
                    try {
                        if (fdScreenConfig != null) {
                            fdScreenConfig.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void activateKeyboard(String serial, ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            // Set by setAppActive or replaced by the catch; only 0 counts as success in
            // onFinished.
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // Loads the stored users into the shared list; an empty list makes get(0)
                    // throw, and the catch turns that into an error code.
                    AppState.getInstance().getStorage().loadUsers(devices);

                    UserRecord device = devices.get(0);

                    device.setPassword(serial);
                    // The password and password hash are set and saved before activation is requested.
                    device.setPasswordHash(AppState.getInstance().getBusiness().getSalt64());

                    AppState.getInstance().getStorage().updateUser(device);

                    // The app password is set only when activation returns 0; any other code skips
                    // it and goes straight to onFailure.
                    result = AppState.getInstance().getBusiness().setAppActive(1);
                    if (result == 0) {
                        // The hash input is name, then salt, then serial. Changing the
                        // order or the parts changes the password.
                        String pwdInput = device.getName() + device.getSalt() + serial;
                        String appPwd = Sha256Hasher.getInstance().hashString(pwdInput);
                        AppState.getInstance().getBusiness().setAppPwd(appPwd, device.getSalt());
                    }
                } catch (Exception e) {
                    // This also catches a failure in hashing or setAppPwd after activation
                    // returned 0, so in that case onFinished reports failure even though
                    // activation had succeeded.
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                // Exactly 0 reaches onResult; every other value goes to onFailure.
                if (result == 0) {
                    listener.onResult(0);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void applyDefaultNetwork() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The default address, gateway, netmask and both DNS servers come from string
                // resources, not from saved settings.
                NetworkConfig netInfo = new NetworkConfig(CustomApplication.getInstance().getResources().getString(R.string.default_ip),
                        CustomApplication.getInstance().getResources().getString(R.string.default_gateway),
                        CustomApplication.getInstance().getResources().getString(R.string.default_netmask),
                        CustomApplication.getInstance().getResources().getString(R.string.default_dns1),
                        CustomApplication.getInstance().getResources().getString(R.string.default_dns2));

                StaticIpConfiguration staticIpConfiguration = new StaticIpConfiguration();

                Inet4Address inet4AddrIp = NetUtils.parseInet4Address(netInfo.ip);
                int prefixLength = NetUtils.netmaskToPrefixLength(netInfo.netmask);
                InetAddress gatewayAddr = NetUtils.parseInet4Address(netInfo.gateway);
                InetAddress dnsAddr = NetUtils.parseInet4Address(netInfo.dns1);
                String dnsAddr2 = netInfo.dns2;
                // Any address that fails to parse ends the method, so nothing is applied or saved.
                if (inet4AddrIp == null || gatewayAddr == null || dnsAddr == null) {
                    return;
                }

                // A prefix length of 0 from the netmask helper also ends the method here, with an
                // error log.
                if (inet4AddrIp.getAddress().toString().isEmpty() || prefixLength == 0 || gatewayAddr.toString().isEmpty() || dnsAddr.toString().isEmpty()) {
                    Log.e("[APP]HomeModel", "ip,mask or dnsAddr is wrong");
                    return;
                }

                // 通过反射查找 LinkAddress(InetAddress, int) 构造函数
                Class LinkAddressClass = null;
                try {
                    LinkAddressClass = Class.forName("android.net.LinkAddress");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return;
                }

                // getConstructors returns only public constructors; the loop takes the first one
                // whose parameter simple names are InetAddress and int.
                Constructor[] constructors = LinkAddressClass.getConstructors();

                Constructor TargetConstructor = null;
                for (Constructor constructor : constructors) {
                    Class[] parameterTyeps = constructor.getParameterTypes();
                    if (parameterTyeps.length == 2) {
                        if (parameterTyeps[0].getSimpleName().equals("InetAddress") &&
                                parameterTyeps[1].getSimpleName().equals("int")) {
                            TargetConstructor = constructor;
                            break;
                        }
                    }
                }

                LinkAddress linkAddress = null;
                // Without that constructor, or if creating the instance throws, the method returns
                // before the Ethernet configuration is touched.
                if (TargetConstructor == null) {
                    return;
                } else {
                    try {
                        linkAddress = (LinkAddress) TargetConstructor.newInstance(inet4AddrIp, prefixLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                staticIpConfiguration.ipAddress = linkAddress;
                staticIpConfiguration.gateway = (Inet4Address) gatewayAddr;
                staticIpConfiguration.dnsServers.add((Inet4Address) dnsAddr);
                // The second DNS server is optional: an empty resource string adds only the first
                // one.
                if (!dnsAddr2.isEmpty()) {
                    staticIpConfiguration.dnsServers.add(NetUtils.parseInet4Address(dnsAddr2));
                }
                // Uses static assignment with no proxy on the interface named eth0; setAppNet
                // stores the address, netmask and gateway only after setConfiguration has been
                // called, and it gets no DNS servers.
                IpConfiguration ipConfiguration = new IpConfiguration(IpConfiguration.IpAssignment.STATIC, IpConfiguration.ProxySettings.NONE, staticIpConfiguration, null);
                ethernetManager.setConfiguration("eth0", ipConfiguration);

                // 保存网络参数
                AppState.getInstance().getBusiness().setAppNet(0, netInfo.ip, netInfo.netmask, netInfo.gateway);
            }
        });
    }
}
