/*
 * Shows a wall grid with a selection rectangle that can be dragged and resized, and reports which
 * grid cells the rectangle covers. A touch-down picks a drag mode from where the finger lands on
 * the rectangle. Each move then resizes or moves the rectangle by the finger's travel, keeping it
 * inside the container and above a minimum size. On release the pixel bounds become a MapSize that
 * is sent to the registered OnMapCtrlListener. The mode set by setMapMode chooses which AppState
 * wall supplies the rows and columns, and also sets the minimum size and the starting layout from
 * updateMapWin.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.model.MapSize;
import app.model.WallInfo;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.MapLayout;

public class VideoWallOprMap extends FrameLayout {

    /**
     * Receives the 1-based, inclusive row and column range that the selection rectangle covers
     * when the finger lifts.
     */
    public interface OnMapCtrlListener {
        public void onRegionSelected(MapSize item);
    }

    private MapLayout mapLayout;
    private View mapWin;
    private FrameLayout mapContainer;
    private OnMapCtrlListener mapCtrlListener;
    /**
     * Raw screen coordinates of the previous touch event; each move applies only the travel since
     * then, so the rectangle follows the finger step by step.
     */
    private float lastRawY;
    private float lastRawX;
    /**
     * Width and height of the band along each side that counts as an edge grab; both are
     * recomputed on every touch-down.
     */
    private int edgeWidth = 20;
    private int edgeHeight = 20;
    /**
     * 5 selects the local wall from AppState, the fixed starting rectangle and the larger minimum
     * size; any other value selects the wall from getIsmcWall.
     */
    private int mapMode = 5;
    // Edge or corner being dragged (1-8); 0 moves the whole window
    private int dragMode;

    /**
     * Two-argument constructor so the view can be inflated from XML; the child layout is built
     * immediately.
     */
    public VideoWallOprMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflates the layout into this FrameLayout first, so the lookups that follow can find the
        // grid, the rectangle and its container.
        inflate(getContext(), R.layout.video_wall_map_ctrl, this);
        findViews();
        initListeners();
    }

    private void findViews() {
        mapLayout = findViewById(R.id.video_wall_map_layout);
        mapWin = findViewById(R.id.video_wall_map_win);
        mapContainer = findViewById(R.id.video_wall_map_container);
    }

    private void initListeners() {
        mapWin.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                WallInfo wallInfo;
                // The wall is fetched on every touch event, so the row and column counts follow
                // the current mode and AppState.
                if (mapMode == 5) {
                    wallInfo = AppState.getInstance().getLocalWall();
                } else {
                    wallInfo = AppState.getInstance().getIsmcWall();
                }
                int row = wallInfo.row;
                int col = wallInfo.col;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    // The band starts at 20 px and, for sides over 60 px, becomes a third of the
                    // side capped at 60: width 150 gives 50, width 300 gives 60, width 50 stays
                    // 20.
                    edgeWidth = 20;
                    edgeHeight = 20;
                    if (view.getWidth() > 60) {
                        edgeWidth = view.getWidth() / 3;
                        if (edgeWidth > 60) {
                            edgeWidth = 60;
                        }
                    }
                    if (view.getHeight() > 60) {
                        edgeHeight = view.getHeight() / 3;
                        if (edgeHeight > 60) {
                            edgeHeight = 60;
                        }
                    }
                    // Corners are tested before edges so a touch near a corner resizes both
                    // dimensions; a touch in neither band falls through to 0.
                    if (event.getX() < edgeWidth && event.getY() < edgeHeight) {
                        dragMode = 1;
                    } else if (event.getX() < edgeWidth && event.getY() + edgeHeight > view.getHeight()) {
                        dragMode = 3;
                    } else if (event.getX() + edgeWidth > view.getWidth() && event.getY() < edgeHeight) {
                        dragMode = 2;
                    } else if (event.getX() + edgeWidth > view.getWidth()
                            && event.getY() + edgeHeight > view.getHeight()) {
                        dragMode = 4;
                    } else if (event.getY() < edgeHeight) {
                        dragMode = 5;// top
                    } else if (event.getY() + edgeHeight > view.getHeight()) {
                        dragMode = 6;// bottom
                    } else if (event.getX() < edgeWidth) {
                        dragMode = 7;// left
                    } else if (event.getX() + edgeWidth > view.getWidth()) {
                        dragMode = 8;// right
                    } else {
                        dragMode = 0;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int winLeft;
                    int winTop;
                    int mapWidth;
                    int mapHeight;
                    int itemHeight;
                    int itemWidth;
                    int minWidth;
                    int minHeight;
                    // The cast drops the fractional part of the travel, and lastRawX/lastRawY keep
                    // the exact position, so that fraction is not carried into the next move.
                    int offsetX = (int)(event.getRawX() - lastRawX);
                    int offsetY = (int)(event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    // The current params serve as scratch space: each drag mode fills in width and
                    // height below, and they are copied into new params at the end.
                    MarginLayoutParams mwl = (MarginLayoutParams)view.getLayoutParams();

                    mapHeight = mapContainer.getHeight();
                    mapWidth = mapContainer.getWidth();
                    // Cell size in pixels; for example, a 760 px container over 4 columns gives
                    // 190.
                    itemWidth = (int)((float)mapContainer.getWidth() / col);
                    itemHeight = (int)((float)mapContainer.getHeight() / row);

                    // The minimum is 9/5 of a cell in mode 5 and 4/5 otherwise; with a 190 px cell
                    // that is 342 px or 152 px.
                    if (mapMode == 5) {
                        minWidth = itemWidth * 9 / 5;
                        minHeight = itemHeight * 9 / 5;
                    } else {
                        minWidth = itemWidth * 4 / 5;
                        minHeight = itemHeight * 4 / 5;
                    }
                    switch (dragMode) {
                    // Overshoot past 0 is taken off the size so the far edges stay put: left 100,
                    // width 200 and offsetX -150 give width 350 and left -50, then width 300 and
                    // left 0. Raising a too small size to the minimum moves the origin back by the
                    // same amount for the same reason.
                    case 1:// left-top
                        mwl.width = view.getWidth() - offsetX;
                        mwl.height = view.getHeight() - offsetY;
                        winLeft = view.getLeft() + offsetX;
                        winTop = view.getTop() + offsetY;
                        if (winTop < 0) {
                            mwl.height += winTop;
                            winTop = 0;
                        }
                        if (winLeft < 0) {
                            mwl.width += winLeft;
                            winLeft = 0;
                        }
                        if (mwl.height < minHeight) {
                            winTop -= minHeight - mwl.height;
                            mwl.height = minHeight;
                        }
                        if (mwl.width < minWidth) {
                            winLeft -= minWidth - mwl.width;
                            mwl.width = minWidth;
                        }
                        break;
                    // The left side stays fixed and the width follows the travel, cut so the right
                    // edge stops at mapWidth; the top side behaves as in case 1.
                    case 2:// right-top
                        mwl.width = view.getWidth() + offsetX;
                        mwl.height = view.getHeight() - offsetY;
                        winLeft = view.getLeft();
                        winTop = view.getTop() + offsetY;
                        if (winTop < 0) {
                            mwl.height += winTop;
                            winTop = 0;
                        }
                        if (mwl.width + winLeft > mapWidth) {
                            mwl.width = mapWidth - winLeft;
                        }
                        if (mwl.height < minHeight) {
                            winTop -= minHeight - mwl.height;
                            mwl.height = minHeight;
                        }
                        if (mwl.width < minWidth) {
                            mwl.width = minWidth;
                        }
                        break;
                    // Mirrors case 2: the left side behaves as in case 1, and the height is cut so
                    // the bottom edge stops at mapHeight.
                    case 3:// left-bottom
                        mwl.width = view.getWidth() - offsetX;
                        mwl.height = view.getHeight() + offsetY;
                        winLeft = view.getLeft() + offsetX;
                        winTop = view.getTop();
                        if (winLeft < 0) {
                            mwl.width += winLeft;
                            winLeft = 0;
                        }
                        if (mwl.height + winTop > mapHeight) {
                            mwl.height = mapHeight - winTop;
                        }
                        if (mwl.height < minHeight) {
                            mwl.height = minHeight;
                        }
                        if (mwl.width < minWidth) {
                            winLeft -= minWidth - mwl.width;
                            mwl.width = minWidth;
                        }
                        break;
                    // The origin stays fixed and only the size changes, bounded by the container
                    // and the minimum.
                    case 4:// right-bottom
                        mwl.width = view.getWidth() + offsetX;
                        mwl.height = view.getHeight() + offsetY;
                        winLeft = view.getLeft();
                        winTop = view.getTop();
                        if (mwl.height + winTop > mapHeight) {
                            mwl.height = mapHeight - winTop;
                        }
                        if (mwl.width + winLeft > mapWidth) {
                            mwl.width = mapWidth - winLeft;
                        }
                        if (mwl.height < minHeight) {
                            mwl.height = minHeight;
                        }
                        if (mwl.width < minWidth) {
                            mwl.width = minWidth;
                        }
                        break;
                    case 5:// top
                        mwl.width = view.getWidth();
                        mwl.height = view.getHeight() - offsetY;
                        winLeft = view.getLeft();
                        winTop = view.getTop() + offsetY;
                        if (winTop < 0) {
                            mwl.height += winTop;
                            winTop = 0;
                        }
                        if (mwl.height < minHeight) {
                            winTop -= minHeight - mwl.height;
                            mwl.height = minHeight;
                        }
                        break;
                    // In cases 6 and 8 the minimum is applied before the container bound, so the
                    // bound decides when both apply.
                    case 6:// bottom
                        mwl.width = view.getWidth();
                        mwl.height = view.getHeight() + offsetY;
                        winLeft = view.getLeft();
                        winTop = view.getTop();
                        if (mwl.height < minHeight) {
                            mwl.height = minHeight;
                        }
                        if (mwl.height + winTop > mapHeight) {
                            mwl.height = mapHeight - winTop;
                        }
                        break;
                    case 7:// left
                        mwl.width = view.getWidth() - offsetX;
                        mwl.height = view.getHeight();
                        winLeft = view.getLeft() + offsetX;
                        winTop = view.getTop();
                        if (winLeft < 0) {
                            mwl.width += winLeft;
                            winLeft = 0;
                        }
                        if (mwl.width < minWidth) {
                            winLeft -= minWidth - mwl.width;
                            mwl.width = minWidth;
                        }
                        break;
                    case 8:// right
                        mwl.width = view.getWidth() + offsetX;
                        mwl.height = view.getHeight();
                        winLeft = view.getLeft();
                        winTop = view.getTop();
                        if (mwl.width < minWidth) {
                            mwl.width = minWidth;
                        }
                        if (mwl.width + winLeft > mapWidth) {
                            mwl.width = mapWidth - winLeft;
                        }
                        break;
                    // Moving keeps the size and clamps the origin between 0 and the map size minus
                    // the rectangle size; a 342 px wide rectangle in a 760 px container keeps left
                    // between 0 and 418.
                    default:
                        mwl.width = view.getWidth();
                        mwl.height = view.getHeight();
                        winLeft = view.getLeft() + offsetX;
                        winTop = view.getTop() + offsetY;
                        if (winLeft < 0) {
                            winLeft = 0;
                        }
                        if (winTop < 0) {
                            winTop = 0;
                        }
                        if (mwl.height + winTop > mapHeight) {
                            winTop = mapHeight - mwl.height;
                        }
                        if (mwl.width + winLeft > mapWidth) {
                            winLeft = mapWidth - mwl.width;
                        }
                        break;
                    }
                    // Only the left and top margins place the rectangle inside the FrameLayout;
                    // the new FrameLayout.LayoutParams copies the width, height and margins set
                    // above.
                    mwl.setMargins(winLeft, winTop, 0, 0);
                    view.setLayoutParams(new FrameLayout.LayoutParams(mwl));
                    view.requestLayout();
                    break;
                case MotionEvent.ACTION_UP:
                    int x;
                    int y;
                    // x holds the cell height and y the cell width in pixels; the integer
                    // divisions need row and col to be positive and no larger than the container's
                    // pixel height and width.
                    x = mapContainer.getHeight() / row;
                    y = mapContainer.getWidth() / col;
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // Rows are 1-based: the start is the cell holding the top edge plus one, and
                    // the end is the bottom edge rounded up. With a 300 px container over 3 rows
                    // (x = 100), top 50 and height 120 give row0 = 1; the bottom at 170 is 1
                    // remainder 70, so row1 = 2.
                    int row0 = view.getTop() / x + 1;
                    int row1 = (view.getTop() + params.height) / x;
                    if ((view.getTop() + params.height) % x != 0) {
                        row1++;
                    }
                    int col0 = view.getLeft() / y + 1;
                    // The end column multiplies by col before dividing by the container width, so
                    // the truncated cell width y does not skew it. With width 760, col 4, left 200
                    // and width 342, col0 = 2; then 542 * 4 = 2168 is 2 remainder 648, so col1 =
                    // 3.
                    int col1 = (view.getLeft() + params.width) * col / mapContainer.getWidth();
                    if ((view.getLeft() + params.width) * col % mapContainer.getWidth() != 0) {
                        col1++;
                    }
                    Log.e("[APP]VideoWallOprMap", "row0=" + row0 + "  row1=" + row1 + "   col0=" + col0 + "  col1="
                            + col1);

                    // Rounding up can pass the last row or column when the rectangle reaches the
                    // edge, so both ends are capped at the grid size.
                    row1 = row1 > row ? row : row1;
                    col1 = col1 > col ? col : col1;
                    MapSize item = new MapSize(row0, row1, col0, col1);
                    // The listener is called without a null check, so setOnMapCtrlListener must be
                    // called before the first release.
                    mapCtrlListener.onRegionSelected(item);
                    break;
                default:
                    break;
                }

                return true;
            }
        });
    }

    /**
     * Resets the rectangle for the current mode, so setMapMode has to be called first.
     */
    public void updateMapWin() {
        FrameLayout.LayoutParams params;
        // Mode 5 uses a fixed 740 x 280 rectangle placed 20 px from the corner and leaves the
        // container size as it is.
        if (mapMode == 5) {
            MarginLayoutParams mwl = (MarginLayoutParams)mapWin.getLayoutParams();
            mwl.width = 740;
            mwl.height = 280;
            mwl.setMargins(20, 20, 0, 0);
            params = new FrameLayout.LayoutParams(mwl);
        } else {
            WallInfo ok = AppState.getInstance().getIsmcWall();
            int row = ok.row;
            int col = ok.col;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mapContainer.getLayoutParams();
            // Up to 10 rows or columns the container keeps 310 by 510; beyond that it gets 24 px
            // per row or 44 px per column, so 12 rows and 15 columns give 288 by 660.
            layoutParams.height = row <= 10 ? 310 : row * 24;
            layoutParams.width = col <= 10 ? 510 : col * 44;
            mapContainer.setLayoutParams(layoutParams);
            mapContainer.requestLayout();
            mapLayout.setGridAndRedraw(row, col);
            MarginLayoutParams mwl = (MarginLayoutParams)mapWin.getLayoutParams();
            // The rectangle is sized from the new param values rather than measured sizes, so it
            // fills the container inset by 10 px on each side even before the relayout runs.
            mwl.height = layoutParams.height - 20;
            mwl.width = layoutParams.width - 20;
            Log.i("[APP]VideoWallOprMap", "mapWin.width=" + mwl.width + "   mapWin.height=" + mwl.height);
            mwl.setMargins(10, 10, 0, 0);
            params = new FrameLayout.LayoutParams(mwl);
        }
        mapWin.setLayoutParams(params);
        mapWin.requestLayout();
    }

    /**
     * Unlike updateMapWin, this only passes the grid size to mapLayout via setGrid; the touch
     * handler still reads rows and columns from AppState.
     */
    public void setMapSize(int row, int col) {
        mapLayout.setGrid(row, col);
    }

    /**
     * Only stores the mode; it takes effect on the next touch event or the next updateMapWin call.
     */
    public void setMapMode(int mode) {
        mapMode = mode;
    }

    public void setOnMapCtrlListener(OnMapCtrlListener mapCtrlListener) {
        this.mapCtrlListener = mapCtrlListener;
    }
}
