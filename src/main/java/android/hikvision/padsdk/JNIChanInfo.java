/*
 * One channel's description held in public fields: number, composite mode, type, name and starting
 * channel number; getInputInfo, getOutputInfo and getLocalInfo return arrays of it.
 */
package android.hikvision.padsdk;

public class JNIChanInfo {
    public JNIChanInfo(){}
    /** 通道号 **/
    public int chanNo;
    /** 复合模式 **/
    public int mode;
    /** 通道类型 **/
    public int type;
    /** 通道名称 **/
    public String chanName;
    /** 起始通道号 **/
    public int startNo;
    public JNIChanInfo(int chanNo, int mode, int type, String chanName, int startNo){
        this.chanNo = chanNo;
        this.mode = mode;
        this.type = type;
        this.chanName = chanName;
        this.startNo = startNo;
    }
}
