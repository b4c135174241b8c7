/*
 * Describes one loop: its id, name, interval and the input channel numbers it steps through.
 */
package android.hikvision.padsdk;

public class JNIWebLoopInfo {

    // 循环ID
    public int loopId;
    // 循环名称
    public String loopName;
    // 循环间隔时间
    public int loopTime;
    // 循环通道数
    public int channelNum;
    // 输入通道数组
    public int[] channelNo;

    public JNIWebLoopInfo(){}

    /**
     * channelNo is stored by reference, so later changes to the caller's array show up here.
     * channelNum is kept as given and is not compared with channelNo.length.
     */
    public JNIWebLoopInfo(int loopId, String loopName, int loopTime, int channelNum, int[] channelNo) {
        this.loopId = loopId;
        this.loopName = loopName;
        this.loopTime = loopTime;
        this.channelNum = channelNum;
        this.channelNo = channelNo;
    }
}
