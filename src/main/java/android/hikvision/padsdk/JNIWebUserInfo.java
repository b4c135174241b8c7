/*
 * Holds one user entry: index, name, password, empty-password flag, the devices linked to the user
 * and a salt string.
 */
package android.hikvision.padsdk;

public class JNIWebUserInfo {

    // 用户索引
    public int userIdx;
    // 用户名
    public String userName;
    // 密码
    public String passWord;
    // 空密码标志，0-不是空密码，1-是空密码
    public int nullPasw;
    // 有效关联设备数
    public int devCount;
    // 关联设备索引
    public int[] devIdx;
    // 混淆符
    public String userSalt;

    public JNIWebUserInfo(){}

    /**
     * The last parameter, devCrodId, is stored in userSalt. devIdx is kept by reference, and
     * devCount is stored as given without being compared with the array's length.
     */
    public JNIWebUserInfo(int userIdx, String userName, String passWord, int nullPasw, int devCount, int[] devIdx, String devCrodId) {
        this.userIdx = userIdx;
        this.userName = userName;
        this.passWord = passWord;
        this.nullPasw = nullPasw;
        this.devCount = devCount;
        this.devIdx = devIdx;
        this.userSalt = devCrodId;
    }
}
