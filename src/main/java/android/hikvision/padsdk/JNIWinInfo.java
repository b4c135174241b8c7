/*
 * Describes one window's playback setup: mode, stream type, a JNITimeSeg start time, a count of
 * valid entries, an enlarge flag and a JNICycleInfo array.
 */
package android.hikvision.padsdk;

public class JNIWinInfo {
    /*
    *0 循环播放，1 单个播放
    */
    public int mode;
    // 码流类型
    public int streamType;
    //回放时间段信息
    public JNITimeSeg startTime;
    //有效信息个数
    public int nums;
    //是否按照设定窗口放大
    public int isEnlarge;
    //循环相关信息
    public JNICycleInfo[] cycInfo;
    //该参数无意义
    public int param;

    public int valid;
    @Override
    public String toString() {
        return "";
    }
}
