/*
 * Declares the view side of the wall: refreshing and showing it, the enabled state of each window,
 * access to the window list and the current PlayWindow, and showing channel pages or resource
 * lists.
 */
package app.live.play;

import android.hikvision.padsdk.JNIWallResource;
import android.view.View;

import app.preview.PlayWindow;

import java.util.ArrayList;
import java.util.List;

public interface WallView {
    void refreshView();
    void setVisible(boolean visible);
    void updateWindow(int idx,boolean enabled);
    ArrayList<PlayWindow> getWindowList();
    PlayWindow getCurrentWindow();

    void showChanPage(List<JNIWallResource> result, boolean isHasFile);
    void showChanPageAt(List<JNIWallResource> result, int index);

    View getView();
    void showResources(List<JNIWallResource> resources);
}
