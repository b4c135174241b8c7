/*
 * Converts between IPv4 address forms and checks connectivity. It parses a dotted address, turns a
 * prefix length into a dotted netmask and back, formats an int address, and asks the application's
 * ConnectivityManager whether the active network is connected or connecting.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.util.Log;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;

import java.net.Inet4Address;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils {
    public static Inet4Address parseInet4Address(String addr) {
        try {
            // An IPv6 literal gives an address that is not an Inet4Address, so the cast throws and
            // null is returned; an IllegalArgumentException from parsing also gives null.
            return (Inet4Address) NetworkUtils.numericToInetAddress(addr);
        } catch (ClassCastException cce) {
            return null;
        } catch (IllegalArgumentException cce) {
            return null;
        }
    }

    public static String prefixLengthToNetmask(int prefixLength) {
        String subMask = null;
        int evalue = 8;
        int selfMul = 0;
        // cnt is the number of full octets and surplus the leftover bits; the loop adds 2^7, 2^6,
        // and so on for each leftover bit. Prefix 20 gives cnt 2, surplus 4 and selfMul
        // 128+64+32+16 = 240, which is placed between the cnt-2 resource string and its
        // supplement. A prefix of 40 or more makes cnt above 4 and returns null.
        int cnt = prefixLength / 8;
        int surplus = prefixLength % 8;

        for(int i = evalue; i > evalue-surplus; i--) {
            int x = (int)Math.pow(2, i-1);
            selfMul += x;
        }

        if(cnt == 0) {
            subMask = selfMul+CustomApplication.getInstance().getResources().getString(R.string.default_subnet_mask_supplement_3);
        }else if(cnt == 1){
            subMask = CustomApplication.getInstance().getResources().getString(R.string.default_subnet_mask_1)+selfMul+CustomApplication.getInstance().getResources().getString(R.string.default_subnet_mask_supplement_2);
        }else if(cnt == 2){
            subMask = CustomApplication.getInstance().getResources().getString(R.string.default_subnet_mask_2)+selfMul+CustomApplication.getInstance().getResources().getString(R.string.default_subnet_mask_supplement_1);

        }else if(cnt == 3){
            subMask = CustomApplication.getInstance().getResources().getString(R.string.default_subnet_mask_3)+selfMul;
        }else if(cnt == 4){
            subMask = CustomApplication.getInstance().getResources().getString(R.string.default_subnet_mask_4);
        }
        return subMask;
    }

    public static String intToIpAddress(int ipAddress) {
        return NetworkUtils.intToInetAddress(ipAddress).getHostAddress();
    }
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)CustomApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        return !(info == null || !info.isConnectedOrConnecting());
    }
    /**
     * 子网掩码转换为掩码长度
     */
    public static int netmaskToPrefixLength(String maskStr) {
        // Accepts a dotted quad whose four parts are each 0 to 255, or a bare prefix length from 0
        // to 32; anything else is logged and gives 0.
        Pattern pattern = Pattern
                .compile("(^((\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$)|^(\\d|[1-2]\\d|3[0-2])$");
        Matcher m = pattern.matcher(maskStr);
        if (!m.matches()) {
            Log.e("NetUtils", "subMask is error");
            return 0;
        }

        int inetMask = 0, count = 0;
        String[] ipList = maskStr.split("\\.");
        if (ipList.length == 1) {
            return Integer.parseInt(maskStr);
        }
        for (int n = 0; n < ipList.length; n++) {
            inetMask = Integer.parseInt(ipList[n]);
            String bits = new StringBuffer(Integer.toBinaryString(inetMask)).reverse().toString();
            // count the set bits of this octet
            for (int i = 0; i < bits.length(); i++) {
                i = bits.indexOf("1", i);
                if (i == -1) {
                    break;
                }
                count++;
            }
        }
        return count;
    }
}
