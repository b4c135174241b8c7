/*
 * Touch listener that, once enabled, lets the user draw a rectangle on the container from the
 * touch-down point. A plain View is added at DOWN, resized on MOVE and removed on UP or CANCEL.
 * Each move converts the rectangle into wall grid cells, using the screen size and AppState's wall
 * dimensions, and rejects a size that overlaps any grid in AppState.getGridInfos. On UP, an
 * accepted rectangle of at least 40 px on each side reports its grid position through onDragEnd;
 * anything else reports onDragCancel. Every UP or CANCEL sets enabled back to false, so
 * setEnabled(true) must be called before each drag.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.content.Context;
import android.hikvision.padsdk.JNIGridInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.AppUtil;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;

/**
 * 开窗滑动监听（包括用户滑动中和滑动后的流程）
 */
public class WindowDragger implements View.OnTouchListener {

    /**
     * 坐标点
     */
    private float mPointX = 0, mPointY = 0;
    /**
     * 拖动的view
     */
    private View mDragView;
    /**
     * Touch-down point in container pixels. The top has 72 dp removed, the same amount removed
     * from the height used for row conversion.
     */
    private int mBaseLeft, mBaseTop;
    /**
     * Tells UP whether the last evaluated move was accepted; it is false until a move that changes
     * the size arrives.
     */
    private boolean allowMmove = false;

    private WindowDraggerListener listener;
    /**
     * False by default, so the listener ignores touches until setEnabled(true) is called.
     */
    private boolean enabled;
    private int mLastDx;
    private int mLastDy;
    private Context context;

    private int width;
    private int height;
    private FrameLayout container;

    public WindowDragger(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        width = ScreenUtils.getScreenWidth();
        // The vertical pixel range mapped onto wall rows: the screen height minus 72 dp.
        height = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(72);
    }

