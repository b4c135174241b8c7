/*
 * Turns a native window position into a Java window model: position, size, split count and up to
 * 64 sub-window camera entries, plus the Android views that draw it. The constructor walks the
 * native sub-window array and fills the camera slot at the same index. It picks device, group or
 * cycle codes differently when mode is 5, where ids come from AppState lookups. Neither
 * constructor sets the view fields, and setSelected only touches those that are non-null.
 */
package app.model.win;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIWinInfo;
import android.hikvision.padsdk.JNIWinPosition;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.CustomRelativeLayout;

public class VideoWinStruct  {

    public int winId;
    public int winType;
    public int mult;
    public int dummyJ;
    public int movable;
    public int currentIndex = 1;
    public boolean selected = false;
    public int x;
    public int y;
    public int w;
    public int h;
    /**
     * Both constructors fill every slot with a default WinCamInfo, so indexes 0 to 63 are never
     * null.
     */
    public WinCamInfo[] cams = new WinCamInfo[64];
    public int mode = 5;
    public CustomRelativeLayout customLayout;
    public FrameLayout layout;
    public View view;
    public boolean initialized = false;
    public ImageView imageView;

    public int savedLeft = -1;
    public int savedTop = -1;
    public int savedWidth = -1;
    public int savedHeight = -1;

    public VideoWinStruct() {
        for (int i = 0; i < 64; i++) {
            cams[i] = new WinCamInfo();
        }
    }

    public VideoWinStruct(JNIWinPosition window, int mode) {
        winId = window.hWin;
        winType = window.winType;
        movable = window.movable;
        mult = window.mult;
        x = window.x;
        y = window.y;
        w = window.w;
        h = window.h;
        this.mode = mode;
        // Clamped so the split count is at least 1: a native value of 0 becomes 1, and copy then
        // copies one camera.
        if (mult < 1) mult = 1;


        for (int i = 0; i < 64; i++) {
            cams[i] = new WinCamInfo();
        }
        JNIWinInfo[] winInfo = window.winInfo;
        if (winInfo == null) {
            Log.e("VideoWallWinStruct -->", "window.subWinInfo is null");
            return;
        }
        // idx also advances for null entries, so native entry n always lands in cams[n]. For
        // [null, X], X fills cams[1].
        int idx = -1;
        for (JNIWinInfo subWindow : winInfo) {
            ++idx;
            if (subWindow == null) {
                continue;
            }
            // Set before the cycle-info check so enlargement is recorded even for entries without
            // cycle info.
            cams[idx].enlarged = subWindow.isEnlarge > 0;
            JNICycleInfo[] cycInfo = subWindow.cycInfo;
            if (cycInfo == null || cycInfo.length == 0) {
                continue;
            }
            int type = subWindow.mode; // 0 - device, 1- group, 2- cycle

            // In mode 5, a sub-window mode other than 0, 1 or 2 leaves the slot with type 0 and
            // default fields.
            if (mode == 5) {
                if (type == 0) {
                    Log.d("winStruct -->", "win:" + winId + ",CamIp = " + subWindow.cycInfo[0].device + ",chan=" + subWindow.cycInfo[0].chan);
                    cams[idx].type = 1;
                    // Window type 2 takes the channel straight from the native info, while other
                    // window types look it up in AppState.
                    cams[idx].id = winType == 2 ? subWindow.cycInfo[0].chan : AppState.getInstance().findChannelForInfo(subWindow.cycInfo[0]);
                    cams[idx].devInfo = subWindow.cycInfo[0];
                } else if (type == 1) {
                    cams[idx].type = 2;
                    // The group id comes from matching the whole cycle array in AppState, not only
                    // its first entry.
                    cams[idx].id = AppState.getInstance().findMatchingGroup(subWindow.cycInfo);
                } else if (type == 2) {
                    cams[idx].type = 3;
                    cams[idx].id = winType == 2 ? cycInfo[0].chan : AppState.getInstance().findChannelForInfo(subWindow.cycInfo[0]);
                    cams[idx].devInfo = subWindow.cycInfo[0];
                    cams[idx].timeSeg = subWindow.startTime;
                }
            } else {
                // Outside mode 5, every id is the first entry's channel, any sub-window mode other
                // than 0 or 1 counts as a cycle, and only device entries keep devInfo.
                if (type == 0) {
                    cams[idx].type = 1;
                    cams[idx].id = cycInfo[0].chan;
                    cams[idx].devInfo = cycInfo[0];
                } else if (type == 1) {
                    cams[idx].type = 2;
                    cams[idx].id = cycInfo[0].chan;
                } else {
                    cams[idx].type = 3;
                    cams[idx].id = cycInfo[0].chan;
                }
                cams[idx].enlarged = subWindow.isEnlarge > 0;
                cams[idx].streamType = subWindow.streamType;
            }
        }
    }

    /**
     * Copies the scalar fields and the first mult camera entries by reference, so changing a
     * shared WinCamInfo affects both copies. Slots from mult onward keep fresh defaults, and the
     * view fields are not copied.
     */
    public VideoWinStruct copy() {
        VideoWinStruct copy = new VideoWinStruct();
        copy.winId = winId;
        copy.winType = winType;
        copy.mult = mult;
        copy.dummyJ = dummyJ;
        copy.movable = movable;
        copy.currentIndex = currentIndex;
        copy.selected = selected;
        copy.x = x;
        copy.y = y;
        copy.w = w;
        copy.h = h;
        copy.mode = mode;
        for (int i = 0; i < mult; ++i) {
            copy.cams[i] = cams[i];
        }
        return copy;
    }

    public WinCamInfo getCurrentCam() {
        // currentIndex is 1-based
        if (currentIndex > 0 && currentIndex <= cams.length)
            return cams[currentIndex - 1];
        return null;
    }

    /**
     * Shows or hides the selection image and the overlay view along with the flag. GONE also
     * removes them from layout.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if(imageView != null) {
            imageView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        if(view != null) {
            view.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String toString() {
        return "";
    }
}
