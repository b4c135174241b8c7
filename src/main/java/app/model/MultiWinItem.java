/*
 * A mutable record for one window cell. It holds the cell's grid position and span, the frame and
 * title views it shows, and flags for selection, recording and layout. Numeric fields start at 0
 * and the flags start false. toString reports only num, chan, type and recording.
 */
package app.model;

import android.widget.FrameLayout;
import android.widget.TextView;

public class MultiWinItem {
    public int num = 0;
    public int rowIndex = 0;
    public int colIndex = 0;
    public int spanRows = 0;
    public int spanCols = 0;
    public FrameLayout container;
    public TextView titleView;
    public boolean selected;
    public boolean recording;
    public boolean laidOut;
    public int chan;
    public int type;

    @Override
    public String toString() {
        return "MultiWinItem{" +
                "num=" + num +
                ", chan=" + chan +
                ", type=" + type +
                ", isRecording=" + recording +
                '}';
    }
}
