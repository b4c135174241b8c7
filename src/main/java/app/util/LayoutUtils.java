/*
 * Positions preview and playback video tiles inside an absolute-layout container as a grid of
 * equal cells. Each routine walks the whole window list, hides each tile, asks the window for its
 * row and column under the chosen split count, then sets the tile's absolute x, y, width and
 * height and sizes its SurfaceView to the cell minus two pixels. Windows whose index exceeds the
 * split count are collapsed to zero size with a 2-pixel surface and stay hidden. The two methods
 * differ only in window type, the grid and stream accessors they call, and which split counts they
 * accept.
 */
package app.util;

import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import app.preview.PreviewWindow;
import app.preview.PlayWindow;

import java.util.ArrayList;

public class LayoutUtils {

    //预览窗口布局
    public static void layoutGridItems(int palettePattern, int realWidth, int realHeight, ArrayList<PreviewWindow> windowArrayList, int streamFlag) {
        // 仅处理1、4、9、16分屏
        if (palettePattern != 1 && palettePattern != 4 && palettePattern != 9 && palettePattern != 16) {
            // Any other split count returns before touching a view, so the previous layout stays
            // on screen unchanged.
            return;
        }
        PreviewWindow previewWindow;
        RelativeLayout windowView;
        SurfaceView surfaceView;
        for (int i = 0; i < windowArrayList.size(); i++) {
            previewWindow = windowArrayList.get(i);
            windowView = previewWindow.getView();
            surfaceView = previewWindow.getView().liveSurface;
            // Hiding each tile first means a tile outside the grid stays INVISIBLE and a tile
            // inside becomes VISIBLE only after its size and position are set.
            windowView.setVisibility(View.INVISIBLE);
            // An index equal to the split count is still inside the grid: with palettePattern 4, a
            // window with index 4 is placed and one with index 5 is collapsed.
            if (previewWindow.getWindowIndex() <= palettePattern) {// 处理属于当前网格范围内的小窗口
                // updateGridPosition is called before getGridRow and getGridColumn are read, so
                // the position is computed for this palettePattern.
                windowArrayList.get(i).updateGridPosition(palettePattern);
                int row = previewWindow.getGridRow(); // 小窗口所在的行
                int column = previewWindow.getGridColumn(); // 小窗口所在的列
                AbsoluteLayout.LayoutParams windowLayoutParams = (AbsoluteLayout.LayoutParams) windowView.getLayoutParams();
                RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                // Cells are equal-sized: with realWidth 480 and realHeight 270, column 2 and row 1
                // land at x 960, y 270.
                windowLayoutParams.x = column * realWidth; // 根据列数调整位置
                windowLayoutParams.y = row * realHeight; // 根据行数调整位置
                windowLayoutParams.width = realWidth; // 设置小窗口的宽度
                windowLayoutParams.height = realHeight; // 设置小窗口的高度
                windowView.setLayoutParams(windowLayoutParams); // 更新窗口布局参数
                windowView.requestLayout();
                windowView.bringToFront();//让当前view在前面
                //SurfaceView比窗口宽高各小2像素
                surfaceViewLayoutParams.width = realWidth - 2;
                surfaceViewLayoutParams.height = realHeight - 2;
                surfaceView.setLayoutParams(surfaceViewLayoutParams);
                surfaceView.requestLayout();
                // streamFlag 1 hides every surface in the grid regardless of each window's mode,
                // while the tile itself is still shown.
                if (previewWindow.getMode() == 0 || streamFlag == 1) {// 如果该窗口没有码流，设置SurfaceView为INVISIBLE
                    surfaceView.setVisibility(View.INVISIBLE);
                } else {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                windowView.setVisibility(View.VISIBLE);

            } else {// 处理不属于当前网格范围内的小窗口，宽高置0
                AbsoluteLayout.LayoutParams windowLayoutParams = (AbsoluteLayout.LayoutParams) windowView.getLayoutParams();
                RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                windowLayoutParams.width = 0; // 设置小窗口的宽度
                windowLayoutParams.height = 0; // 设置小窗口的高度
                windowView.setLayoutParams(windowLayoutParams); // 更新窗口布局参数
                windowView.requestLayout();
                // A collapsed window keeps its surface at 2 by 2 pixels rather than zero.
                surfaceViewLayoutParams.width = 2;
                surfaceViewLayoutParams.height = 2;
                surfaceView.setLayoutParams(surfaceViewLayoutParams);
                surfaceView.requestLayout();
            }
        }
    }

    //回放窗口布局
    public static void layoutRowItems(int winNum, int perWidth, int perHeight, ArrayList<PlayWindow> windows, int streamFlag) {
        // Playback counterpart of the preview layout, accepting only 1 or 4 tiles and using
        // computeGrid, getRow, getColumn and getStreamType in place of the preview accessors.
        RelativeLayout windowView;
        SurfaceView surfaceView;
        // 仅处理1、4分屏
        if (winNum != 4 && winNum != 1) {
            return;
        }
        PlayWindow previewWindow;
        for (int i = 0; i < windows.size(); i++) {
            previewWindow = windows.get(i);
            windowView = previewWindow.getView();
            surfaceView = previewWindow.getView().liveSurface;
            windowView.setVisibility(View.INVISIBLE);
            if (previewWindow.getWindowIndex() <= winNum) {// 处理属于当前网格范围内的小窗口
                windows.get(i).computeGrid(winNum);
                int row = previewWindow.getRow(); // 小窗口所在的行
                int column = previewWindow.getColumn(); // 小窗口所在的列
                AbsoluteLayout.LayoutParams windowLayoutParams = (AbsoluteLayout.LayoutParams) windowView.getLayoutParams();
                RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                windowLayoutParams.x = column * perWidth; // 根据列数调整位置
                windowLayoutParams.y = row * perHeight; // 根据行数调整位置
                windowLayoutParams.width = perWidth; // 设置小窗口的宽度
                windowLayoutParams.height = perHeight; // 设置小窗口的高度
                windowView.setLayoutParams(windowLayoutParams); // 更新窗口布局参数
                windowView.requestLayout();
                windowView.bringToFront();//让当前view在前面
                //SurfaceView比窗口宽高各小2像素
                surfaceViewLayoutParams.width = perWidth - 2;
                surfaceViewLayoutParams.height = perHeight - 2;
                surfaceView.setLayoutParams(surfaceViewLayoutParams);
                surfaceView.requestLayout();
                // A stream type of 0, or streamFlag 1, keeps the surface hidden inside a visible
                // tile.
                if (previewWindow.getStreamType() == 0 || streamFlag == 1) {// 如果该窗口没有码流，设置SurfaceView为INVISIBLE
                    surfaceView.setVisibility(View.INVISIBLE);
                } else {
                    surfaceView.setVisibility(View.VISIBLE);
                }
                windowView.setVisibility(View.VISIBLE);
            } else {// 处理不属于当前网格范围内的小窗口，宽高置0
                AbsoluteLayout.LayoutParams windowLayoutParams = (AbsoluteLayout.LayoutParams) windowView.getLayoutParams();
                RelativeLayout.LayoutParams surfaceViewLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                windowLayoutParams.width = 0; // 设置小窗口的宽度
                windowLayoutParams.height = 0; // 设置小窗口的高度
                windowView.setLayoutParams(windowLayoutParams); // 更新窗口布局参数
                windowView.requestLayout();
                surfaceViewLayoutParams.width = 2;
                surfaceViewLayoutParams.height = 2;
                surfaceView.setLayoutParams(surfaceViewLayoutParams);
                surfaceView.requestLayout();
            }
        }
    }
}
