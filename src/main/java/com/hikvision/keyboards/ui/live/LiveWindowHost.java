/*
 * Surface that owns the preview windows a presenter drives. LiveDisplayPresentation implements it
 * with no toolbar, returning a null toolbar view.
 */
package com.hikvision.keyboards.ui.live;

import android.view.View;

import app.preview.PreviewWindow;

import java.util.ArrayList;

public interface LiveWindowHost {
    void setWindowLayout(int splitMode, boolean notify);

    ArrayList<PreviewWindow> getWindows();

    View getToolbarView();

    boolean hasToolbar();

    PreviewWindow getSelectedWindow();

    ArrayList<PreviewWindow> getWindowList();

    void onSizeChanged(int width, int height);
}
