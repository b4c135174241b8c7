/*
 * Declares the wall-level operations a play screen drives: window binding and stopping, recording,
 * capture, PTZ commands, split mode and size, screen save and restore, and resource loading,
 * search and prev/next switching. A ToggleListener can be set, and decode info is delivered
 * through an ItemListener.
 */
package app.live.play;

import android.hikvision.padsdk.JNIWallResource;

import app.model.WindowSpec;
import app.preview.DecodeInfo;
import app.preview.PlayWindow;

import com.hikvision.keyboards.ui.base.ItemListener;

public interface WallController {
    void release();

    void stopAll();
    void updateResList();
    void resume();

    void setEnabled(int idx,boolean enabled);

    void addWindow(PlayWindow win);
    void stopRecord(PlayWindow window);

    /**
     * bindWindow takes a window index and bindResource takes a resource. Both carry the same cache
     * flag and prevOrNext value.
     */
    void bindWindow(int idx,PlayWindow win,boolean cache,int prevOrNext);
    void stopWindow(PlayWindow win);

    void searchResources(String name);

    void ptzControl(WindowSpec spec);
    void setSplitMode(int mode);
    void setSize(int width,int height);

    void saveScreenAndStop(int mode);
    void startRecord(PlayWindow win);

    void loadResources(String regionCode,int index,int mode);
    void switchPrevNext(boolean isPrev,int mode);
    void setOperateDevice(PlayWindow win,int chanCode);
    void ptzControl(int cmd,int param,int speed);

    void bindResource(JNIWallResource res,PlayWindow win,boolean cache,int prevOrNext);

    void setListener(ToggleListener l);
    int getWindowIndex();
    void restoreScreen(int mode);

    void loadWallInfo(ItemListener<DecodeInfo> listener);
    void capture();
    PlayWindow currentWindow();
}
