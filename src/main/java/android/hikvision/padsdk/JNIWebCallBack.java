/*
 * Declares the handlers that a web configuration side calls into: keyboard info, network, users,
 * input channels, login, simple and file operations, device batches and devices, encoding
 * parameters, and loops. Each returns an int. Most take an operFlag that chooses the operation,
 * often with a count and an array of records. Implementations supply the behaviour, and the
 * interface holds no state.
 */
package android.hikvision.padsdk;

public interface JNIWebCallBack {
    // kb数据获取
    public int webGetKBInfo(JNIWebKBInfo obKBInfo);
    // 网络配置
    public int webNetCfg(int operFlag, JNIWebNetCfg netCfgInfo);
    // 用户配置
    public int webUserCfg(int operFlag, int userNums, JNIWebUserInfo[] userInfo);
    // 输入通道配置
    public int webInputChanCfg(int operFlag, int chanNums, JNIWebInputChan[] chanInfo);
    // 用户登录(不需要配置)
    public int webUserLogin(JNIWebUserInfo userInfo);
    // 用户操作(不需要配置)
    public int webSimpleOperate(int operFlag, int chanNo);
    // 文件操作(不需要配置)
    public int webFileOperate(int operFlag, int netMode, JNIPathObj pathCfg);
    // 批量设备操作(不需要配置)
    public int webDevBatchCfg(int operFlag, int[] devNums, JNIDevObj[] devInfo);
    // 设备配置(不需要配置)
    public int webDevCfg(int operFlag, int devNums, JNIWebDevInfo[] devInfo);
    // 编码通道配置(不需要配置)
    public int webEncodePara(int operFlag, JNIEncodePara encodePara);
    // 循环配置
    public int webLoopCfg(int operFlag, int loopNums, JNIWebLoopInfo[] loopInfo);
}
