/*
 * Keeps a set of video-wall windows as views inside a FrameLayout. Window positions come in wall
 * units and are placed as pixels by scaling with the wall size from AppState and the screen size.
 * A shared WindowTouchListener reports presses, drags and clicks, which update a single selected
 * window. A drag moves that window only if its new grid does not overlap any stored grid.
 * Selection, removal requests, final sizes and double clicks go out through WinOperateListener.
 * setCallback must be called before any touch or selection, because those paths call the listener
 * without a null check.
 */
package app.adapter;

import android.app.Activity;
import android.hikvision.padsdk.JNIGridInfo;
import android.hikvision.padsdk.JNIWinPosition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;

import app.model.ScreenRect;
import app.model.win.VideoWinStruct;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 电视墙窗口管理员
 */

public class VideoWallWindowManager {


    private FrameLayout container;
    private Activity activity;
    private int screenWidth;
    private int screenHeight;

    /**
     * This mode is passed to every window struct and custom layout. Mode 4 enables double-click
     * reports, and modes 1 and 102 limit long clicks on fixed windows.
     */
    private int mode;
    /**
     * Holds the structs that have live views in the container, in the order they were added.
     */
    private List<VideoWinStruct> wins = new ArrayList<>();
    /**
     * At most one window is selected, and selectWin only accepts a window that is in wins.
     */
    private VideoWinStruct selectedWin;
    /**
     * Holds the last position scheme plus any added positions. rebuildWins recreates all views
     * from it.
     */
    private JNIWinPosition[] winPositions;
    private WinOperateListener callback;
    private WindowTouchListener touchHandler;

    public VideoWallWindowManager(FrameLayout container, Activity activity, int mode) {
        this.container = container;
        this.activity = activity;
        this.mode = mode;
        screenWidth = ScreenUtils.getScreenWidth();
        // The usable height is the screen height minus 72 pixels. Every pixel-to-wall conversion
        // below uses these two values.
        screenHeight = ScreenUtils.getScreenHeight() - 72;
        touchHandler = new WindowTouchListener();
        touchHandler.setScreenBounds(screenWidth, screenHeight);
        touchHandler.setCallback(new WindowTouchListener.WindowActionListener() {

            @Override
            public void onResize(ScreenRect bounds) {
                applyMove(bounds);
            }

            @Override
            public void onPress(VideoWinStruct win, int x, int y) {
                Log.v("WinTouchListener --> ", "onSelect");
                selectWin(win, x, y);
            }

            @Override
            public void onSingleClick() {
                Log.v("WinTouchListener --> ", "onSureSize");
                reportWinSize();
            }

            @Override
            public void onLongClick() {
                Log.v("WinTouchListener --> ", "onLongClick");
                onLongClickWin();

            }

            @Override
            public void onDoubleClick(VideoWinStruct win) {
                Log.v("WinTouchListener --> ", "VideoWallOprLedWinAdapter--onDoubleClick");
                // Double clicks are only reported in mode 4 and only for movable windows. win is
                // dereferenced here, so it must not be null.
                if(mode == 4 && win.movable == 1) {
                    callback.onWinDoubleClick( win.winId);
                }
            }
        });
    }


    /**
     * 窗口被移除
     */
    private void onDelClick() {
        // 如果已经移除，不作处理
        if (null != selectedWin && selectedWin.winId >= 0
                && wins.contains(selectedWin)) {
            // This only asks the listener to remove the window. The view and the struct stay until
            // dropSelectedWin(true) is called.
            callback.removeWin(selectedWin.winId );
        }
    }


