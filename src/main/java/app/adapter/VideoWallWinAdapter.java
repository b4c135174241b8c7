/*
 * Keeps a FrameLayout of window views in step with video wall windows whose rects are in device
 * units, where each screen spans 1920 units. ratioX and ratioY convert between those units and
 * container pixels. setPositions and addPosition supply rects, rebuildWindows and
 * addWindowIfVisible inflate views for windows inside the row and column range, and setWallRange
 * rescales and relays them out. WindowTouchListener events select, resize, lock and snap
 * selectedWin, the one shared current window. fixWindowPosition snaps edited rects to screen
 * borders and reports them through Listener.onWindowRectChanged; callback is used without null
 * checks, so setListener must run first.
 */
package app.adapter;

import android.app.Activity;
import android.hikvision.padsdk.JNIWinPosition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.logging.AppLog;
import app.model.MapSize;
import app.model.ScreenRect;
import app.model.WallInfo;
import app.model.win.VideoWinStruct;
import app.util.CallerLog;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoWallWinAdapter {
    private FrameLayout container;              // 装载窗口的容器
    private Activity activity; // 所在的Activity
    /**
     * Chooses the wall source in getWallRange and the touch rules. Modes 1, 4, 5 and 102 are
     * tested; any other mode acts like mode 5 for the wall range.
     */
    private int mode;
    private List<VideoWinStruct> windows; // 已创建的窗口列表
    private JNIWinPosition[] winPositions; // 当前设备上获取的窗口信息

    /**
     * Row and column range of the wall, 1-based and inclusive. Device x of the first shown column
     * is 1920 * (colStart - 1).
     */
    private int rowStart = 1, rowEnd = 4;
    private int colStart = 1, colEnd = 4;

    private int screenWidth, screenHeight;   // 窗口列表容器宽高
    private float scaleX, scaleY;              // 单个屏幕在容器中的宽高
    /**
     * Container pixels per device unit. For example, a 1280 px wide container with 4 columns gives
     * 320 px per screen, so ratioX = 320 / 1920 ≈ 0.167.
     */
    private float ratioX, ratioY;        // 坐标缩放比例

    private WindowTouchListener touchController;   // 触摸事件处理类

    private VideoWinStruct selectedWin; // 当前选择的窗口


    public VideoWallWinAdapter(FrameLayout container, Activity context, int mode) {
        windows = new ArrayList<>();

        this.container = container;
        activity = context;
        this.mode = mode;

        // 计算窗口容器的最大宽高和窗口与主屏的缩放比例
        screenWidth = ScreenUtils.getScreenWidth();
        // The container height is the screen height less 72 pixels.
        screenHeight = ScreenUtils.getScreenHeight() - 72;

        rowEnd = getWallRange().row;
        colEnd = getWallRange().col;
        // Ends below 1 are raised to 1 so the column and row counts below are never zero when used
        // as divisors.
        if (rowEnd < 1) {
            rowEnd = 1;
            AppLog.logWarnPair("WinAdapter --> ", "wall col  can not be zero !");
        }
        if (colEnd < 1) {
            colEnd = 1;
            AppLog.logWarnPair("WinAdapter --> ", "wall row can not be zero !");
        }
        int col = colEnd - colStart + 1;
        int row = rowEnd - rowStart + 1;

        // Integer division happens before the float store, so per-screen pixel size is rounded
        // down. For example, 1285 / 4 gives 321.
        scaleX = screenWidth / col;
        scaleY = screenHeight / row;

        ratioX = scaleX / 1920;
        ratioY = scaleY / 1920;

        // 窗口触摸处理初始化
        touchController = new WindowTouchListener();
        // Bounds are the per-screen pixel size times the count, so any pixels left over by the
        // rounding are outside the touch area.
        touchController.setScreenBounds(screenWidth / col * col, screenHeight
                / row * row);
        touchController
                .setCallback(new WindowTouchListener.WindowActionListener() {
                    @Override
                    public void onResize(ScreenRect rect) {
                        applyRectFromCallback(rect);
                    }

                    @Override
                    public void onPress(VideoWinStruct struct, int x, int y) {
                        selectWindow(struct, x, y);
                    }

                    @Override
                    public void onSingleClick() {
                        fixWindowPosition();
                    }

                    @Override
                    public void onLongClick() {
                        toggleWindowLock();
                    }

                    @Override
                    public void onDoubleClick(final VideoWinStruct struct) {
                        Log.v("WinTouchListener --> ", "onDoubleClick");
                        Log.v("WinTouchListener --> ", "mode==" + mode);
                        Log.v("WinTouchListener --> ",
                                "struct.movable==" + struct.movable);
                        // In mode 4 a double click only opens a movable window; it never snaps or
                        // restores.
                        if (mode == 4) {
                            if (struct.movable == 1) {
                                callback.onWindowOpen(struct.winId);
                            }

                        } else {
                            if (mode == 5) {
                                // savedLeft of -1 means no rect is saved (see resetWindowRect), so the
                                // window is marked initialized and snapped. Otherwise the rect
                                // saved by readWindowLayout is put back.
                                if (selectedWin.savedLeft != -1) {
                                    // 恢复尺寸
                                    restoreWindowSize();
                                    return;
                                } else {
                                    selectedWin.initialized = true;
                                }
                            }
                            // 根据窗口所在位置的坐标，将其吸附在相应的网格区域上
                            snapWindowToGrid();
                            return;
                        }
                    }
                });
    }

    // 读取窗口位置信息
    private void readWindowLayout(VideoWinStruct struct) {
        if (mode == 5) {
            // struct and selectedWin are the same object when called from confirmLayout, so the
            // saved rect lands on the window being saved.
            VideoWinStruct videoWinStruct = selectedWin;
            if (videoWinStruct.initialized) {

                // Must run before struct.x..h are overwritten below. The saved fields keep the
                // previous device rect converted to container pixels, which restoreWindowSize
                // applies as margins and size without conversion.
                videoWinStruct.savedLeft = Math.round((struct.x - 1920
                        * (colStart - 1))
                        * ratioX);
                selectedWin.savedTop = Math.round((struct.y - 1920
                        * (rowStart - 1))
                        * ratioY);
                selectedWin.savedWidth = Math.round(struct.w * ratioX);
                selectedWin.savedHeight = Math.round(struct.h * ratioY);

            } else {
                resetWindowRect(struct);
            }

        }

        // Reads the view's current pixel rect and turns it back into device units. For example,
        // leftMargin 320 with ratioX 1/6 and colStart 1 gives x 1920.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) struct.layout
                .getLayoutParams();

        // 转换为与分辨率无关的坐标
        struct.x = Math.round(fl.leftMargin / ratioX
                + 1920 * (colStart - 1));
        struct.y = Math.round(fl.topMargin / ratioY
                + 1920 * (rowStart - 1));
        struct.w = Math.round(fl.width / ratioX);
        struct.h = Math.round(fl.height / ratioY);
    }

    /**
     * Must be set through setListener before any touch, selection or close, as it is called
     * without a null check.
     */
    private Listener callback;

    private void selectWindow(VideoWinStruct win, int x, int y) {
        // A window not in the windows list, such as one dropped by a rebuild, is treated like a
        // press on empty space and clears the selection.
        if (win == null || !windows.contains(win)) {
            Log.i("VideoWallOprWinAdapter", "mSelectedWin is null");
            clearSelection();
            return;
        }

        // The press point goes to the custom layout first, so getSubWindowNo below returns the
        // sub-window under the touch.
        win.customLayout.layoutWindow(x, y);
        win.customLayout.setWindowSelected(true);
        if (selectedWin != null) {
            if (selectedWin.winId == win.winId) {
                // On the same window, listeners hear onLayoutChanged only when the touched
                // sub-window differs from the stored currentIndex.
                if (win.currentIndex != win.customLayout.getSubWindowNo()) {
                    callback.onLayoutChanged();
                    win.currentIndex = win.customLayout.getSubWindowNo();
                }
            } else {
                // clearSelection already calls onLayoutChanged for the old window, so switching
                // windows fires it twice before the new window is stored.
                clearSelection();
                callback.onLayoutChanged();
                selectedWin = win;
                selectedWin.currentIndex = win.customLayout.getSubWindowNo();
            }
        } else {
            selectedWin = win;
            selectedWin.currentIndex = win.customLayout.getSubWindowNo();
        }
        Log.v("onSelect struct -->", selectedWin.toString());

        callback.onWindowSelected(selectedWin, true);
        // 点击窗口置顶
        container.removeView(selectedWin.layout);
        container.addView(selectedWin.layout);
    }

    /**
     * 长按时将当前窗口设为选中状态，其余窗口取消选中
     */
    private void toggleWindowLock() {
        VideoWinStruct videoWinStruct = selectedWin;

        if (videoWinStruct == null) {
            return;
        }

        int winType = videoWinStruct.winType;
        // Window types 1, 2 and 3 can never be marked by a long press.
        if (winType == 1
                || winType == 2
                || winType == 3) {
            return;
        } else {
            // Fixed windows (movable 0) cannot be marked in modes 1, 4 and 102.
            if (videoWinStruct.movable == 0
                    && ((mode == 1)
                    || (mode == 4)
                    || (mode == 102))) {
                return;
            }

            // Only sets the mark: a long press on an already marked window changes nothing, and
            // every other window loses its mark.
            if (!selectedWin.selected) {
                selectedWin.setSelected(true);

                for (int i = 0; i < windows.size(); i++) {
                    if (selectedWin != windows.get(i)) {
                        windows.get(i).setSelected(false);
                    }
                }
            }
        }
    }

    // 恢复尺寸
    private void restoreWindowSize() {
        // The saved fields are already container pixels, so they go straight into the layout
        // params. fixWindowPosition then snaps the rect and reports it in device units.
        View layView = selectedWin.layout;
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) layView
                .getLayoutParams();
        fl.width = selectedWin.savedWidth;
        fl.height = selectedWin.savedHeight;
        fl.setMargins(selectedWin.savedLeft, selectedWin.savedTop, 0, 0);
        layView.setLayoutParams(fl);
        layView.requestLayout();

        fixWindowPosition();

    }

    // 手动设置窗口的位置,并向协议层传递坐标
    private void fixWindowPosition() {
        if (selectedWin == null) {
            Log.e("VideoWallOprWinAdapter", "setWindowPosition, mSelectedWin is null");
            return;
        }

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) selectedWin.layout
                .getLayoutParams();

        // Pixel margins become device units offset by the first shown screen. With colStart 2 the
        // leftmost pixel maps to x 1920.
        int xCoordinate = Math.round(flp.leftMargin / ratioX
                + 1920 * (colStart - 1));
        int yCoordinate = Math.round(flp.topMargin / ratioY
                + 1920 * (rowStart - 1));
        int w = Math.round(flp.width / ratioX);
        int h = Math.round(flp.height / ratioY);
        // Dividing by 19.2 (1920 / 100) logs each value as a percent of one screen.
        CallerLog.logInfoIfEnabled("SureSize start -->  x=" + xCoordinate / 19.2 + " y=" + yCoordinate / 19.2
                + " w=" + w / 19.2 + " h=" + h / 19.2);

        // 坐标距离屏幕边界小于100时，吸附到最近的屏幕边界
        int xCoordinatelet = roundingValue(xCoordinate, 1920, 100);
        int yCoordinatetop = roundingValue(yCoordinate, 1920, 100);

        CallerLog.logInfoIfEnabled("SureSize LeftTop --> x=" + xCoordinatelet / 19.2 + " y=" + yCoordinatetop / 19.2
                + " w=" + w / 19.2 + " h=" + h / 19.2);

        // If the left or top edge did not snap and is not on a screen border, the window is
        // shifted so its far edge snaps instead, keeping the size. For example, x 500 with w 1380
        // ends at 1880, which snaps to 1920, so x becomes 540.
        if (xCoordinate == xCoordinatelet && xCoordinate % 1920 != 0) {
            xCoordinatelet = roundingValue(xCoordinatelet + w, 1920, 100) - w;
        }
        if (yCoordinate == yCoordinatetop && yCoordinate % 1920 != 0) {
            yCoordinatetop = roundingValue(yCoordinatetop + h, 1920, 100) - h;
        }
        CallerLog.logInfoIfEnabled("SureSize RightBottom --> x=" + xCoordinatelet / 19.2 + " y=" + yCoordinatetop / 19.2
                + " w=" + w / 19.2 + " h=" + h / 19.2);

        // Type 5 windows keep at least 240 units of size and at least 240 units inside any screen
        // they touch.
        if (selectedWin.winType == 5) {
            if (w < 240) {
                Log.w("VideoWallOprWinAdapter", "width = " + w);
                w = 240;
            }

            if (h < 240) {
                Log.w("VideoWallOprWinAdapter", "height = " + h);
                h = 240;
            }

            // A left or top edge closer than 240 units to the next border is pulled back to 1680
            // inside its own screen. For example, x 3750 has 90 units left, so it becomes 1920 +
            // 1680 = 3600.
            if (1920 - (xCoordinatelet % 1920) < 240) {
                Log.w("VideoWallOprWinAdapter", "xCoordinate = " + xCoordinatelet);
                xCoordinatelet = (xCoordinatelet / 1920) * 1920
                        + 1680;
            }
            if (1920 - (yCoordinatetop % 1920) < 240) {
                Log.w("VideoWallOprWinAdapter", "yCoordinate = " + yCoordinatetop);
                yCoordinatetop = (yCoordinatetop / 1920) * 1920
                        + 1680;
            }

            int xCoordinateright = xCoordinatelet + w;
            int yCoordinatebottom = yCoordinatetop + h;

            // A right or bottom edge that enters a screen by under 240 units is pushed to 242
            // units into it. For example, left 1000 and right 2000 give w = 1920 + 242 - 1000 =
            // 1162.
            if (xCoordinateright % 1920 != 0 && xCoordinateright % 1920 < 240) {
                Log.w("VideoWallOprWinAdapter", "right = " + xCoordinateright);
                w = (xCoordinateright / 1920) * 1920 + 240 + 2
                        - xCoordinatelet;
            }

            if (yCoordinatebottom % 1920 != 0 && yCoordinatebottom % 1920 < 240) {
                Log.w("VideoWallOprWinAdapter", "bottom = " + yCoordinatebottom);
                h = (yCoordinatebottom / 1920) * 1920 + 240 + 2
                        - yCoordinatetop;
            }
        }
        Log.d("SureSizeForJNI --> end", " x=" + xCoordinatelet + " y=" + yCoordinatetop + " w=" + w + " h=" + h);

        // 设置窗口的位置等信息
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) selectedWin.layout.getLayoutParams();

        // Converts the snapped device rect back to pixels so the view shows what is reported.
        // Rounding can move it a pixel from the original.
        int left = Math.round((xCoordinatelet - 1920 * (colStart - 1)) * ratioX);
        int top = Math.round((yCoordinatetop - 1920 * (rowStart - 1)) * ratioY);
        fl.width = Math.round(w * ratioX);
        fl.height = Math.round(h * ratioY);
        fl.setMargins(left, top, 0, 0);
        selectedWin.layout.setLayoutParams(fl);

        // 调用协议层接口
        callback.onWindowRectChanged(selectedWin.winId, xCoordinatelet,
                yCoordinatetop, w, h);
    }

    /**
     * 将窗口吸附到网格上
     */
    private void snapWindowToGrid() {
        if (selectedWin == null) {
            return;
        }

        View layView = selectedWin.layout;
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) layView
                .getLayoutParams();

        // Per-screen pixel size, the same integer value used for ratioX and ratioY, so grid lines
        // match screen borders.
        int colWidth = screenWidth / (colEnd - colStart + 1);
        int rowHeight = screenHeight / (rowEnd - rowStart + 1);

        // Left and top round down to the screen they start in.
        int left = fl.leftMargin / colWidth * colWidth;
        int top = fl.topMargin / rowHeight * rowHeight;

        int right = fl.leftMargin + fl.width;
        int bottom = fl.topMargin + fl.height;

        // Right and bottom round up to the next grid line unless within 2 px of one, which absorbs
        // rounding error. For example, with colWidth 320, leftMargin 350 and width 400 give left
        // 320 and right 750, which becomes 960, so the width is 640.
        if (right % colWidth > 2) {
            right = (right / colWidth + 1) * colWidth;
        }
        if (bottom % rowHeight > 2) {
            bottom = (bottom / rowHeight + 1) * rowHeight;
        }

        fl.width = right - left;
        fl.height = bottom - top;
        fl.setMargins(left, top, 0, 0);
        layView.setLayoutParams(fl);
        layView.requestLayout();
        // Reports the snapped rect in device units; fixWindowPosition may still shift it slightly
        // after converting back.
        fixWindowPosition();
    }

    private void resetWindowRect(VideoWinStruct struct) {
        // -1 in every saved field marks that no rect is saved for restoreWindowSize.
        struct.savedLeft = -1;
        struct.savedTop = -1;
        struct.savedWidth = -1;
        struct.savedHeight = -1;
    }

    private void closeSelectedWindow() {
        VideoWinStruct videoWinStruct = selectedWin;
        // Windows without a device id (winId below 0) or not in the list are ignored.
        if ((videoWinStruct == null) || (videoWinStruct.winId < 0)
                || !windows.contains(videoWinStruct)) {
            return;
        }
        callback.onLayoutChanged();
        // Only notifies the listener; the view and the windows entry stay until
        // removeSelected(true) drops them.
        callback.onWindowRemove(selectedWin.winId);
    }

    private VideoWinStruct addWindowView(JNIWinPosition data) {
        // The struct is built from the device data; x, y, w and h are copied here so
        // applyLayoutParams can place the view.
        VideoWinStruct win = new VideoWinStruct(data, mode);

        win.x = data.x;
        win.y = data.y;
        win.w = data.w;
        win.h = data.h;

        win.layout = (FrameLayout) LayoutInflater.from(activity).inflate(
                R.layout.item_video_wall_opr_win, null);
        win.customLayout = win.layout
                .findViewById(R.id.video_wall_win_multi);
        win.customLayout.setMode(mode);
        win.imageView = win.layout
                .findViewById(R.id.video_wall_win_del);

        // Windows of type 2 get a distinct background colour.
        if (data.winType == 2) {
            win.layout.setBackgroundResource(R.color.video_wall_dvr_local);
        }

        win.view = win.layout.findViewById(R.id.resize_view);

        // Inflating with a null parent leaves no layout params, and addView fills in default
        // FrameLayout params, so the view must be added before applyLayoutParams casts them.
        container.addView(win.layout);
        win.layout.setOnTouchListener(touchController);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) win.layout
                .getLayoutParams();
        applyLayoutParams(win);
        win.customLayout.setIsTvWallWin(true);
        win.customLayout.setWindowMode(win.mult);
        // Camera slots on the custom layout are numbered from 1, while cams is indexed from 0.
        // Only the first mult entries are set.
        for (int i = 0; i < win.mult; i++) {
            win.customLayout.setCamInfo(i + 1, win.cams[i]);
        }
        win.customLayout.refresh();
        win.imageView.setVisibility(View.GONE);

        // The delete icon starts hidden, and its click closes selectedWin rather than this
        // particular window.
        win.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelectedWindow();
            }
        });
        // The tag links the view back to its struct.
        win.layout.setTag(win);
        windows.add(win);
        return win;
    }

    private void rebuildWindows() {
        container.removeAllViews();
        windows.clear();

        // Device bounds of the shown range. For example, colStart 2 and colEnd 3 give x from 1920
        // to 5760, and only windows wholly inside are shown.
        int minX = 1920 * (colStart - 1);
        int minY = 1920 * (rowStart - 1);
        int maxX = 1920 * colEnd;
        int maxY = 1920 * rowEnd;

        // movable=0的窗口加到前面，movable=1的窗口加到后面，显示更上面
        for (JNIWinPosition pos : winPositions) {
            if (pos.x >= minX && pos.x + pos.w <= maxX && pos.y >= minY
                    && pos.y + pos.h <= maxY) {
                if (pos.movable == 0) {
                    addWindowView(pos);
                }
            }
        }
        for (JNIWinPosition pos : winPositions) {
            if (pos.x >= minX && pos.x + pos.w <= maxX && pos.y >= minY
                    && pos.y + pos.h <= maxY) {
                if (pos.movable != 0) {
                    addWindowView(pos);
                }
            }
        }
    }

    /**
     * Same range test as rebuildWindows, but the window is appended last, so it draws above all
     * others whether movable or not.
     */
    private void addWindowIfVisible(JNIWinPosition position) {
        int minX = 1920 * (colStart - 1);
        int minY = 1920 * (rowStart - 1);
        int maxX = 1920 * colEnd;
        int maxY = 1920 * rowEnd;

        if (position.x >= minX && position.x + position.w <= maxX
                && position.y >= minY && position.y + position.h <= maxY) {

            addWindowView(position);
        }
    }

    /**
     * Only the row and column counts of the returned wall are read by the constructor.
     */
    private WallInfo getWallRange() {
        if (mode == 5) {
            return AppState.getInstance().getLocalWall();
        } else if (mode == 1) {
            return AppState.getInstance().getIsmcWall();
        } else if (mode == 4) {
            return AppState.getInstance().getHcWall();
        } else if (mode == 102) {
            return AppState.getInstance().getHikCentralWall();
        } else {
            return AppState.getInstance().getLocalWall();
        }
    }

    /**
     * Device rect to container pixels. For example, x 1920 with colStart 1 and ratioX 1/6 gives
     * leftMargin 320.
     */
    private void applyLayoutParams(VideoWinStruct struct) {
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) struct.layout
                .getLayoutParams();

        int left = Math.round((struct.x - 1920 * (colStart - 1))
                * ratioX);
        int top = Math.round((struct.y - 1920 * (rowStart - 1))
                * ratioY);
        fl.width = Math.round(struct.w * ratioX);
        fl.height = Math.round(struct.h * ratioY);
        fl.setMargins(left, top, 0, 0);
        struct.layout.setLayoutParams(fl);
    }

    /**
     * Keeps the same windows list; only sizes, positions and draw order (list order) are rebuilt.
     */
    private void relayoutAll() {
        container.removeAllViews();

        for (VideoWinStruct win : windows) {

            // Saved rects are pixel values for the old ratio, so they are dropped before relayout.
            resetWindowRect(win);
            applyLayoutParams(win);
            container.addView(win.layout);
        }
    }

    private void applyRectFromCallback(ScreenRect rect) {
        if (selectedWin == null) {
            return;
        }

        // The rect is applied in container pixels without conversion or a report to the listener;
        // the device rect is sent by fixWindowPosition on a single click.
        View layView = selectedWin.layout;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layView
                .getLayoutParams();

        // WindowTouchListener fills ScreenRect as top = x, left = y, bottom = w, right = h.
        lp.width = rect.bottom;
        lp.height = rect.right;
        lp.setMargins(rect.top, rect.left, 0, 0);
        layView.setLayoutParams(lp);
        layView.requestLayout();
    }

    // 距离base整数倍小于snap时，将数值吸附到该整数倍上
    private int roundingValue(int value, int base, int snap) {
        if (base <= 0) {
            Log.e("VideoWallOprWinAdapter", "roundingValue err base=" + base);
            return value;
        }
        // Integer division rounds the value down to a multiple of base. A remainder under snap
        // goes down, and one over base - snap goes up; anything else is kept.
        int floor = value / base * base;
        int remainder = value - floor;
        if (remainder < snap) {
            value = floor;
        } else if (remainder > base - snap) {
            value = floor + base;
        }
        return value;
    }

    /**
     * Callers of this interface hear onLayoutChanged before a selection change or a removal is
     * passed on.
     */
    public interface Listener {
        /**
         * 有窗口被选择回调
         *
         * @param window
         * @param isChecked
         */
        void onWindowSelected(VideoWinStruct window, Boolean isChecked);

        /**
         * 重新加载装载窗口容器回调
         */
        void onLayoutChanged();

        /**
         * 调用协议层接口
         */
        void onWindowRectChanged(int id, int x, int y, int width, int height);

        /**
         * 双击回调
         *
         * @param id
         */
        void onWindowOpen(int id);

        /**
         * 删除窗口回调
         *
         * @param id
         */
        void onWindowRemove(int id);
    }



    /******************************************************************************************************************
     * 以下是公共方法
     *****************************************************************************************************************/

    public void setPositions(JNIWinPosition[] positions) {
        // Null or empty input clears all views and the selection; winPositions keeps its previous
        // array in that case.
        if (positions == null || positions.length == 0) {
            container.removeAllViews();
            windows.clear();
            selectedWin = null;
            return;
        }
        // Stores the caller's array without copying it and rebuilds every view from it.
        this.winPositions = positions;
        rebuildWindows();
    }

    public void setListener(Listener listener) {
        this.callback = listener;
    }

    public void setWallRange(MapSize mapSize) {
        rowStart = mapSize.rowStart;
        rowEnd = mapSize.rowEnd;
        colStart = mapSize.colStart;
        colEnd = mapSize.colEnd;

        // An inverted range is collapsed to its end row or column, so the count is at least 1 when
        // the end is at least 1.
        if (rowStart > rowEnd) {
            rowStart = rowEnd;
            AppLog.logWarnPair("WinAdapter --> ","wall Err: mRowStart > mRowEnd !");
        }
        if (colStart > colEnd) {
            colStart = colEnd;
            AppLog.logWarnPair("WinAdapter --> ","wall Err:  mColStart > mColEnd !");
        }
        int col = colEnd - colStart + 1;
        int row = rowEnd - rowStart + 1;
        // Uses the same rounded-down per-screen pixel size as the constructor, then divides as a
        // float.
        ratioX = (screenWidth / col) / (float) 1920;
        ratioY = (screenHeight / row) / (float) 1920;

        touchController.setScreenBounds(screenWidth / col * col, screenHeight
                / row * row);

        // 重新布局所有窗口
        relayoutAll();
    }

    /**
     * Matches by winId and copies the given struct's fields into the existing window, returning
     * that window. The given struct is not added; null means no window has that id.
     */
    public VideoWinStruct findWindowById(VideoWinStruct struct) {
        for (VideoWinStruct win : windows) {
            if (win.winId == struct.winId) {
                win.winId = struct.winId;
                win.winType = struct.winType;
                win.mult = struct.mult;
                win.dummyJ = struct.dummyJ;
                win.movable = struct.movable;
                win.currentIndex = struct.currentIndex;
                // Copies all 64 camera slots, so struct.cams must hold at least 64 entries. All 64
                // slots are also pushed to the custom layout, not only mult of them.
                for (int i = 0; i < 64; i++) {
                    win.cams[i] = struct.cams[i];
                }
                win.customLayout.setIsTvWallWin(true);
                win.customLayout.setWindowMode(win.mult);
                win.customLayout.setMode(mode);
                for (int i = 0; i < 64; i++) {
                    win.customLayout.setCamInfo(i + 1, win.cams[i]);
                }
                win.customLayout.refresh();
                View layout = win.layout;
                win.x = struct.x;
                win.y = struct.y;
                win.w = struct.w;
                win.h = struct.h;
                // Moves the view to the new device rect; selection and saved rects are left as
                // they are.
                applyLayoutParams(win);
                layout.requestLayout();
                return win;
            }
        }
        return null;
    }

    public void addPosition(JNIWinPosition position) {
        if (position == null) {
            return;
        }

        // The array is rebuilt with one more element, so the old array reference is replaced
        // rather than grown.
        if (winPositions != null) {
            List<JNIWinPosition> tempPosition = new ArrayList<>();
            tempPosition.addAll(Arrays.asList(winPositions));
            tempPosition.add(position);
            winPositions = tempPosition.toArray(new JNIWinPosition[tempPosition.size()]);
            CallerLog.logInfoDetailed("addData--mWinPos.size==" + winPositions.length);
        } else {
            winPositions = new JNIWinPosition[]{position};
        }
        // The position is recorded even when outside the shown range, so a later rebuild can show
        // it.
        addWindowIfVisible(position);
    }

    public void clearSelection() {
        if (selectedWin == null) {
            return;
        }
        // Listeners hear onLayoutChanged while the old window is still selected, then
        // onWindowSelected(null, false) after it is cleared.
        callback.onLayoutChanged();
        selectedWin.customLayout.setWindowSelected(false);
        selectedWin.setSelected(false);
        selectedWin = null;
        callback.onWindowSelected(null, false);
    }

    public void removeSelected(boolean isRemove) {
        VideoWinStruct videoWinStruct = selectedWin;
        if (videoWinStruct == null) {
            return;
        }
        // true drops the view and list entry and clears the selection without any listener call;
        // false only unmarks the window and keeps it as selectedWin.
        if (isRemove) {
            container.removeView(videoWinStruct.layout);
            windows.remove(selectedWin);
            selectedWin = null;

        } else {
            videoWinStruct.setSelected(false);
        }
    }

    public VideoWinStruct getSelectedWin() {
        return selectedWin;
    }

    public void confirmLayout(boolean save) {
        if (selectedWin == null) {
            return;
        }
        // Saving stores the on-screen pixel rect as device units in the struct. Discarding moves
        // the view back to the struct's stored device rect.
        if (save) {
            readWindowLayout(selectedWin);
        } else {
            applyLayoutParams(selectedWin);
        }
        // Cleared in both cases, so the next save in mode 5 without a double click empties the
        // saved rect.
        selectedWin.initialized = false;
    }

    /**
     * Builds the views on the caller's struct, which must already carry its device rect, mult and
     * cams. Unlike addWindowView it skips the range check and the type 2 background.
     */
    public VideoWinStruct createWindow(VideoWinStruct struct) {
        VideoWinStruct videoWinStruct = struct;
        videoWinStruct.layout = (FrameLayout) LayoutInflater.from(activity).inflate(
                R.layout.item_video_wall_opr_win, null);
        videoWinStruct.customLayout = videoWinStruct.layout
                .findViewById(R.id.video_wall_win_multi);
        videoWinStruct.customLayout.setMode(mode);
        videoWinStruct.imageView = videoWinStruct.layout
                .findViewById(R.id.video_wall_win_del);
        videoWinStruct.layout.setOnTouchListener(touchController);
        videoWinStruct.view = videoWinStruct.layout.findViewById(R.id.resize_view);

        container.addView(videoWinStruct.layout);

        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) videoWinStruct.layout
                .getLayoutParams();
        applyLayoutParams(videoWinStruct);

        videoWinStruct.customLayout.setIsTvWallWin(true);

        videoWinStruct.customLayout.setWindowMode(videoWinStruct.mult);

        for (int i = 0; i < videoWinStruct.mult; i++) {
            videoWinStruct.customLayout.setCamInfo(i + 1,
                    videoWinStruct.cams[i]);
        }

        videoWinStruct.customLayout.refresh();
        videoWinStruct.imageView.setVisibility(View.GONE);

        videoWinStruct.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelectedWindow();
            }
        });

        videoWinStruct.layout.setTag(videoWinStruct);
        windows.add(videoWinStruct);

        // A new window is selected at once, with touch point 0, 0 passed to the custom layout.
        selectWindow(videoWinStruct, 0, 0);
        return videoWinStruct;
    }
}
