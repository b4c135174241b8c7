/*
 * Describes one wall output for display: its id and name, grid size, an isLed flag, overall wall
 * size, and the screen rectangle given by ledX, ledY, ledWidth and ledHeight, plus a grid array.
 * One constructor covers the simple grid case and the other the full geometry case. Neither fills
 * grid.
 */
package android.hikvision.padsdk;

public class JNIWallDlp {
    //输出口编号
    public int id;
    //输出口名称
    public String name;
    //行数
    public int rows;
    //列数
    public int columns;

    public int isLed;
    //电视墙宽度
    public int wallWidth;
    //电视墙高度
    public int wallHeight;
    //屏幕x起始位置
    public int ledX;
    //屏幕y起始位置
    public int ledY;
    //屏幕宽度值
    public int ledWidth;
    //屏幕高度值
    public int ledHeight;

    public JNIWallDlp(){}

    /**
     * Sets only the identity, grid size and isLed. The wall size and screen rectangle fields stay
     * 0.
     */
    public JNIWallDlp(int id, String name, int rows, int columns, int isLed) {
        this.id = id;
        this.name = name;
        this.rows = rows;
        this.columns = columns;
        this.isLed = isLed;
    }

    /**
     * isLed comes third here, before the geometry, and rows and columns come last. This is unlike
     * the shorter constructor, where rows and columns come before isLed.
     */
    public JNIWallDlp(int id, String name, int isLed, int wallWidth, int wallHeight, int ledX, int ledY, int ledWidth, int ledHeight, int rows, int columns) {
        this.id = id;
        this.name = name;
        this.isLed = isLed;
        this.wallWidth = wallWidth;
        this.wallHeight = wallHeight;
        this.ledX = ledX;
        this.ledY = ledY;
        this.ledWidth = ledWidth;
        this.ledHeight = ledHeight;
        this.rows = rows;
        this.columns = columns;
    }

    /**
     * No constructor assigns this array, so it stays null until a caller sets it.
     */
    public JNIGridInfo[] grid;
}