    /**
     * Builds a struct and its view from one position, adds the view to the container and to wins,
     * and returns it. Each window's cams array must hold at least mult entries.
     */
    private VideoWinStruct addWin(JNIWinPosition winPos) {
        VideoWinStruct win = new VideoWinStruct(winPos, mode);
        win.x = winPos.x;
        win.y = winPos.y;
        win.w = winPos.w;
        win.h = winPos.h;
        View root = LayoutInflater.from(activity).inflate(R.layout.item_video_wall_opr_win, null);
        win.layout = (FrameLayout) root;
        win.customLayout = root.findViewById(R.id.video_wall_win_multi);
        win.customLayout.setMode(mode);
        win.imageView = root.findViewById(R.id.video_wall_win_del);
        root.setOnTouchListener(touchHandler);
        // Positions of winType 2 get their own background color.
        if(winPos.winType == 2) {
            root.setBackgroundResource(R.color.video_wall_dvr_local);
        }
        win.view = root.findViewById(R.id.resize_view);
        // The view is attached before layoutWin runs. An inflated view with a null parent has no
        // layout params until the FrameLayout gives it FrameLayout.LayoutParams, and layoutWin
        // casts to that type.
        container.addView(root);
        layoutWin(win);
        win.customLayout.setIsTvWallWin(true);
        win.customLayout.setWindowMode(win.mult);
        // Sub-window numbers passed to setCamInfo start at 1, while cams starts at 0.
        for (int i = 0; i < win.mult; i++) {
            win.customLayout.setCamInfo(i + 1, win.cams[i]);
        }
        win.customLayout.refresh();
        win.imageView.setVisibility(View.GONE);
        win.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelClick();
            }
        });
        win.layout.setTag(win);
        wins.add(win);
        return win;
    }

    private void layoutWin(VideoWinStruct win) {
        // The view must already be in the FrameLayout, so that this cast matches.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) win.layout.getLayoutParams();
        // Converts wall units to pixels. Horizontal values scale by getWallWidth() and
        // vertical ones by getWallHeight(). For example, x = 2 with getWallWidth() = 4 on a
        // 1920-pixel width gives 960.
        int x = (int) Math.round(win.x * 1.0 / AppState.getInstance().getWallWidth() * screenWidth);
        int y = (int) Math.round(win.y * 1.0 / AppState.getInstance().getWallHeight() * screenHeight);
        int w = (int) Math.round(win.w * 1.0 / AppState.getInstance().getWallWidth() * screenWidth);
        int h = (int) Math.round(win.h * 1.0 / AppState.getInstance().getWallHeight() * screenHeight);
        params.width = w;
        params.height = h;
        // Only the left and top margins place the window. The right and bottom margins stay at
        // zero.
        params.setMargins(x, y, 0, 0);
        win.layout.setLayoutParams(params);
    }


    /**
     * Fixed windows (movable == 0) are added first and movable ones after, so movable views sit
     * above fixed ones in the FrameLayout. The selection is dropped without telling the listener.
     */
    private void rebuildWins() {
        container.removeAllViews();
        wins.clear();
        selectedWin = null;
        for (JNIWinPosition pos : winPositions) {
            if (pos.movable == 0)
                addWin(pos);
        }
        for (JNIWinPosition pos : winPositions) {
            if (pos.movable != 0)
                addWin(pos);
        }
    }


    /**
     * Moves or resizes the selected window to the dragged rectangle. The fields are read as bottom
     * = width, right = height, top = left margin and left = top margin. The pixels are turned back
     * into wall units, for example a left margin of 960 on a 1920-pixel width with a wall width of
     * 4 gives 2. If that grid overlaps any grid from AppState, the view keeps its old params.
     */
    private void applyMove(ScreenRect bounds) {
        if (selectedWin == null)
            return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                bounds.bottom, bounds.right);
        params.setMargins(bounds.top, bounds.left, 0, 0);
        int x = (int) Math.round(params.leftMargin * 1.0 / screenWidth * AppState.getInstance().getWallWidth());
        int y = (int) Math.round(params.topMargin * 1.0 / screenHeight * AppState.getInstance().getWallHeight());
        int w = (int) Math.round(params.width * 1.0 / screenWidth * AppState.getInstance().getWallWidth());
        int h = (int) Math.round(params.height * 1.0 / screenHeight * AppState.getInstance().getWallHeight());
        JNIGridInfo gridInfo = new JNIGridInfo(0, x, y, w, h);
        boolean isOverlap = false;
        List<JNIGridInfo> gridInfos = AppState.getInstance().getGridInfos();
        if(!ListUtils.isEmpty(gridInfos)){
            for (int i = 0; i < gridInfos.size(); i++) {
                JNIGridInfo tmp = gridInfos.get(i);
                if(AppUtil.isGridOverlap(gridInfo, tmp)){
                    isOverlap = true;
                    break;
                }
            }
        }
        // When there is an overlap, the whole change is dropped, not clipped, so the window stays
        // where it was.
        if(!isOverlap){
            View view = selectedWin.layout;
            view.setLayoutParams(params);
            view.requestLayout();
        }
    }

    /**
     * Copies the view's current pixel bounds back into the struct as wall units, rounded to the
     * nearest unit. For example, a width of 700 pixels on 1920 with a wall width of 4 gives 1.458,
     * which rounds to 1.
     */
    private void readWinBounds(VideoWinStruct win) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) win.layout.getLayoutParams();
        win.x = (int) Math.round(params.leftMargin * 1.0 / screenWidth * AppState.getInstance().getWallWidth());
        win.y = (int) Math.round(params.topMargin * 1.0 / screenHeight * AppState.getInstance().getWallHeight());
        win.w = (int) Math.round(params.width * 1.0 / screenWidth * AppState.getInstance().getWallWidth());
        win.h = (int) Math.round(params.height * 1.0 / screenHeight * AppState.getInstance().getWallHeight());
    }


    /**
     * The parameter hides the field of the same name. If the same window is pressed again, only
     * currentIndex moves to the sub-window under (x, y). If a different window is pressed, the old
     * selection is cleared first, which also sends a null selection to the listener. A null or
     * unknown window clears the selection.
     */
    private void selectWin(VideoWinStruct selectedWin, int x, int y) {
        if (selectedWin != null && wins.contains(selectedWin) ){
            selectedWin.customLayout.layoutWindow(x, y);
            selectedWin.customLayout.setWindowSelected(true);
            if (this.selectedWin != null) {
                if (this.selectedWin.winId == selectedWin.winId) {
                    if (selectedWin.currentIndex != selectedWin.customLayout.getSubWindowNo()) {
                        selectedWin.currentIndex = selectedWin.customLayout
                                .getSubWindowNo();
                    }
                } else {
                    clearSelection();
                    this.selectedWin = selectedWin;
                    selectedWin.currentIndex = selectedWin.customLayout.getSubWindowNo();
                }
            } else {
                this.selectedWin = selectedWin;
                selectedWin.currentIndex = selectedWin.customLayout.getSubWindowNo();
            }
            Log.v("onSelect struct -->", (this.selectedWin.toString()));
            callback.onWinSelected(this.selectedWin, true);
            // Removing and then adding the view makes it the last child, so it is drawn above the
            // other windows.
            container.removeView(this.selectedWin.layout);
            container.addView(this.selectedWin.layout);
        } else {
            CallerLog.logInfoSimple("mSelectedWin is null");
            clearSelection();
        }

    }

    private void onLongClickWin() {
        if (selectedWin == null)
            return;

        if (selectedWin.winType == 1
                ||selectedWin.winType == 2
                || selectedWin.winType == 3) {
            // long click is ignored for these window types
        } else if (selectedWin.movable == 0
                && (mode == 1 || mode == 102)) {
            // ignored for fixed windows in these modes
        } else {
            // Only the long-pressed struct stays selected, and every other struct in wins is
            // deselected.
            if (!selectedWin.selected) {
                selectedWin.setSelected(true);
                for (int i = 0; i < wins.size(); i++) {
                    if (selectedWin != wins.get(i))
                        wins.get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Sends the selected view's current bounds to the listener in wall units without storing them
     * in the struct. selectedWin must not be null here.
     */
    private void reportWinSize() {
        FrameLayout.LayoutParams params
                = (FrameLayout.LayoutParams) selectedWin.layout.getLayoutParams();
        int x = (int) Math.round(params.leftMargin * 1.0 / screenWidth * AppState.getInstance().getWallWidth());
        int y = (int) Math.round(params.topMargin * 1.0 / screenHeight * AppState.getInstance().getWallHeight());
        int w = (int) Math.round(params.width * 1.0 / screenWidth * AppState.getInstance().getWallWidth());
        int h = (int) Math.round(params.height * 1.0 / screenHeight * AppState.getInstance().getWallHeight());
        callback.setWinRect(selectedWin.winId, x, y, w, h);

    }

    /**
     * A null window is ignored. The array is rebuilt one entry larger, so a later rebuildWins also
     * includes this window. Only the new window's view is built, and the existing views are left
     * as they are.
     */
    public void addPosition(JNIWinPosition window) {
        if (window == null) {
            return;
        }
        if (winPositions != null) {
            List<JNIWinPosition> winPositionList = new ArrayList<>(Arrays.asList(winPositions));
            winPositionList.add(window);
            winPositions = new JNIWinPosition[winPositionList.size()];
            winPositionList.toArray(winPositions);
            CallerLog.logInfoDetailed("addData--mWinPos.size==" + winPositions.length);
        } else {
            winPositions = new JNIWinPosition[]{window};
        }
        addWin(window);
    }

    /**
     * The listener gets (null, false) only when a window was actually selected.
     */
    public void clearSelection() {
        if (null == selectedWin) {
            return;
        }
        selectedWin.customLayout.setWindowSelected(false);
        selectedWin.setSelected(false);
        selectedWin = null;
        callback.onWinSelected(null, false);
    }

    /**
     * With isRemove, the view and the struct are dropped without a listener call. winPositions is
     * not changed, so a later rebuildWins recreates the window. Without isRemove, only the
     * selected flag is cleared, and selectedWin still points to the window.
     */
    public void dropSelectedWin(boolean isRemove) {
        if (null == selectedWin) {
            return;
        }
        if (isRemove) {
            container.removeView(selectedWin.layout);
            wins.remove(selectedWin);
            selectedWin = null;
        }else
            selectedWin.setSelected(false);
    }

    /**
     * isResized copies the view into the struct (pixels to wall units). Otherwise the struct's
     * wall units are applied to the view.
     */
    public void refreshSelectedWin(boolean isResized) {
        if (null == selectedWin) {
            return;
        }
        if (isResized) {
            readWinBounds(selectedWin);
        } else {
            layoutWin(selectedWin);
        }
    }

    /**
     * Works like addWin but for a struct built elsewhere: it sets no winType background and does
     * not add to winPositions. It then selects the new window, which reports it to the listener.
     */
    public VideoWinStruct attachWin(VideoWinStruct win) {
        View root = LayoutInflater.from(activity).inflate(R.layout.item_video_wall_opr_win, null);
        win.layout = (FrameLayout) root;
        win.customLayout = root.findViewById(R.id.video_wall_win_multi);
        win.customLayout.setMode(mode);
        win.imageView = root.findViewById(R.id.video_wall_win_del);
        root.setOnTouchListener(touchHandler);
        win.view = root.findViewById(R.id.resize_view);
        container.addView(root);
        layoutWin(win);
        win.customLayout.setIsTvWallWin(true);
        win.customLayout.setWindowMode(win.mult);
        for (int i = 0; i < win.mult; i++) {
            win.customLayout.setCamInfo(i + 1, win.cams[i]);
        }
        win.customLayout.refresh();
        win.imageView.setVisibility(View.GONE);
        win.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelClick();
            }
        });
        win.layout.setTag(win);
        wins.add(win);
        selectWin(win, 0, 0);
        return win;
    }

    /**
     * A null or empty scheme clears the views, wins and the selection without telling the
     * listener. Otherwise the scheme replaces the old one and every view is rebuilt.
     */
    public void setPositions(JNIWinPosition[] wallSchem) {
        if (wallSchem == null || wallSchem.length == 0) {
            container.removeAllViews();
            wins.clear();
            selectedWin = null;
            return;
        }
        winPositions = wallSchem;
        rebuildWins();
    }


    public void setCallback(WinOperateListener callback) {
        this.callback = callback;
    }

    /**
     * Finds the window by winId and copies the other struct's fields and all 64 cams into it, so
     * both cams arrays need at least 64 entries. All 64 sub-windows get camera info, whatever the
     * value of mult. selectedWin must not be null when a match is found, because its view is read
     * here. Returns null when no window has that id.
     */
    public VideoWinStruct updateWin(VideoWinStruct win) {
        for (VideoWinStruct videoWinStruct : wins) {
            if(videoWinStruct.winId == win.winId) {
                videoWinStruct.winId = win.winId;
                videoWinStruct.winType = win.winType;
                videoWinStruct.mult = win.mult;
                videoWinStruct.dummyJ = win.dummyJ;
                videoWinStruct.movable = win.movable;
                videoWinStruct.currentIndex = win.currentIndex;
                for (int i = 0; i < 64; i++) {
                    videoWinStruct.cams[i] = win.cams[i];
                }
                videoWinStruct.customLayout.setIsTvWallWin(true);
                videoWinStruct.customLayout.setWindowMode(videoWinStruct.mult);
                videoWinStruct.customLayout.setMode(mode);
                for (int i = 0; i < 64; i++) {
                    videoWinStruct.customLayout.setCamInfo(i + 1, videoWinStruct.cams[i]);
                }
                videoWinStruct.customLayout.refresh();
                View view = selectedWin.layout;
                videoWinStruct.x = win.x;
                videoWinStruct.y = win.y;
                videoWinStruct.w = win.w;
                videoWinStruct.h = win.h;
                layoutWin(videoWinStruct);
                view.requestLayout();
                return videoWinStruct;
            }
        }
        return null;
    }

    /**
     * Coordinates passed to setWinRect are in wall units. onWinSelected gets (null, false) when
     * the selection is cleared.
     */
    public interface WinOperateListener {
        void onWinSelected(VideoWinStruct videoWinStruct, Boolean isSelected);

        void removeWin(int winId);

        void setWinRect(int winId, int x, int y, int w, int h );

        void onWinDoubleClick(int winId);
    }
}
