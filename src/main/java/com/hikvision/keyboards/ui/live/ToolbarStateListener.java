/*
 * Callback through which record and voice-talk state reach LiveToolbar's buttons.
 */
package com.hikvision.keyboards.ui.live;

public interface ToolbarStateListener {

    void setRecordState(boolean isRecording);

    void setVoiceTalkState(boolean isVoiceTalking);
}
