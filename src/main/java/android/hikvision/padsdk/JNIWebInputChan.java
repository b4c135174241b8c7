/*
 * Holds one input channel entry: the current index and oldIdx side by side, the source device
 * version, address and port, the channel number and name, and integer codes for channel type,
 * stream type, transport protocol and vendor. The paired indices keep an entry's previous index
 * next to its current one.
 */
package android.hikvision.padsdk;

public class JNIWebInputChan {

    // 解码卡索引号
    public int idx;
    // 解码卡原索引号
    public int oldIdx;
    // 设备版本号
    public String deviceVersion;
    // IP地址
    public String ip;
    // 端口号
    public int port;
    // 配置通道号
    public int channelNo;
    // 输入通道名称
    public String chanName;
    // 输入通道类型
    public int chanType;
    // 子码流
    public int streamType;
    // 取流协议
    public int transProtocol;
    // 输入通道厂商类型
    public int factory;

    public JNIWebInputChan() {
    }

    /**
     * Arguments follow the field declaration order exactly. The no-argument constructor leaves
     * every number 0 and every string null.
     */
    public JNIWebInputChan(int idx, int oldIdx, String deviceVersion, String ip, int port, int channelNo, String chanName, int chanType, int streamType, int transProtocol, int factory) {
        this.idx = idx;
        this.oldIdx = oldIdx;
        this.deviceVersion = deviceVersion;
        this.ip = ip;
        this.port = port;
        this.channelNo = channelNo;
        this.chanName = chanName;
        this.chanType = chanType;
        this.streamType = streamType;
        this.transProtocol = transProtocol;
        this.factory = factory;
    }
}
