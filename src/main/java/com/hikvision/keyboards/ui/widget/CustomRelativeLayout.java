/*
 * Draws a split-screen window layout inside a RelativeLayout: it divides the view's measured area
 * into sub-window cells for a given window mode, maps a point to a 1-based cell number, and paints
 * per-cell text, divider lines and an outline around the selected cell. The cell count per mode is
 * 1, 2, 4, 9, 16, 25, 36, 49 or 64 for plain grids, and 6, 8, 12 and 32 for irregular layouts.
 * computeSubWindowNo, computeCellRect and drawGridLines each encode the same geometry, so a layout
 * change has to be made in all three. All of them read viewWidth and viewHeight, which
 * layoutWindow and onDraw refresh from the measured size. Text drawing reads camInfos for every
 * cell in the mode, so setIsTvWallWin(true) has to fill the slots before a TV-wall draw, and later
 * setCamInfo calls replace single entries.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import app.model.win.WinCamInfo;
import app.util.CallerLog;

public class CustomRelativeLayout extends RelativeLayout {


    /**
     * Cached size in pixels that every geometry method divides by. layoutWindow stores the raw
     * measured size, while onDraw rounds it down to an even number.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * 1-based number of the selected cell. layoutWindow sets it from a point, setWindowMode resets
     * it to 1, and getCamInfo and the selection outline in onDraw read it.
     */
    private int subWindowNo = 1;
    /**
     * Cell count of the current layout, and so the number of cells drawn and the key that picks a
     * branch in every geometry method.
     */
    private int windowMode = 1;
    /**
     * Picks the text format in drawSubWindowText. Mode 5 shows a type letter plus id or "X", mode
     * 1 shows a device name or channel, and any other value shows a type letter plus id.
     */
    private int displayMode = 5;// 文本显示模式
    /**
     * When true, onDraw paints text, dividers and selection; when false, it paints only one border
     * around the whole view.
     */
    private boolean tvWallWin = false;
    /**
     * Last point passed to layoutWindow; only that method reads these two fields.
     */
    private int posX = 0;
    private int posY = 0;
    private boolean windowSelected = false;
    /**
     * One slot per sub-window, sized for the largest mode of 64. Cell number n uses index n - 1,
     * and slots stay null until setIsTvWallWin(true) or setCamInfo fills them.
     */
    private WinCamInfo[] camInfos = new WinCamInfo[64];
    private static String logTag = "CustomRelativeLayout";


    /**
     * Mutable pixel rectangle stored as left/top plus width/height rather than right/bottom.
     * computeCellRect fills a caller-supplied instance, and containsPoint tests against it.
     */
    private class CellRect {
        private int left;
        private int top;
        private int width;
        private int height;


    }

    /**
     * Takes an attribute set, so the view can be inflated from layout XML.
     */
    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /***
     * 计算开窗序号
     *
     * @return 窗口序号
     */
    private int computeSubWindowNo(int winMode, int x, int y) {
        // Stays 1 for modes with no branch here (such as 1) and for points that fall in no region
        // in modes 2 and 32.
        int winNo = 1;
        CellRect winRect = new CellRect();

        if (winMode == 4 || winMode == 9 || winMode == 16 || winMode == 25 || winMode == 36 || winMode == 49 || winMode == 64) {
            // Square grids, numbered row-major. The column comes out 1-based through the +1 and
            // the row 0-based. Example: 800x600 view, mode 9, point (500, 450): col = 1500/800 + 1
            // = 2, row = 1350/600 = 2, winNo = 2*3 + 2 = 8. The point must lie within [0, size),
            // or col or row goes past n.
            int n = (int) Math.sqrt(winMode);

            int col = x * n / viewWidth + 1;
            int row = y * n / viewHeight;
            winNo = row * n + col;
        } else if (winMode == 6 || winMode == 8) {
            // n is 3 for mode 6 and 4 for mode 8. One large cell covers the top-left (n-1)/n of
            // both sides, cells 2..n run down the right column, and cells n+1..2n run along the
            // bottom row from the left, matching computeCellRect.
            int n = winMode / 2;
            winRect.left = 0;
            winRect.top = 0;
            winRect.width = viewWidth * (n - 1) / n;
            winRect.height = viewHeight * (n - 1) / n;
            if (containsPoint(x, y, winRect)) {
                winNo = 1;
            } else if (x >= (winRect.left + winRect.width)
                    && y < (winRect.top + winRect.height)) {
                // Right-column hit. Example: mode 8, 800x600, point (700, 100): the large cell
                // spans 600x450, so row = 400/600 = 0 and winNo = 2.
                int row = y * n / viewHeight;
                winNo = 2 + row;
            } else {
                // Bottom-row hit, including the bottom-right corner cell. Example: mode 8,
                // 800x600, point (250, 500): col = 1000/800 = 1, so winNo = 6.
                int col = x * n / viewWidth;
                winNo = n + 1 + col;
            }
        } else if (winMode == 12) {
            // Four columns by three rows, numbered row-major like the square grids.
            int col = x * 4 / viewWidth + 1;
            int row = y * 3 / viewHeight;
            winNo = row * 4 + col;
        } else if (winMode == 2) {
            // Left half is 1 and right half is 2. The right half starts at viewWidth/2 so the
            // halves share no pixel.
            winRect.left = 0;
            winRect.top = 0;
            winRect.width = viewWidth / 2;
            winRect.height = viewHeight;

            if (containsPoint(x, y, winRect)) {
                winNo = 1;
            } else {
                winRect.left = viewWidth / 2;
                winRect.top = 0;
                winRect.width = viewWidth / 2;
                winRect.height = viewHeight;

                if (containsPoint(x, y, winRect)) {
                    winNo = 2;
                }
            }
        } else if (winMode == 32) {
            // The layout sits on a 7x7 grid of step cells. Cells 1 and 2 are 2x2 blocks at
            // top-left, 9 is a 2x2 block below cell 1, and 10 is a 3x3 block in the centre. All
            // other cells are single steps, and the last two rows hold seven cells each. Points
            // beyond 7*wStep or 7*hStep match no branch and keep winNo 1.
            int wStep = viewWidth/7;
            int hStep = viewHeight/7;
            if ((x >= 0) && (x < 2 * wStep) && (y >= 0) && (y < 2 * hStep)){
                winNo = 1;
            } else if ((x >= 2 * wStep) && (x < 4 * wStep) && (y >= 0) && (y < 2 * hStep)){
                winNo = 2;
            } else if ((x >= 4 * wStep) && ( x < 5 * wStep) && (y >= 0) && (y < hStep)){
                winNo = 3;
            } else if ((x >= 5 * wStep) && ( x < 6 * wStep) && (y >= 0) && (y < hStep)){
                winNo = 4;
            } else if ((x >= 6 * wStep) && ( x <= 7 * wStep) && (y >= 0) && (y < hStep)){
                winNo = 5;
            } else if ((x >= 4 * wStep) && ( x <= 5 * wStep) && (y >= hStep) && (y < 2 * hStep)){
                winNo = 6;
            } else if ((x >= 5 * wStep) && ( x <= 6 * wStep) && (y >= hStep) && (y < 2 * hStep)){
                winNo = 7;
            } else if ((x >= 6 * wStep) && ( x <= 7 * wStep) && (y >= hStep) && (y < 2 * hStep)){
                winNo = 8;
            } else if ((x >= 0) && ( x < 2 * wStep) && (y >= 2 * hStep) && (y < 4 * hStep)){
                winNo = 9;
            } else if ((x >= 2 * wStep) && ( x < 5 * wStep) && (y >= 2 * hStep) && (y < 5 * hStep)){
                // The 3x3 centre block spans columns 2 to 4 and rows 2 to 4. It is tested before
                // cells 11 to 14 so that the earlier branch decides shared edges.
                winNo = 10;
            }else if ((x >= 5) && ( x < 6 * wStep) && (y >= 2 * hStep) && (y < 3 * hStep)){
                winNo = 11;
            }else if ((x >= 6) && ( x <= 7 * wStep) && (y >= 2 * hStep) && (y < 3 * hStep)){
                winNo = 12;
            }else if ((x >= 5) && ( x < 6 * wStep) && (y >= 3 * hStep) && (y < 4 * hStep)){
                winNo = 13;
            }else if ((x >= 6) && ( x <= 7 * wStep) && (y >= 3 * hStep) && (y < 4 * hStep)){
                winNo = 14;
            }else if ((x >= 0) && ( x < wStep) && (y >= 4 * hStep) && (y < 5 * hStep)){
                winNo = 15;
            }else if ((x >= wStep) && ( x < 2 * wStep) && (y >= 4 * hStep) && (y < 5 * hStep)){
                winNo = 16;
            }else if ((x >= 5 * wStep) && ( x < 6 * wStep) && (y >= 4 * hStep) && (y < 5 * hStep)){
                winNo = 17;
            }else if ((x >= 6 * wStep) && ( x <= 7 * wStep) && (y >= 4 * hStep) && (y < 5 * hStep)){
                winNo = 18;
            }else if ((x >= 0) && ( x < wStep) && (y >= 5 * hStep) && (y < 6 * hStep)){
                winNo = 19;
            }else if ((x >= wStep) && ( x < 2 * wStep) && (y >= 5 * hStep) && (y < 6 * hStep)){
                winNo = 20;
            }else if ((x >= 2 * wStep) && ( x < 3 * wStep) && (y >= 5 * hStep) && (y < 6 * hStep)){
                winNo = 21;
            }else if ((x >= 3 * wStep) && ( x < 4 * wStep) && (y >= 5 * hStep) && (y < 6 * hStep)){
                winNo = 22;
            }else if ((x >= 4 * wStep) && ( x < 5 * wStep) && (y >= 5 * hStep) && (y < 6 * hStep)){
                winNo = 23;
            }else if ((x >= 5 * wStep) && ( x < 6 * wStep) && (y >= 5 * hStep) && (y < 6 * hStep)){
                winNo = 24;
            }else if ((x >= 6 * wStep) && ( x <= 7 * wStep) && (y >= 5 * hStep) && (y < 6 * hStep)){
                winNo = 25;
            }else if ((x >= 0) && ( x < wStep) && (y >= 6 * hStep) && (y <= 7 * hStep)){
                winNo = 26;
            }else if ((x >= wStep) && ( x < 2 * wStep) && (y >= 6 * hStep) && (y <= 7 * hStep)){
                winNo = 27;
            }else if ((x >= 2 * wStep) && ( x < 3 * wStep) && (y >= 6 * hStep) && (y <= 7 * hStep)){
                winNo = 28;
            }else if ((x >= 3 * wStep) && ( x < 4 * wStep) && (y >= 6 * hStep) && (y <= 7 * hStep)){
                winNo = 29;
            }else if ((x >= 4 * wStep) && ( x < 5 * wStep) && (y >= 6 * hStep) && (y <= 7 * hStep)){
                winNo = 30;
            }else if ((x >= 5 * wStep) && ( x < 6 * wStep) && (y >= 6 * hStep) && (y <= 7 * hStep)){
                winNo = 31;
            }else if ((x >= 6 * wStep) && ( x <= 7 * wStep) && (y >= 6 * hStep) && (y <= 7 * hStep)){
                winNo = 32;
            }
        }

        return winNo;
    }

    /***
     * 计算子窗口的画布矩形
     */
    private void computeCellRect(int winMode, int subWinNo,
                                 CellRect rect) {
        // Only the square-grid branch uses n; other modes just truncate the root and ignore it.
        int n = (int) Math.sqrt(winMode);
        int gridWidth = 0;
        int gridHeight = 0;

        int wTmp,
                hTmp;
        if (winMode == 1 || winMode == 4 || winMode == 9 || winMode == 16
                || winMode == 25 || winMode == 36 || winMode == 49
                || winMode == 64) {
            // Mode 1 also goes through here, with n = 1, giving the full view.
            gridWidth = viewWidth / n;
            gridHeight = viewHeight / n;

            // Row-major placement. Example: mode 9, cell 8, 800x600: grid is 266x200, left =
            // (7%3)*266 = 266, top = (7/3)*200 = 400.
            rect.left = ((subWinNo - 1) % n) * gridWidth;
            rect.top = ((subWinNo - 1) / n) * gridHeight;
            rect.width = gridWidth;
            rect.height = gridHeight;
            // Mode 4 skips the remainder fix. onDraw rounds the size to an even number, so halving
            // leaves no remainder there.
            if (winMode > 4) {
                //最右侧不足一个格子的在最后一列进行补齐；
                if (subWinNo % n == 0) {
                    // Cells with subWinNo % n == 0 form the last column and absorb the pixels lost
                    // by integer division. Example: width 802, mode 9: grid 267, last column 802 -
                    // 534 = 268.
                    rect.width = viewWidth - gridWidth * (n - 1);
                }
                //最下面不足一个格子的在最后一行进行补齐；
                if (subWinNo > n * (n - 1)) {
                    // Numbers above n*(n-1) form the bottom row, which absorbs the vertical
                    // remainder in the same way.
                    rect.height = viewHeight - gridHeight * (n - 1);
                }
            }
        } else if (winMode == 6) {
            // Mode 6: cell 1 takes the top-left two thirds, 2 and 3 fill the right column, and 4
            // to 6 fill the bottom row. An out-of-range number gets a one-third cell at the
            // origin.
            switch (subWinNo) {
                case 1:
                    rect.left = 0;
                    rect.top = 0;
                    rect.width = viewWidth * 2 / 3;
                    hTmp = viewHeight * 2;
                    rect.height = hTmp / 3;
                    break;
                case 2:
                    rect.left = (viewWidth * 2) / 3;
                    rect.top = 0;
                    rect.width = viewWidth / 3;
                    rect.height = viewHeight / 3;
                    break;
                case 3:
                    rect.left = (viewWidth * 2) / 3;
                    hTmp = viewHeight;
                    rect.top = hTmp / 3;
                    rect.width = viewWidth / 3;
                    rect.height = viewHeight / 3;
                    break;
                case 4:
                    rect.left = 0;
                    hTmp = viewHeight * 2;
                    rect.top = hTmp / 3;
                    rect.width = viewWidth / 3;
                    rect.height = viewHeight / 3;
                    break;
                case 5:
                    wTmp = viewWidth;
                    rect.left = wTmp / 3;
                    hTmp = viewHeight * 2;
                    rect.top = hTmp / 3;
                    rect.width = viewWidth / 3;
                    rect.height = viewHeight / 3;
                    break;
                case 6:
                    wTmp = viewWidth * 2;
                    rect.left = wTmp / 3;
                    hTmp = viewHeight * 2;
                    rect.top = hTmp / 3;
                    rect.width = viewWidth / 3;
                    rect.height = viewHeight / 3;
                    break;
                default:
                    rect.left = 0;
                    rect.top = 0;
                    rect.width = viewWidth / 3;
                    rect.height = viewHeight / 3;
                    break;
            }

        } else if (winMode == 32) {
            int wStep = viewWidth/7;
            int hStep = viewHeight/7;
            // The rightmost column takes viewWidth - 6*wStep and the bottom row takes viewHeight -
            // 6*hStep, so the outer cells absorb the remainder of the division by 7. There is no
            // default case, so a number outside 1..32 leaves rect holding its previous values.
            switch (subWinNo) {
                case 1:
                    rect.left = 0;
                    rect.top = 0;
                    rect.width = 2 * wStep;
                    rect.height = 2 * hStep;
                    break;
                case 2:
                    rect.left = 2 * wStep;
                    rect.top = 0;
                    rect.width = 2 * wStep;
                    rect.height = 2 * hStep;
                    break;
                case 3:
                    rect.left = 4 * wStep;
                    rect.top = 0;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 4:
                    rect.left = 5 * wStep;
                    rect.top = 0;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 5:
                    rect.left = 6 * wStep;
                    rect.top = 0;
                    rect.width = viewWidth - rect.left;
                    rect.height = hStep;
                    break;
                case 6:
                    rect.left = 4 * wStep;
                    rect.top = hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 7:
                    rect.left = 5 * wStep;
                    rect.top = hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 8:
                    rect.left = 6 * wStep;
                    rect.top = hStep;
                    rect.width = viewWidth - rect.left;
                    rect.height = hStep;
                    break;
                case 9:
                    rect.left = 0;
                    rect.top = 2 * hStep;
                    rect.width = 2 * wStep;
                    rect.height = 2 * hStep;
                    break;
                case 10:
                    rect.left = 2 * wStep;
                    rect.top = 2 * hStep;
                    rect.width = 3 * wStep;
                    rect.height = 3 * hStep;
                    break;
                case 11:
                    rect.left = 5 * wStep;
                    rect.top = 2 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 12:
                    rect.left = 6 * wStep;
                    rect.top = 2 * hStep;
                    rect.width = viewWidth - rect.left;
                    rect.height = hStep;
                    break;
                case 13:
                    rect.left = 5 * wStep;
                    rect.top = 3 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 14:
                    rect.left = 6 * wStep;
                    rect.top = 3 * hStep;
                    rect.width = viewWidth - rect.left;
                    rect.height = hStep;
                    break;
                case 15:
                    rect.left = 0;
                    rect.top = 4 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 16:
                    rect.left = wStep;
                    rect.top = 4 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 17:
                    rect.left = 5 * wStep;
                    rect.top = 4 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 18:
                    rect.left = 6 * wStep;
                    rect.top = 4 * hStep;
                    rect.width = viewWidth - rect.left;
                    rect.height = hStep;
                    break;
                case 19:
                    rect.left = 0;
                    rect.top = 5 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 20:
                    rect.left =  wStep;
                    rect.top = 5 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 21:
                    rect.left = 2 * wStep;
                    rect.top = 5 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 22:
                    rect.left = 3 * wStep;
                    rect.top = 5 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 23:
                    rect.left = 4 * wStep;
                    rect.top = 5 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 24:
                    rect.left = 5 * wStep;
                    rect.top = 5 * hStep;
                    rect.width = wStep;
                    rect.height = hStep;
                    break;
                case 25:
                    rect.left = 6 * wStep;
                    rect.top = 5 * hStep;
                    rect.width = viewWidth - rect.left;
                    rect.height = hStep;
                    break;
                case 26:
                    rect.left = 0;
                    rect.top = 6 * hStep;
                    rect.width = wStep;
                    rect.height = viewHeight - rect.top;
                    break;
                case 27:
                    rect.left = wStep;
                    rect.top = 6 * hStep;
                    rect.width = wStep;
                    rect.height = viewHeight - rect.top;
                    break;
                case 28:
                    rect.left = 2 * wStep;
                    rect.top = 6 * hStep;
                    rect.width = wStep;
                    rect.height = viewHeight - rect.top;
                    break;
                case 29:
                    rect.left = 3 * wStep;
                    rect.top = 6 * hStep;
                    rect.width = wStep;
                    rect.height = viewHeight - rect.top;
                    break;
                case 30:
                    rect.left = 4 * wStep;
                    rect.top = 6 * hStep;
                    rect.width = wStep;
                    rect.height = viewHeight - rect.top;
                    break;
                case 31:
                    rect.left = 5 * wStep;
                    rect.top = 6 * hStep;
                    rect.width = wStep;
                    rect.height = viewHeight - rect.top;
                    break;
                case 32:
                    rect.left = 6 * wStep;
                    rect.top = 6 * hStep;
                    rect.width = viewWidth - rect.left;
                    rect.height = viewHeight - rect.top;
                    break;
            }
        } else if (winMode == 8) {
            // Mode 8: cell 1 takes the top-left three quarters, 2 to 4 fill the right column, and
            // 5 to 8 fill the bottom row. Any unknown number falls to the default and gets the
            // large cell.
            switch (subWinNo) {
                case 1:
                default:
                    rect.left = 0;
                    rect.top = 0;
                    rect.width = viewWidth * 3 / 4;
                    hTmp = viewHeight * 3;
                    rect.height = hTmp / 4;
                    break;
                case 2:
                    rect.left = (viewWidth * 3) / 4;
                    rect.top = 0;
                    rect.width = viewWidth / 4;
                    rect.height = viewHeight / 4;
                    break;
                case 3:
                    rect.left = (viewWidth * 3) / 4;
                    hTmp = viewHeight;
                    rect.top = hTmp / 4;
                    rect.width = viewWidth / 4;
                    rect.height = viewHeight / 4;
                    break;
                case 4:
                    rect.left = (viewWidth * 3) / 4;
                    hTmp = viewHeight;
                    rect.top = hTmp / 2;
                    rect.width = viewWidth / 4;
                    rect.height = viewHeight / 4;
                    break;
                case 5:
                    rect.left = 0;
                    hTmp = viewHeight * 3;
                    rect.top = hTmp / 4;
                    rect.width = viewWidth / 4;
                    rect.height = viewHeight / 4;
                    break;
                case 6:
                    wTmp = viewWidth;
                    rect.left = wTmp / 4;
                    hTmp = viewHeight * 3;
                    rect.top = hTmp / 4;
                    rect.width = viewWidth / 4;
                    rect.height = viewHeight / 4;
                    break;
                case 7:
                    wTmp = viewWidth;
                    rect.left = wTmp / 2;
                    hTmp = viewHeight * 3;
                    rect.top = hTmp / 4;
                    rect.width = viewWidth / 4;
                    rect.height = viewHeight / 4;
                    break;
                case 8:
                    wTmp = viewWidth * 3;
                    rect.left = wTmp / 4;
                    hTmp = viewHeight * 3;
                    rect.top = hTmp / 4;
                    rect.width = viewWidth / 4;
                    rect.height = viewHeight / 4;
                    break;
            }

        } else if (winMode == 12) {
            // Four by three grid, numbered row-major. Only the fourth column absorbs the
            // horizontal remainder.
            gridWidth = viewWidth / 4;
            gridHeight = viewHeight / 3;

            rect.left = ((subWinNo - 1) % 4) * gridWidth;
            rect.top = ((subWinNo - 1) / 4) * gridHeight;
            rect.width = gridWidth;
            rect.height = gridHeight;

            // 最右侧不足一个格子的在最后一列进行补齐；
            if (subWinNo % 4 == 0) {
                rect.width = viewWidth - gridWidth * 3;
            }
        } else if (winMode == 2) {
            // Numbers other than 1 and 2 get the left half. Modes not handled by any branch leave
            // rect unchanged.
            if (subWinNo == 1) {
                rect.left = 0;
            } else if (subWinNo == 2) {
                rect.left = viewWidth / 2;
            } else {
                rect.left = 0;
            }

            rect.top = 0;
            rect.width = viewWidth / 2;
            rect.height = viewHeight;
        }
    }

    /***
     * 指定坐标是否在画布范围内
     */
    private boolean containsPoint(int x, int y, CellRect rect) {
        // Half-open test: the left and top edges count as inside and the right and bottom edges do
        // not, so neighbouring cells never both claim a point.
        return (x >= rect.left && x < rect.left + rect.width && y >= rect.top && y < rect.top
                + rect.height);
    }

    /***
     * 画出小窗口的文本内容
     */
    private void drawSubWindowText(int winMode, Paint paint, Canvas canvas) {
        // camInfos has 64 slots, so larger modes would index past the array.
        if (winMode > 64) return;

        int defaultSize = 24;
        // fontSize is declared outside the loop and only ever lowered. A cell that forces a
        // smaller size keeps it for every later cell. Example: cell height 30 in display mode 5
        // caps the size at round(18) = 18 once "G" measures taller than 18.
        int fontSize = defaultSize;
        CellRect rect = new CellRect();
        StringBuilder showText = null;
        Rect strBound = new Rect();

        for (int i = 0; i < winMode; i++) {
            showText = new StringBuilder();

            // One CellRect is reused for every cell and fully overwritten by computeCellRect for
            // supported modes.
            computeCellRect(winMode, i + 1, rect);

            paint.setTextSize(fontSize);
            // The height of "G" at the current size serves as the reference glyph height for the
            // fit check.
            paint.getTextBounds("G", 0, 1, strBound);
            // Display mode 5 lets the text fill up to 60% of the cell height; other modes allow
            // 30%, leaving room for longer labels.
            if(displayMode== 5) {
                if(strBound.height() > rect.height*0.6f) {
                    fontSize = Math.round(rect.height*0.6f);
                }
            } else  {
                if (strBound.height() > rect.height * 0.3f) {
                    fontSize = Math.round(rect.height * 0.3f);
                }
            }
            paint.setTextSize(fontSize);

            Paint.FontMetrics fm = paint.getFontMetrics();
            // The descent is subtracted from the baseline below so the glyphs sit vertically
            // centred instead of resting on the centre line.
            int descent = (int) fm.descent;

            // The slot for this cell must be non-null here. setIsTvWallWin(true) guarantees this
            // for all 64 slots.
            int winType = camInfos[i].type;
           // Type 2 gets prefix "G", type 3 gets "R" and type 1 gets none. Any other type skips
           // the cell and draws no text. A positive id is appended and -1 shows "X", so type 2
           // with id 7 yields "G7".
           if(displayMode == 5){
                // 画通道文本
                if (winType == 2) {
                    showText.append("G");
                } else if (winType == 3) {
                    showText.append("R");
                } else if(winType != 1){
                    continue;
                }
               if (camInfos[i].id > 0) {
                   showText.append(camInfos[i].id);
               } else if (camInfos[i].id == -1) {
                   showText.append("X");
               }
           } else {
               // Type 3 gets prefix "R_". For any non-zero type with device info, channel 0 shows
               // the device name and any other channel shows "ID: " and the channel. Type 0 leaves
               // the text empty.
               if (displayMode == 1) {
                   if (winType == 3) {
                       showText.append("R_");
                   }
                   if(winType!= 0&&camInfos[i].devInfo!=null) {
                       if (camInfos[i].devInfo.chan == 0) {
                           Log.e(logTag, "showText.append user=" + camInfos[i].devInfo.name);
                           showText.append(camInfos[i].devInfo.name);
                       } else {
                           Log.e(logTag, "showText.append chan=" + camInfos[i].devInfo.chan);
                           showText.append("ID: ");
                           showText.append(camInfos[i].devInfo.chan);
                       }
                   }
               } else {
                   // 画通道文本
                   if (winType == 2) {
                       showText.append("G");
                   } else if (winType == 3) {
                       showText.append("R");
                   } else if (winType != 1) {
                       continue;
                   }

                   if (camInfos[i].id > 0) {
                       showText.append(camInfos[i].id);
                   }
               }
           }
            paint.getTextBounds(showText.toString(), 0, showText.length(), strBound);
            int textWidth = strBound.width();

            // Each pass drops the last two characters and appends ".", making the text one
            // character shorter. Example: "ID: 12345" becomes "ID: 123." and then "ID: 12.". The
            // loop stops once the text fits or is two characters or fewer.
            while (textWidth > rect.width) {
                try {
                    if (showText.length() > 2) {
                        showText.delete(showText.length() - 2, showText.length()).append(".");
                        paint.getTextBounds(showText.toString(), 0, showText.length(), strBound);
                        textWidth = strBound.width();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // Any exception from trimming or measuring ends trimming and draws the text as
                    // it stands.
                    e.printStackTrace();
                    break;
                }
            }
            // Centres horizontally. If short text still overflows, startX goes negative and the
            // text spills evenly on both sides.
            int startX = (rect.width - textWidth) / 2;

            // The baseline puts the text centre at the cell centre. Example: top 0, height 100,
            // fontSize 24, descent 5 gives y = 62 - 5 = 57.
            canvas.drawText(showText.toString(), rect.left + startX,
                    rect.top + (rect.height + fontSize) / 2 - descent, paint);
        } // end of for i

    }

    /**
     * Strokes the outer frame as a rounded rect with zero radii, which is a plain rectangle, then
     * the inner dividers for the mode. The dividers sit at the same truncated multiples used by
     * computeCellRect, so lines match cell edges.
     */
    void drawGridLines(int winMode, Paint paint, Canvas canvas) {
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rect, 0, 0, paint);

        if (winMode == 4 || winMode == 9 || winMode == 16 || winMode == 25 || winMode == 36 || winMode == 49
                || winMode == 64) {

            int n = (int) Math.sqrt(winMode);
            int gridWidth = viewWidth / n;
            int gridHeight = viewHeight / n;

            // n - 1 lines in each direction. The remainder pixels stay past the last line, inside
            // the last column and row.
            for (int i = 1; i < n; i++) {
                canvas.drawLine(gridWidth * i, 0, gridWidth * i, viewHeight, paint);
                canvas.drawLine(0, gridHeight * i, viewWidth, gridHeight * i, paint);
            }
        } else if (winMode == 6) {
            // The vertical line at gridW and the horizontal line at 2gridH only split the bottom
            // band and right column. The lines at 2gridW and 2gridH run the full side and bound
            // the large cell.
            int gridW = viewWidth / 3;
            int gridH = viewHeight / 3;
            canvas.drawLine(gridW, gridH * 2, gridW,
                    viewHeight, paint);
            canvas.drawLine(2 * gridW, 0, 2 * gridW, viewHeight,
                    paint);
            canvas.drawLine(2 * gridW, gridH, viewWidth,
                    gridH, paint);
            canvas.drawLine(0, 2 * gridH, viewWidth,
                    2 * gridH, paint);
        } else if (winMode == 8) {
            int gridW = viewWidth / 4;
            int gridH = viewHeight / 4;

            // Mode 8 follows the mode 6 pattern on quarters. Short verticals split the bottom row
            // and short horizontals split the right column.
            canvas.drawLine(gridW, gridH * 3, gridW,
                    viewHeight, paint);
            canvas.drawLine(gridW * 2, gridH * 3, gridW * 2,
                    viewHeight, paint);
            canvas.drawLine(gridW * 3, 0, gridW * 3, viewHeight,
                    paint);
            canvas.drawLine(gridW * 3, gridH, viewWidth,
                    gridH, paint);
            canvas.drawLine(gridW * 3, gridH * 2, viewWidth,
                    gridH * 2, paint);
            canvas.drawLine(0, gridH * 3, viewWidth,
                    gridH * 3, paint);
        } else if (winMode == 12) {
            int gridW = viewWidth / 4;
            int gridH = viewHeight / 3;
            // Two full-width horizontals and three full-height verticals give four columns by
            // three rows.
            canvas.drawLine(0, gridH, viewWidth, gridH, paint);
            canvas.drawLine(0, 2 * gridH, viewWidth, 2 * gridH, paint);
            canvas.drawLine(gridW, 0, gridW, viewHeight, paint);
            canvas.drawLine(2 * gridW, 0, 2 * gridW, viewHeight,
                    paint);
            canvas.drawLine(3 * gridW, 0, 3 * gridW, viewHeight,
                    paint);
        } else if (winMode == 2) {
            CallerLog.logInfoSimple("drawWinRect winMode == 2 ");
            canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight,
                    paint);
        }else if (winMode == 32) {
            // Lines trace the block edges of the 7x7 layout in computeCellRect. Several are
            // partial so they do not cross the 2x2 and 3x3 blocks.
            int gridW = viewWidth / 7;
            int gridH = viewHeight / 7;
            canvas.drawLine(0, gridH * 2, viewWidth,
                    2 * gridH , paint);
            canvas.drawLine(0, gridH * 5, viewWidth,
                    5 * gridH, paint);
            canvas.drawLine(0, gridH * 6, viewWidth,
                    6 * gridH, paint);
            canvas.drawLine(gridW * 4, gridH, viewWidth,
                    gridH, paint);
            canvas.drawLine(0, gridH * 4, gridW * 2, gridH * 4,
                    paint);
            canvas.drawLine(gridW * 5, 3 * gridH, viewWidth,
                    3 * gridH, paint);
            canvas.drawLine(gridW * 5, 4 * gridH, viewWidth,
                    4 * gridH, paint);
            canvas.drawLine(gridW * 2, 0, gridW * 2, viewHeight,
                    paint);
            canvas.drawLine(gridW * 5, 0, gridW * 5, viewHeight,
                    paint);
            canvas.drawLine(gridW * 6, 0, gridW * 6, viewHeight,
                    paint);
            canvas.drawLine(gridW, 4 * gridH, gridW, viewHeight,
                    paint);
            canvas.drawLine(gridW * 3, 5 * gridH, gridW * 3,
                    viewHeight, paint);
            canvas.drawLine(gridW * 4, 5 * gridH, gridW * 4,
                    viewHeight, paint);
            canvas.drawLine(gridW * 4, 0, gridW * 4,
                    2 * gridH, paint);
        }
    }

    public void refresh() {
        // Only schedules a redraw; the painting happens later in onDraw.
        invalidate();
    }

    /**
     * Takes a 1-based cell number and stores the object in slot subWinNo - 1. Numbers outside
     * 1..64 are logged and ignored. This does not redraw.
     */
    public void setCamInfo(int subWinNo, WinCamInfo camId) {
        if (subWinNo > 64 || subWinNo < 1) {
            Log.e(logTag, "setCamId err subWin:" + subWinNo);
            return;
        }
        camInfos[subWinNo - 1] = camId;
    }

    /**
     * Returns the entry for the selected cell. Null results come from an out-of-range subWindowNo
     * or a slot that was never filled.
     */
    public WinCamInfo getCamInfo() {
        if (subWindowNo > 64 || subWindowNo < 1) {
            return  null;
        }
        return camInfos[subWindowNo - 1];
    }

    public int getSubWindowNo() {
        return subWindowNo;
    }

    public int getWindowMode() {
        return windowMode;
    }

    /**
     * Re-reads the measured size before mapping, because computeSubWindowNo divides by it. Before
     * the first measure pass, sizes are zero, the mapping is skipped and the old selection stays.
     * No redraw is scheduled; refresh() or setWindowSelected() does that.
     */
    public void layoutWindow(int x, int y) {
        posX = x;
        posY = y;

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        if (viewWidth > 0 && viewHeight > 0) {
            // 计算鼠标所在的开窗子窗
            subWindowNo = computeSubWindowNo(windowMode, posX, posY);


            Log.d(logTag, "...mSubWinNo=" + subWindowNo);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is re-read on every draw so the layout follows resizes without a layoutWindow call.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        if (viewWidth > 0 && viewHeight > 0) {
            // Rounds each side down to an even value, for example 801 to 800, so the halves in
            // modes 2 and 4 divide exactly.
            viewWidth = viewWidth / 2;
            viewWidth = viewWidth * 2;
            viewHeight = viewHeight / 2;
            viewHeight = viewHeight * 2;


            // 画窗口外框
            Paint boardPaint = new Paint();
            boardPaint.setStyle(Paint.Style.STROKE);
            boardPaint.setAntiAlias(true);
            // Order matters because later strokes paint over earlier ones: text first, then
            // dividers, then the selection outline on top. One Paint is reused, so colour and
            // width are set before each stage. Its STROKE style also applies to the text.
            if (tvWallWin) {
                boardPaint.setColor(Color.WHITE);
                boardPaint.setAntiAlias(true);

                // 画小窗口文本
                drawSubWindowText(windowMode, boardPaint, canvas);

                // 画窗口边框
                boardPaint.setColor(0xFFE0E0E0);
                boardPaint.setStrokeWidth(1);
                drawGridLines(windowMode, boardPaint, canvas);

                // 画窗口选线
                if (windowSelected) {
                    // 画选中小窗口边框
                    CellRect rect = new CellRect();
                    computeCellRect(windowMode, subWindowNo, rect);

                    boardPaint.setColor(0xFF475AD4);
                    boardPaint.setStrokeWidth(2);
                    // The outline is inset by one pixel horizontally so the 2-pixel stroke stays
                    // inside the cell next to the shared dividers.
                    canvas.drawRoundRect(new RectF(rect.left + 1, rect.top, rect.left + rect.width - 1,
                            rect.top + rect.height), 0, 0, boardPaint);
                }
            } else {
                // Outside TV-wall mode, only the selection colour changes the single border.
                if (windowSelected) {
                    boardPaint.setColor(0xFF475AD4);
                } else {
                    boardPaint.setColor(Color.BLACK);
                }

                boardPaint.setStrokeWidth(2);
                boardPaint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), 0, 0, boardPaint);
            }


        }

    }

    public void setIsTvWallWin(boolean isTvWallWin) {
        // Passing true replaces every slot with a new default object, discarding earlier
        // setCamInfo entries, so setCamInfo calls must come after it. Passing false leaves the
        // array as it is.
        tvWallWin = isTvWallWin;
        if (tvWallWin) {  //电视墙的话，需要new出来，不然会空指针
            for (int i = 0; i < camInfos.length; i++) {
                camInfos[i] = new WinCamInfo();
            }
        }
    }

    public void setMode(int mode) {
        // Changes the text format only on the next draw; nothing is invalidated here.
        displayMode = mode;
    }


    public void setWindowMode(int winMode) {
        // 如果当前选中窗口已经超过开窗数量，则为第1通道窗口
        if (subWindowNo > winMode) {
            subWindowNo = 1;
        }
        windowMode = winMode;

    }

    public void setWindowSelected(boolean windowSelected) {
        this.windowSelected = windowSelected;
        // Redraws immediately, because the selection changes both the outline and the border
        // colour.
        invalidate();
    }
}
