/*
 * Ties SADP handling to the stored users, app activation and the eth0 network settings. The
 * constructor runs activate, which reapplies activation and the stored password when first_tag is
 * set and reports the current eth0 addresses. If the security check and hardware allow, activate
 * then calls sadpInit with device details and both callbacks. pwdCallback saves a received
 * password on the first stored user and activates the app. netCallback switches eth0 to DHCP, or
 * to a static ipConfig that applyStaticIp builds with DNS taken from netInfo.
 */
package com.hikvision.keyboards.sadp;

import android.content.Context;
import android.hikvision.padsdk.JNISadpNetCallBack;
import android.hikvision.padsdk.JNISadpPwdCallBack;
import android.hikvision.padsdk.JNISecInfo;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import app.model.NetworkConfig;
import app.model.UserRecord;
import app.util.AppUtil;
import app.util.EventDispatcher;
import app.util.ListUtils;
import app.util.NetUtils;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.dradavel.hardlibrary.mtd;

import java.lang.reflect.Constructor;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

public class SadpManager {
    private Context context;
    /**
     * sadp密码回调
     */
    JNISadpPwdCallBack pwdCallback = new JNISadpPwdCallBack() {
        @Override
        public void fPwdCallBack(byte[] bytes) {
            if (bytes == null) {
                return;
            }

            String password = AppUtil.bytesToString(bytes);
            if (TextUtils.isEmpty(password)) {
                Log.d(TAG, "device pwd is empty");
                return;
            }

            //激活设备标识
            Log.i(TAG, "sadp activate device ");
            // first_tag is set before the user check, so activate on a later start calls
            // setAppActive(1) even if no user was updated here.
            PrefsUtils.putBoolean("first_tag", true);
            AppState.getInstance().getStorage().loadUsers(devices);
            if (devices.isEmpty()) {
                Log.d(TAG, "no stored user for device pwd");
                return;
            }
            // Only the first stored user gets the password, the name admin and a new salt from
            // getSalt64.
            UserRecord dd = devices.get(0);
            dd.setPassword(password);
            dd.setName("admin");
            String salt = AppState.getInstance().getBusiness().getSalt64();
            dd.setSalt(salt);
            AppState.getInstance().getStorage().updateUser(dd);

            // Cleared and reloaded so setAppPwd gets the password hash and salt as stored, with the
            // salt set above.
            devices.clear();
            AppState.getInstance().getStorage().loadUsers(devices);

            int pwdRet = AppState.getInstance().getBusiness().setAppPwd(devices.get(0).getPasswordHash(), devices.get(0).getSalt());
            Log.i(TAG, "pwdRet --> " + pwdRet);

            //激活
            int acRet = AppState.getInstance().getBusiness().setAppActive(1);
            Log.i(TAG, "activate set callback --> " + acRet);
            // Dispatched under id 1, with what also set to 1.
            Message msg = new Message();
            msg.what = 1;

            EventDispatcher.getInstance().send(1, msg);
        }
    };
    /**
     * sadp网络回调
     */
    JNISadpNetCallBack netCallback = new JNISadpNetCallBack() {
        @Override
        public int fNetCallBack(int isDhcp, byte[] ip, byte[] mask, byte[] gateway) {
            Thread netThread = null;
            Log.d(TAG, "is bDhcp --> " + isDhcp);
            if (isDhcp == 1) {//动态
                netThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ethernetManager.setConfiguration("eth0", new IpConfiguration(IpConfiguration.IpAssignment.DHCP, IpConfiguration.ProxySettings.NONE, null, null));
                    }
                });
            } else {
                String formatIp = AppUtil.bytesToString(ip);
                String formatMask = AppUtil.bytesToString(mask);
                String formatGateway = AppUtil.bytesToString(gateway);

                // With no eth0 configuration nothing changes, yet 0 is still returned.
                if (ethernetManager.getConfiguration("eth0") == null) {
                    return 0;
                }

                //增加当前是静态IP的判断
                if (ethernetManager.getConfiguration("eth0").getIpAssignment() == IpConfiguration.IpAssignment.STATIC) {
                    // DNS servers are kept from the current settings, netInfo.dns1 and dns2. The
                    // two branches differ only in where those are read from.
                    loadStaticInfo();
                    if (applyStaticIp(formatIp, formatMask, formatGateway, netInfo.dns1, netInfo.dns2)) {
                        netThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ethernetManager.setConfiguration("eth0", ipConfig);
                            }
                        });
                    } else {
                        return -1;
                    }
                } else {
                    loadDhcpInfo();
                    if (applyStaticIp(formatIp, formatMask, formatGateway, netInfo.dns1, netInfo.dns2)) {
                        netThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ethernetManager.setConfiguration("eth0", ipConfig);
                            }
                        });
                    } else {
                        return -1;
                    }
                }
            }

            // The configuration is applied on its own thread, so the callback returns 0 before
            // eth0 has changed. The thread reads the ipConfig field that applyStaticIp just set.
            netThread.start();
            return 0;
        }
    };
    private EthernetManager ethernetManager;
    /**
     * Reused list of stored users; pwdCallback clears it before loading it a second time.
     */
    private ArrayList<UserRecord> devices = new ArrayList<UserRecord>();
    private StaticIpConfiguration staticConfig;
    /**
     * Holds the latest addresses read by loadDhcpInfo or loadStaticInfo; the network callback
     * takes its DNS servers from here.
     */
    private NetworkConfig netInfo = new NetworkConfig();
    private IpConfiguration ipConfig;
    private static final String TAG = "a";
    /**
     * Resolved once when the class is loaded, so CustomApplication.getInstance() must already
     * return the application by then.
     */
    private static final String emptyAddress = CustomApplication.getInstance().getString(R.string.empty_address);

    public SadpManager(Context context) {
        this.context = context;
        // Used without null checks by activate, the load methods and the network callback.
        ethernetManager = (EthernetManager) context.getSystemService(Context.ETHERNET_SERVICE);
        ConnectivityManager connectManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        activate();
    }

    /**
     * Example: port eth0 and propName gateway read the system property dhcp.eth0.gateway.
     */
    private String getDhcpProperty(String port, String propName) {
        return SystemProperties.get("dhcp." + port + "." + propName);
    }

    /**
     * 激活环境
     */
    private void activate() {
        // first_tag is written only by pwdCallback after it receives a non-empty password.
        boolean flag = PrefsUtils.getBoolean("first_tag");
        if (flag) {
            //激活
            int acRet = AppState.getInstance().getBusiness().setAppActive(1);
            Log.i(TAG, "activateRet --> " + acRet);
            AppState.getInstance().getStorage().loadUsers(devices);

            // With no stored user the app is still activated, but no password is sent.
            if (devices != null && devices.size() > 0) {
                String password = devices.get(0).getPasswordHash();
                //密码
                int pwdRet = AppState.getInstance().getBusiness().setAppPwd(password, devices.get(0).getSalt());
                Log.i(TAG, "pwdRet --> " + pwdRet);
            }
        }

        if (ethernetManager.getConfiguration("eth0") != null) {
            IpConfiguration.IpAssignment ipAssignment = ethernetManager.getConfiguration("eth0").getIpAssignment();
            if (ipAssignment == IpConfiguration.IpAssignment.DHCP) {//DHCP 模式
                loadDhcpInfo();
                // Here netInfo.ip, netmask and gateway hold what loadDhcpInfo read. Static mode
                // reports through loadStaticInfo instead.
                int dhcpRet = AppState.getInstance().getBusiness().setAppNet(1, netInfo.ip, netInfo.netmask, netInfo.gateway);
                Log.i(TAG, "dhcpRet --> " + dhcpRet);
            } else if (ipAssignment == IpConfiguration.IpAssignment.STATIC) {//静态配置
                loadStaticInfo();
            }
        }

        //初始化SDK
        AppState.getInstance().getHardware();
        // A nonzero result skips sadpInit, so neither callback is registered and serial and model
        // are not saved.
        if (mtd.checkSecExist() != 0) {
            return;
        }
        JNISecInfo secInfo = new JNISecInfo();
        String nVersion = AppUtil.getVersionLabel(CustomApplication.getInstance());
        secInfo.softVer = nVersion;//软件版本号
        // A null hardware object also stops here, before sadpInit.
        if (AppState.getInstance().getHardware() == null) {
            return;
        }
        secInfo.devType = 23041;
        secInfo.language = AppUtil.getLanguageCode();
        secInfo.devmodel = mtd.getModel();
        secInfo.prodNo = mtd.getSerialNum();
        secInfo.mac = AppUtil.formatMacAddress(mtd.sys_get_mac_addr_emmc());
        int initSadpRet = AppState.getInstance().getBusiness().sadpInit(secInfo, pwdCallback, netCallback);
        Log.i(TAG, "SADPManager initSadpRet --> " + initSadpRet);

        // Serial and model are saved whatever sadpInit returned.
        PrefsUtils.putString("serial_tag", secInfo.prodNo);
        PrefsUtils.putString("model_tag", secInfo.devmodel);
    }

    /**
     * Returns false and leaves ipConfig unchanged in these cases: the address, gateway or first
     * DNS cannot be parsed, the prefix length is 0, or no suitable LinkAddress constructor is
     * found or it throws. On success it fills staticConfig and ipConfig.
     */
    private boolean applyStaticIp(String ip, String mask, String gateway, String dns1, String dns2) {
        staticConfig = new StaticIpConfiguration();
        LinkAddress linkAddress = null;

        Inet4Address inetAddr = NetUtils.parseInet4Address(ip);
        int prefixLength = NetUtils.netmaskToPrefixLength(mask);

        InetAddress gatewayAddr = NetUtils.parseInet4Address(gateway);
        InetAddress dnsAddr1 = NetUtils.parseInet4Address(dns1);
        InetAddress dnsAddr2 = null;

        if (inetAddr == null || gatewayAddr == null || dnsAddr1 == null) {
            return false;
        }
        if (inetAddr.getAddress().toString().isEmpty() || prefixLength == 0 || gatewayAddr.toString().isEmpty()
                || dnsAddr1.toString().isEmpty()) {
            Log.e(TAG, "ip,mask or dnsAddr is wrong");
            return false;
        }

        // Searches the public constructors for one with two parameters whose simple type names are
        // InetAddress and int, and uses the first match.
        Constructor cons = null;
        Class linkaddressClass = null;
        try {
            linkaddressClass = Class.forName("android.net.LinkAddress");
            Constructor[] con = linkaddressClass.getConstructors();
            for (Constructor c : con) {
                Class[] pr = c.getParameterTypes();
                if (pr.length == 2) {
                    if (pr[0].getSimpleName().equals("InetAddress") && pr[1].getSimpleName().equals("int")) {
                        cons = c;
                        break;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        if (cons == null) {
            return false;
        }
        try {
            //public LinkAddress(java.net.InetAddress address, int prefixLength)
            linkAddress = (LinkAddress) cons.newInstance(inetAddr, prefixLength);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        staticConfig.ipAddress = linkAddress;
        staticConfig.gateway = gatewayAddr;
        staticConfig.dnsServers.add(dnsAddr1);
        // The second DNS server is optional and is added only when dns2 is not empty.
        if (!dns2.isEmpty()) {
            dnsAddr2 = NetUtils.parseInet4Address(dns2);
            staticConfig.dnsServers.add(dnsAddr2);
        }

        // Kept in the ipConfig field for the thread that netCallback starts.
        ipConfig = new IpConfiguration(IpConfiguration.IpAssignment.STATIC, IpConfiguration.ProxySettings.NONE, staticConfig, null);
        return true;
    }

    /**
     * Fills netInfo's addresses from the eth0 DHCP properties. Any missing value becomes the
     * emptyAddress string. Nothing is reported here.
     */
    public void loadDhcpInfo() {
        String ip = getDhcpProperty("eth0", "ipaddress");
        if (!TextUtils.isEmpty(ip)) {
            netInfo.ip = ip;
        } else {
            netInfo.ip = emptyAddress;
        }

        String mask = getDhcpProperty("eth0", "mask");
        if (!TextUtils.isEmpty(mask)) {
            netInfo.netmask = mask;
        } else {
            netInfo.netmask = emptyAddress;
        }

        String gateway = getDhcpProperty("eth0", "gateway");
        if (!TextUtils.isEmpty(gateway)) {
            netInfo.gateway = gateway;
        } else {
            netInfo.gateway = emptyAddress;
        }

        String dns1 = getDhcpProperty("eth0", "dns1");
        if (!TextUtils.isEmpty(dns1)) {
            netInfo.dns1 = dns1;
        } else {
            netInfo.dns1 = emptyAddress;
        }

        String dns2 = getDhcpProperty("eth0", "dns2");
        if (!TextUtils.isEmpty(dns2)) {
            netInfo.dns2 = dns2;
        } else {
            netInfo.dns2 = emptyAddress;
        }
    }

    /**
     * Copies the eth0 static address, netmask (from prefix length), gateway and up to two DNS
     * servers into netInfo, keeping earlier values for any part that is missing. It then reports
     * the address, netmask and gateway with setAppNet mode 0, and returns without reporting when
     * eth0 has no configuration or no static part.
     */
    public void loadStaticInfo() {
        if (ethernetManager.getConfiguration("eth0") == null) {
            return;
        }

        StaticIpConfiguration staticIpConfiguration = ethernetManager.getConfiguration("eth0").getStaticIpConfiguration();
        if (staticIpConfiguration == null) {
            return;
        }

        LinkAddress ipAddress = staticIpConfiguration.ipAddress;
        InetAddress inetAddress = staticIpConfiguration.gateway;
        ArrayList<InetAddress> arrayList = staticIpConfiguration.dnsServers;

        //读取当前的静态IP配置
        if (ipAddress != null) {
            netInfo.ip = ipAddress.getAddress().getHostAddress();
            netInfo.netmask = NetUtils.prefixLengthToNetmask(ipAddress.getPrefixLength());
        }

        if (inetAddress != null) {
            netInfo.gateway = inetAddress.getHostAddress();
        }

        if (!ListUtils.isEmpty(arrayList)) {
            netInfo.dns1 = arrayList.get(0).getHostAddress();
        }

        if (!ListUtils.isEmpty(arrayList) && arrayList.size() > 1) {
            netInfo.dns2 = arrayList.get(1).getHostAddress();
        }

        int staticRet = AppState.getInstance().getBusiness().setAppNet(0, netInfo.ip, netInfo.netmask, netInfo.gateway);
        Log.i(TAG, "staticIP --> " + staticRet);
    }
}
