/*
 * Mutable holder that pairs a native cycle description with its record segments and a position
 * index starting at 1.
 */
package app.model.win;

import android.hikvision.padsdk.JNICycleInfo;

import app.playback.RecordSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * Cycle info for window.
 */
public class CycleSchedule {

    public JNICycleInfo cycleInfo;
    public List<RecordSegment> items = new ArrayList<>();
    public int currentIndex = 1;

}
