/*
 * Holds a split mode and a list of per-window states. getWindows returns the live list itself, so
 * callers fill it in place.
 */
package com.hikvision.keyboards.ui.live;

import java.util.ArrayList;

public class WindowLayout {

  private ArrayList<LiveWindowState> windows = new ArrayList<LiveWindowState>();
  private int mode;

  public ArrayList<LiveWindowState> getWindows() {
    return windows;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }
}
