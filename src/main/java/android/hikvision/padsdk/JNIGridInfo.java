/*
 * Describes whether a screen is spliced and, if so, its LED grid origin and cell size. The empty
 * constructor leaves all five fields at 0, which means not attached.
 */
package android.hikvision.padsdk;

public class JNIGridInfo {
	public int attached; //某屏是否被拼接。0－没有，1－有
	public int ledStartX; //最小点阵X坐标
	public int ledStartY; //最小点阵Y坐标
	public int ledGridWidth; //一格点阵的宽度
	public int ledGridHeith; //一格点阵的高度
	
	public JNIGridInfo() {
	}

	/**
	 * The five arguments map in order to attached, ledStartX, ledStartY, ledGridWidth and
	 * ledGridHeith.
	 */
	public JNIGridInfo(int attach, int ledX, int ledY, int ledW, int ledH) {
		this.attached = attach;
		this.ledStartX = ledX;
		this.ledStartY = ledY;
		this.ledGridWidth = ledW;
		this.ledGridHeith = ledH;
	}
}
