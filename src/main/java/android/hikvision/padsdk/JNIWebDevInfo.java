/*
 * Holds one configured device's details: index, name, type, version, address and port, login
 * credentials, an empty-password flag, a code and a login mode. One constructor sets every field.
 * The other skips the index, type, version and empty-password flag.
 */
package android.hikvision.padsdk;

public class JNIWebDevInfo {

    // 设备索引
    public int devIdx;
    // 设备名称
    public String name;
    // 设备类型
    public int deviceType;
    // 设备版本号
    public String deviceVersion;
    // IP地址
    public String ip;
    // 端口号
    public int port;
    // 用户名
    public String userName;
    // 密码
    public String passWord;
    // 空密码标志，0-不是空密码，1-是空密码
    public int nullPasw;
    // 设备code
    public String code;
    // 配置登录模式
    public int loginMode;


    public JNIWebDevInfo() {
    }

    /**
     * Arguments map one to one onto the fields, in declaration order.
     */
    public JNIWebDevInfo(int devIdx, String name, int deviceType, String deviceVersion, String ip, int port, String userName, String passWord, int nullPasw, String code, int loginMode) {
        this.devIdx = devIdx;
        this.name = name;
        this.deviceType = deviceType;
        this.deviceVersion = deviceVersion;
        this.ip = ip;
        this.port = port;
        this.userName = userName;
        this.passWord = passWord;
        this.nullPasw = nullPasw;
        this.code = code;
        this.loginMode = loginMode;
    }

    /**
     * devIdx, deviceType and nullPasw stay 0, and deviceVersion stays null. The parameters
     * password and loginModel are stored in passWord and loginMode.
     */
    public JNIWebDevInfo(String name, String ip, int port, String userName, String password, String code, int loginModel) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.userName = userName;
        this.passWord = password;
        this.code = code;
        this.loginMode = loginModel;
    }
}
