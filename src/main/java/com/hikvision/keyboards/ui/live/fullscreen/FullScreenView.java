/*
 * Callbacks the presenter uses to close the screen and report PTZ completion.
 */
package com.hikvision.keyboards.ui.live.fullscreen;

public interface FullScreenView {
    void close();
    void onPtzCommandDone(int command, int action);
}
