/*
 * Shows a grid of up to sixteen preview windows on a secondary Display through an Android
 * Presentation. onCreate inflates the layout and pairs each PlayWindowView with a new
 * PreviewWindow. show() then lays the grid out for the current window count and selects the first
 * window. As a LiveWindowHost it exposes the window list and selection, and it has no toolbar.
 */
package com.hikvision.keyboards.ui.live;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.widget.PlayWindowView;

import app.preview.PreviewWindow;
import app.util.CallerLog;
import app.util.LayoutUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;

public class LiveDisplayPresentation extends Presentation implements LiveWindowHost{


    /**
     * subwindow窗口
     */
    private ArrayList<PlayWindowView> windowViews = new ArrayList<>();

    /**
     * 子窗口对应的PreviewWindow
     */
    private ArrayList<PreviewWindow> windows = new ArrayList<>();

    private PreviewWindow selectedWindow;


    /**
     * The split mode. It is set in the constructor, handed to every PreviewWindow in initWindows,
     * reused by show(), and overwritten by each setWindowLayout call.
     */
    private int winCount;

    /**
     * Sixteen view ids in grid order. The id at index i is paired with the PreviewWindow whose
     * index is i + 1.
     */
    private final static int[] playWindowIds = {
            R.id.play_subwin1, R.id.play_subwin2, R.id.play_subwin3, R.id.play_subwin4,
            R.id.play_subwin5, R.id.play_subwin6, R.id.play_subwin7, R.id.play_subwin8,
            R.id.play_subwin9, R.id.play_subwin10, R.id.play_subwin11, R.id.play_subwin12,
            R.id.play_subwin13, R.id.play_subwin14, R.id.play_subwin15, R.id.play_subwin16
    };

    public LiveDisplayPresentation(Context outerContext, Display display, int winCount) {
        super(outerContext, display);
        CallerLog.logInfoSimple("ExternalLiveDisplay winCount --> " + winCount);
        this.winCount = winCount;
    }

    /**
     * Clearing both lists first means a repeated onCreate rebuilds the windows rather than
     * appending duplicates. The content view must already be set, because findViewById looks up
     * ids in it.
     */
    private void initWindows() {
        windowViews.clear();
        windows.clear();

        for (int i = 0; i < playWindowIds.length; i++) {
            final PlayWindowView view = findViewById(playWindowIds[i]);
            windowViews.add(view);

            PreviewWindow win = new PreviewWindow(i + 1);
            win.updateGridPosition(winCount);
            win.setView(view);
            windows.add(win);
        }
    }


    @Override
    public void setWindowLayout(int mode, boolean force) {
        CallerLog.logInfoSimple("changeWindowLayout mode --> " + mode);
        winCount = mode;
        // Rows and columns both come from the square root, truncated. For mode 9, splitRow is 3
        // and each cell is a third of the screen width by a third of the height. For mode 4,
        // splitRow is 2.
        int splitRow = (int) Math.sqrt(mode);
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();

        LayoutUtils.layoutGridItems(mode, width / splitRow, height / splitRow, windows, 2);
        // After each layout change the first window becomes selected, and its view is highlighted.
        selectWindow(windows.get(0));
    }

    @Override
    public ArrayList<PreviewWindow> getWindows() {
        return windows;
    }

    @Override
    public View getToolbarView() {
        return null;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    /**
     * Matches by window index rather than by object identity. It highlights the matching view and
     * clears the highlight on every other view.
     */
    public void selectWindow(PreviewWindow win) {
        for (int i = 0; i < windows.size(); i++) {
            if (win.getWindowIndex() == windows.get(i).getWindowIndex()) {
                windows.get(i).getView().setSelected(true);
                selectedWindow = windows.get(i);
            } else {
                windows.get(i).getView().setSelected(false);
            }
        }
    }

    /**
     * This only changes the selectedWindow field. No view selection state is updated, unlike
     * selectWindow.
     */
    public void selectWindowAt(int position) {
        selectedWindow = windows.get(position);
    }

    @Override
    public PreviewWindow getSelectedWindow() {
        return selectedWindow;
    }

    @Override
    public ArrayList<PreviewWindow> getWindowList() {
        return windows;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_live_display);
        CallerLog.logInfo("ExternalLiveDisplay onCreate");
        initWindows();
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void show() {
        // super.show() comes first because Dialog.show runs onCreate on the first show, which
        // fills the windows list. With an empty list, windows.get(0) in setWindowLayout would
        // throw.
        super.show();
        setWindowLayout(winCount, true);
    }
}
