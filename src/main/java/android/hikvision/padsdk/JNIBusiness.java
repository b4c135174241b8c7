/*
 * Native interface to a device and video-wall control library: every method is native, so the Java
 * class holds no state and all behaviour lives in the loaded libraries. Devices are identified by
 * JNIDevObj instances, windows by winIndex (sometimes paired with wallId), and output channels by
 * wallId, outputNo and chanNo. Callback objects given to the preview, playback, talk, exception,
 * SADP and web-server calls are passed to native code, which decides when to invoke them. Most
 * methods return an int whose meaning is defined natively.
 */
package android.hikvision.padsdk;

public class JNIBusiness {
    static {
        // Runs once on class initialization, loading SystemTransform before business_jni; if
        // either load fails, System.loadLibrary throws UnsatisfiedLinkError and the class cannot
        // initialize, so none of these natives can be called.
        System.loadLibrary("SystemTransform");
        System.loadLibrary("business_jni");
    }

    /**
     * The length is passed apart from the array, so the caller must keep it within data.length.
     */
    public native int WriteRecordData(byte[] data, int length);

    /**
     * The JNIDevInfo array is built natively; this declaration fixes neither its length nor
     * whether it can be null.
     */
    public native JNIDevInfo[] addDevice(JNIDevObj obj);

    /**
     * Pairs with unbindOutChan, which takes wallId, outputNo and chanNo instead of the winNo used
     * here.
     */
    public native int bindOutChan(int wallId, int outputNo, int winNo, JNIDevObj obj, int chanNo, int streamType, String name, String extra);

    //平台绑定
    public native int bindPlatform(int platformId, JNIDevObj obj);

    public native int changeWallWin(int winIndex, int x, int y, int width, int height);

    public native int createWallWin(int wallId, int row, int col);

    /**
     * Unlike createWallWin, which takes a row and column, this takes an explicit x, y, width and
     * height rectangle, as changeWallWin does, plus a mode.
     */
    public native int createWallWinLed(int wallId, int x, int y, int width, int height, int mode);

    /**
     * ctrlDevicePtz and ctrlDeviceZoom share one signature: a window index picks the target,
     * followed by command, speed and a stop value.
     */
    public native int ctrlDevicePtz(int winIndex, int command, int speed, int stop);

    public native int ctrlDeviceZoom(int winIndex, int command, int speed, int stop);

    /**
     * Scenes are addressed two ways: by output channel (wallId, outputNo, chanNo) here, or by
     * winIndex in ctrlWindowScene; the get and set scene methods follow the same split.
     */
    public native int ctrlOutChanScene(int wallId, int outputNo, int chanNo, int sceneNo, int cmd);

    public native int ctrlWindowScene(int winIndex, int sceneNo, int cmd);

    public native int decryptAsrFile(String path);

    /**
     * encryptCfgFile and decryptCfgFile take the same path and password pair, while decryptAsrFile
     * takes only a path.
     */
    public native int decryptCfgFile(String path, String password);

    public native int delDevWallCfg(int wallId, int row, int col);

    public native int destroyWallWin(int winIndex);

    public native int dvrCtrl(JNIDevObj obj, int cmd);

    public native int enablePtzModule(int enable);

    public native int encryptCfgFile(String path, String password);

    /**
     * One JNITimeSeg goes in as the search range, and results come back as an array of the same
     * type.
     */
    public native JNITimeSeg[] findRecFile(JNIDevObj obj, int chanNo, JNITimeSeg timeSeg);

    public native JNIOutputCfg[] getAllWallCfg(int wallId);

    public native JNIWinPosition[] getAllWallWin(int wallId);

    public native int getAudioCfg();

    //获取监控点配置信息
    public native String getCamName(int index, String name);

    public native JNIWallCfg[] getDevAllWallCfg(JNIDevObj obj, int chanNo);

    public native String getHcSecretKey(JNIDevObj obj);

    public native int getHcSecretStatus(JNIDevObj obj);

    public native JNIChanInfo[] getInputInfo(JNIDevObj obj);

    public native String getJoyVersion();//获取摇杆控制模块版本信息

    public native JNIWallDlp getLedRegion(int wallId);

    public native JNIChanInfo[] getLocalInfo(JNIDevObj obj);

    public native String getMcuVersion();

    public native int getOutChanCurrScene(int wallId, int outputNo, int chanNo);

    public native JNIWallScene[] getOutChanScenes(int wallId, int outputNo, int chanNo);

    public native JNIChanInfo[] getOutputInfo(JNIDevObj obj);

    public native JNISadpDevice[] getSadpDevice();

    public native String getSalt64();

    public native JNIWallResource[] getSearchResult(String keyword);

    public native JNIWinPosition getSingleWin(int winIndex);

    public native byte[] getVerityImage(int codeType); //获取验证码图片

    public native JNIWallDlp[] getWallDlp(int wallId, String name, int type);

    public native JNIEchoCfg getWallEchoCfg(int wallId);

    public native int getWallPermission();

    public native JNIWallResource[] getWallResource(int wallId, String name);

    public native JNIWallTvms[] getWallTvms();

    public native int getWinCurrScene(int winIndex);

    //获取窗口对应的设备
    public native JNIDevObj getWinDevice(int winIndex);

    /**
     * Returns an int array, whereas setWindowMult sets a single mult value.
     */
    public native int[] getWindowMultMode(int winIndex);

    public native JNIWallScene[] getWindowScenes(int winIndex);

    public native int isDeviceOnline(JNIDevObj obj);

    public native int isLedOutput(JNIDevObj obj, int chanNo);

    public native int localPlaybackCtrl(int cmd, JNITimeSeg timeSeg);

