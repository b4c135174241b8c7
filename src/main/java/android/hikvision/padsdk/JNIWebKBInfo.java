/*
 * Carries the keyboard's model, serial number, and the version strings of its boards and software
 * as seven plain string fields.
 */
package android.hikvision.padsdk;

public class JNIWebKBInfo {

    // 键盘型号
    public String devType;
    // 键盘序列号
    public String serialNo;
    // 主控板版本号
    public String mainCtrl;
    // 主解码板版本号
    public String decoder;
    // mcu版本号
    public String mcu;
    // android版本号
    public String android;
    // 系统版本号
    public String system;

    public JNIWebKBInfo(){}

    /**
     * Each argument is stored in the field of the same name, in declaration order.
     */
    public JNIWebKBInfo(String devType, String serialNo, String mainCtrl, String decoder, String mcu, String android, String system) {
        this.devType = devType;
        this.serialNo = serialNo;
        this.mainCtrl = mainCtrl;
        this.decoder = decoder;
        this.mcu = mcu;
        this.android = android;
        this.system = system;
    }
}
