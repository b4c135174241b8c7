/*
 * Holds one wall output's settings: enable flag, grid rows and columns, output index and type,
 * channel name and an isLed flag. It is a plain data holder with public fields and no logic.
 */
package android.hikvision.padsdk;

public class JNIWallCfg {

    //使能
    public int enable;
    //行数  0~9
    public int row;
    //列数  0~9
    public int column;

    //输出索引号
    public int outputNo;
    //输出类型
    /**
     *  LED, LED输出口
     *  Dvi = 1, DVI输出
     *  HDMI = 2, HDMI输出
     *  IP屏
     */
    public int outputType;

    //输出口名称
    public String chanName;
    public int isLed;

    public JNIWallCfg(){}

    /**
     * The parameter order puts outputNo and outputType before row and column, which differs from
     * the field declaration order. Positional calls must follow this signature, not the field
     * list.
     */
    public JNIWallCfg(int enable, int outputNo, int outputType, int row, int column, String chanName, int isLed) {
        this.enable = enable;
        this.outputNo = outputNo;
        this.outputType = outputType;
        this.row = row;
        this.column = column;
        this.chanName = chanName;
        this.isLed = isLed;
    }
}
