package app.live.play;

import android.hikvision.padsdk.JNIWallResource;

import app.model.WindowSpec;
import app.preview.DecodeInfo;
import app.preview2.PlayWindow;

import com.hikvision.keyboards.ui.base.ItemListener;

/**
 * Contract for a wall's play windows: lifecycle, binding, layout and channel playback. Windows are
 * addressed either by index or by PlayWindow.
 */
public interface WallController {
    void release();

    void start();
    void stop();
    void resume();

    void setEnabled(int idx,boolean enabled);

    void addWindow(PlayWindow win);
    void removeWindow(PlayWindow window);

    /**
     * bindWindow and bindResource share the cache and prevOrNext arguments. Here prevOrNext is an
     * int, unlike the boolean taken by ChanController.requestPrevNextChan.
     */
    void bindWindow(int idx,PlayWindow win,boolean cache,int prevOrNext);
    void detachWindow(PlayWindow win);

    void selectWall(String name);

    void applyConfig(WindowSpec spec);
    void setSplitMode(int mode);
    void setSize(int width,int height);

    void setCurrentWindow(int idx);
    void setActive(PlayWindow win);

    void playChan(String chanId,int winIdx,int prevOrNext);
    void refresh(boolean clear,int winIdx);
    void assignChan(PlayWindow win,int chanCode);
    void setLayout(int layout,int width,int height);

    void bindResource(JNIWallResource res,PlayWindow win,boolean cache,int prevOrNext);

    void setListener(ToggleListener l);
    int getWindowIndex();
    void setMode(int mode);

    void loadWallInfo(ItemListener<DecodeInfo> listener);
    void clear2();
    PlayWindow currentWindow();
}