    /**
     * Of the two overloads, this one names a device, channel and time segment; the other takes
     * only a callback and a type, and localStopPlayback takes no arguments for either.
     */
    public native int localStartPlayback(JNIDevObj obj, int chanNo, JNITimeSeg timeSeg, JNIPreviewCallBack callBack);

    public native int localStartPlayback(JNIPreviewCallBack callBack, int type);

    public native int localStopPlayback();

    public native int loginOemServer(String ip, int port);

    public native int logoutOemServer();

    public native int mcuUpdate(String path);

    public native int oemPlayCtrl(String ip, int port, String name, int cmd, int param);

    public native int oemPtz(String ip, int port, String name, int cmd, int speed, int stop);

    public native int oemSelectWin(String ip, int port, String name);

    public native int oemWinOperate(String ip, int port, String name, int cmd, int param);

    //平台绑定修改配置
    public native int rebindPlatform(int platformId, JNIDevObj obj, String configInfo);

    public native int roamWindowEnlarge(int winIndex);

    /**
     * Takes security info plus separate password and network callbacks in one call, ahead of the
     * other SADP calls such as getSadpDevice and setSadpStatus.
     */
    public native int sadpInit(JNISecInfo secInfo, JNISadpPwdCallBack pwdCallBack, JNISadpNetCallBack netCallBack);

    public native int saveDevPicture();

    /**
     * As with WriteRecordData, length is passed apart from data and must stay within its bounds.
     */
    public native int savePlaybackPicture(byte[] data, int length, String path);

    public native int setAppActive(int active);

    public native int setAppNet(int dhcp, String ip, String mask, String gateway);

    public native int setAppPwd(String oldPwd, String newPwd);  //修改登录密码

    //设置输入/输出通道摄像机名称
    public native int setChanName(JNIDevObj obj, int chanType, String name);

    //设置日志级别
    public native int setDebugLevel(int level);

    public native int setDevWallCfg(JNIDevObj obj, int chanNo, JNIWallCfg cfg);

    //设置设备名称
    public native int setDeviceName(JNIDevObj obj, String name);

    public native int setHttpFlag(int flag);

    public native int setJoySens(int sens);

    public native int setLabels(int labels);

    //设置操作设备
    public native int setOperateDevice(JNIDevObj obj, int mode);

    public native int setOutChanSceneName(int wallId, int outputNo, int chanNo, int sceneNo, String name);

    public native int setSadpStatus(int status);

    public native int setStorageCfg(JNIStorageCfg cfg);

    public native int setStreamType(int winIndex, int chanNo, int streamType);

    public native int setSysLanguage(int language);

    public native int setWallMode(int mode);

    public native int setWallSize(int wallId, int rows, int cols);

    public native int setWinSceneName(int winIndex, int sceneNo, String name);

    //设置窗口分屏
    public native int setWindowMult(int winIndex, int mult);

    public native int startAudioTalk(JNIVoiceCallBack callBack);

    public native int startException(JNIExceptCallBack callBack);

    /**
     * Takes two callbacks: one for preview data and one for exceptions, the same exception type
     * startException accepts on its own.
     */
    public native int startPreview(int winIndex, JNIDevObj obj, int chanNo, int streamType, JNIPreviewCallBack previewCallBack, JNIExceptCallBack exceptCallBack);

    public native int startRecord(int winIndex);

    /**
     * One interval applies to the whole cycleInfos array; stopWallLoopCfg takes wallId and
     * winIndex rather than outputNo and chanNo.
     */
    public native int startWallLoopCfg(int wallId, int outputNo, int chanNo, int interval, JNICycleInfo[] cycleInfos);

    /**
     * Wall form of startPreview: it adds wallId, winMode and mult and takes no callbacks;
     * stopWallPreview and stopWallAllPreview are its stop calls.
     */
    public native int startWallPreview(int wallId, int winIndex, JNIDevObj obj, int chanNo, int streamType, int winMode, int mult);

    public native int startWebServer();

    /**
     * Overload of startWebServer that also hands a JNIWebCallBack to native code.
     */
    public native int startWebServer(JNIWebCallBack callBack);

    public native int stopAllPreview();

    public native int stopAudioTalk();

    public native int stopPreview(int winIndex);

    public native int stopRecord(int winIndex);

    public native int stopWallAllPreview(int wallId);

    public native int stopWallLoopCfg(int wallId, int winIndex);

    public native int stopWallPreview(int wallId, int winIndex);

    public native JNIWallResource switchWallNextPrev(int wallId, int winIndex, int direction, int type);

    public native int unbindOutChan(int wallId, int outputNo, int chanNo);

    //平台解除绑定
    public native int unbindPlatform(int platformId);

    public native int updateResList();

    public native int windowEnlarge(int winIndex, int enlarge);

    public native int windowGetPlayTime(int wallId, int winIndex);

    /**
     * Takes the same wall, window, device, channel and stream inputs as startWallPreview plus a
     * JNITimeSeg; windowPlaybackCtrl and windowGetPlayTime address the same wallId and winIndex
     * pair, while windowStopPlayback takes none.
     */
    public native int windowPlaybackCfg(int wallId, int winIndex, JNIDevObj obj, int chanNo, int streamType, JNITimeSeg timeSeg);

    public native int windowPlaybackCtrl(int wallId, int winIndex, int cmd, int param);

    public native int windowSetTop(int winIndex);

    public native int windowStopPlayback();

    /**
     * writeLog takes a level, type, tag and text, while writeOperationLog below takes a parameter,
     * type and text with no tag.
     */
    public native int writeLog(int level, int type, String tag, String log);

    //写操作信息到日志
    public native int writeOperationLog(int parameter, int type, String log);
}
