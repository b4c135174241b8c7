/*
 * Describes what one sub-window shows, using the type codes noted on the field, with native device
 * info and a time segment where present.
 */
package app.model.win;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNITimeSeg;

/** Device/group/cycle information. */
public class WinCamInfo {
    public int type; // 1-device, 2-group, 3-cycle
    public int id;
    public boolean isOnvif;
    public JNICycleInfo devInfo;
    public JNITimeSeg timeSeg;
    public boolean enlarged = false;
    public String label;
    public int streamType;

    @Override
    public String toString() {
        // Label, time segment, enlargement and stream type are left out of this text.
        return "WinCamInfo{" +
                "mType=" + type +
                ", mId=" + id +
                ", mIsOnvif=" + isOnvif +
                ", mDevInfo=" + devInfo +
                '}';
    }
}
