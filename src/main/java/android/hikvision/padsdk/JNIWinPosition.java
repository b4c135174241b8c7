package android.hikvision.padsdk;

/**
 * Has no explicit constructor, so all fields start at 0 and winInfo at null.
 */
public class JNIWinPosition {


    //窗口类型0 单个显示窗口1 画中画小窗口 2画中画中窗口3 画中画大窗口
    public int winType ;

    //x坐标
    public int x;
    //y坐标
    public int y;
    //窗口宽度
    public int w;
    //窗口高度
    public int h;
    //乘以几倍
    public int mult;
    //是否可以移动
    public int movable;
    //大窗口编号
    public int hWin;

    public JNIWinInfo[] winInfo;

    @Override
    public String toString() {
        return "";
    }
}