    public void setListener(WindowDraggerListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while disabled leaves the touch to other handlers.
        if (!enabled) {
            return false;
        }

        // The mask strips the pointer index so multi-touch action codes fall into the same cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPointX = event.getRawX();
                mPointY = event.getRawY();
                CallerLog.logInfoSimple("HcWinOnTouchListener--ACTION_DOWN--mPointX==" + mPointX);
                CallerLog.logInfoSimple("HcWinOnTouchListener--ACTION_DOWN--mPointY==" + mPointY);
                mLastDx = 0;
                mLastDy = 0;
                allowMmove = false;

                mBaseLeft = (int) mPointX;
                mBaseTop = (int) mPointY - ScreenUtils.dpToPx(72);

                // A 1×1 placeholder at the touch point, grown by later MOVE events.
                ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(1, 1);
                lp.leftMargin = mBaseLeft;
                lp.topMargin = mBaseTop;

                //拖动View设置背景
                mDragView = new View(context);
                mDragView.setBackground(context.getResources().getDrawable(R.drawable.map_write_bg));
                mDragView.setLayoutParams(lp);
                container.addView(mDragView);
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - mPointX);
                int dy = (int) (event.getRawY() - mPointY);
                // The rectangle is updated when dx or dy differs from the last applied values.
                // mLastDx and mLastDy are reset on ACTION_DOWN.
                if (dx != mLastDx || dy != mLastDy) {

                    // The width and height are absolute values, and a negative delta shifts the
                    // left or top edge so the rectangle spans from the down point to the finger.
                    // For example, base left 500 and dx -120 give left 380 and width 120.
                    FrameLayout.LayoutParams svp = new FrameLayout.LayoutParams(Math.abs(dx), Math.abs(dy));
                    mLastDx = dx;
                    mLastDy = dy;
                    if (dx < 0) {
                        svp.leftMargin = mBaseLeft + dx;
                    } else {
                        svp.leftMargin = mBaseLeft;
                    }
                    if (mLastDy < 0) {
                        svp.topMargin = mBaseTop + mLastDy;
                    } else {
                        svp.topMargin = mBaseTop;
                    }

                    // The top is clamped to 0 and the height shrinks by the same amount; the left
                    // edge is left as it is.
                    if (svp.topMargin < 0) {
                        svp.height += svp.topMargin;
                        svp.topMargin = 0;
                    }
                    // Reset on ACTION_DOWN, so ACTION_UP sees what the last evaluated move of this
                    // drag left here.
                    allowMmove = true;
                    // Pixels are converted to grid cells: columns use width * getWallWidth(),
                    // rows use height * getWallHeight(). For example, leftMargin 960 / 1920 * 4 =
                    // 2.
                    int mGridX = (int) Math
                            .round(svp.leftMargin * 1.0 / width
                                    * AppState.getInstance().getWallWidth());
                    int mGridY = (int) Math.round(svp.topMargin * 1.0 / height
                            * AppState.getInstance().getWallHeight());
                    int mGridW = (int) Math.round(svp.width * 1.0 / width
                            * AppState.getInstance().getWallWidth());
                    int mGridH = (int) Math.round(svp.height * 1.0 / height
                            * AppState.getInstance().getWallHeight());
                    JNIGridInfo tmpGridInfo = new JNIGridInfo(0, mGridX, mGridY, mGridW, mGridH);

                    List<JNIGridInfo> gridInfos = AppState.getInstance().getGridInfos();
                    // A null or empty grid list accepts any size.
                    if (!ListUtils.isEmpty(gridInfos)) {
                        for (int i = 0; i < gridInfos.size(); i++) {
                            if (AppUtil.isGridOverlap(tmpGridInfo, gridInfos.get(i))) {
                                allowMmove = false;
                                break;
                            }
                        }
                    }
                    // On overlap the view keeps its previously accepted size, but allowMmove stays
                    // false, so an UP right now cancels the drag.
                    if (allowMmove) {
                        mDragView.setLayoutParams(svp);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                if (allowMmove) {
                    // Reads back the size last applied by an accepted move.
                    FrameLayout.LayoutParams svp = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
                    // Either side under 40 px is rejected as too small, and the rectangle is
                    // discarded.
                    if (svp.width < 40 || svp.height < 40) {
                        ToastUtils.showFailResource(R.string.roaming_window_too_small);
                        container.removeView(mDragView);
                        if (listener != null) {
                            listener.onDragCancel();
                        }
                    } else {
                        // Same pixel-to-cell conversion as in MOVE, applied to the final accepted
                        // rectangle before it is reported.
                        int mGridX = (int) Math.round(svp.leftMargin * 1.0 / width * AppState.getInstance().getWallWidth());
                        int mGridY = (int) Math.round(svp.topMargin * 1.0 / height * AppState.getInstance().getWallHeight());
                        int mGridW = (int) Math.round(svp.width * 1.0 / width * AppState.getInstance().getWallWidth());
                        int mGridH = (int) Math.round(svp.height * 1.0 / height * AppState.getInstance().getWallHeight());

                        if (listener != null) {
                            listener.onDragEnd(mGridX, mGridY, mGridW, mGridH);
                        }
                        CallerLog.logInfoSimple("HcWinOnTouchListener--ACTION_UP__left_%X==" + mGridX + "--__top_%Y====" + mGridY);
                        CallerLog.logInfoSimple("HcWinOnTouchListener--ACTION_UP_width_%==" + mGridW + "--height_%==" + mGridH);

                        container.removeView(mDragView);

                    }
                } else {
                    // Also reached when the finger lifts without any move that changed the size.
                    ToastUtils.showFailResource(R.string.bind_output_first);
                    container.removeView(mDragView);
                    if (listener != null) {
                        listener.onDragCancel();
                    }
                }
                enabled = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always discards the rectangle and disables the listener,
                // like a rejected UP.
                container.removeView(mDragView);
                if (listener != null) {
                    listener.onDragCancel();
                }
                enabled = false;
                break;
        }
        // Actions other than DOWN, MOVE, UP and CANCEL are consumed without any change.
        return true;
    }

    /**
     * 滑动开窗监听
     */
    public interface WindowDraggerListener {
        /**
         * left, top, width and height are in wall grid cells, not pixels.
         */
        void onDragEnd(int left, int top, int width, int height); //结束

        void onDragCancel(); //撤销
    }

}
