/*
 * Holds a TV wall's output configuration: grid rows and columns, names, channel, movability,
 * display mode and LED flag, plus the type and seam-compensation fields.
 */
package android.hikvision.padsdk;

public class JNIOutputCfg {
	public int row; //电视墙行数
	public int col; //电视墙列数
	public String devName; //大电视墙设备名称
	public String chanName; //大电视墙通道名称
	public int chan;
	public int movable; //是否可以移动
	public int mode; //模式。0－1024*768；1－720P; 2-1080p
	public int isLed; //是否是LED矩阵
	public int type; // 需要上传电视墙支持4X3分割
	public int ledX; // 需要上传拼缝补偿的x坐标
	public int ledY; // 需要上传拼缝补偿的y坐标
	public int ledW; // 需要上传拼缝补偿的宽度
	public int ledH; // 需要上传拼缝补偿的高度
	public int ledTotalW; // 需要上传拼缝补偿的整墙宽度
	public int ledTotalH; // 需要上传拼缝补偿的整墙高度

	public JNIOutputCfg(){
		
	}
	
	/**
	 * Sets only the first eight fields. type and all six led fields stay 0 and must be assigned
	 * afterwards when needed.
	 */
	public JNIOutputCfg(int row, int col, String devName, String chanName,
			int chan, int movable, int mode, int isLed) {
		this.row = row;
		this.col = col;
		this.devName = devName;
		this.chanName = chanName;
		this.chan = chan;
		this.movable = movable;
		this.mode = mode;
		this.isLed = isLed;
	}
}
