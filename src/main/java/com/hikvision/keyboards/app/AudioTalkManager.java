/*
 * Runs a two-way voice session between a device and the local audio engine. startTalk checks the
 * configured audio type and builds a fresh static AudioEngine through configureCodec. It then
 * registers the engine callbacks and asks the business layer to start the device-side talk. Audio
 * from the device is fed into the engine with inputData, and recorded data is written into the
 * shared JNIVoiceBuffer ring. stopTalk and failed starts both go through releaseEngine, which
 * stops the engine and resets both buffer indices.
 */
package com.hikvision.keyboards.app;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIVoiceBuffer;
import android.hikvision.padsdk.JNIVoiceCallBack;

import app.util.CallerLog;

import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngine;
import com.hikvision.audio.AudioEngineCallBack;

public class AudioTalkManager {
    /**
     * Created on the first call to getInstance; every later call returns the same object.
     */
    private static AudioTalkManager instance;
    /**
     * Static and replaced by configureCodec on each start; releaseEngine stops and closes it but
     * keeps the reference.
     */
    private static AudioEngine audioEngine;
    private boolean talking;

    public static AudioTalkManager getInstance() {
        if (instance == null) {
            instance = new AudioTalkManager();
        }
        return instance;
    }

    /**
     * Opens a new engine and reads its current parameters with selector 2. It overwrites the codec
     * fields for the audio type and writes the same parameters back under selectors 1 and 2.
     */
    private void configureCodec(int audioType) {
        audioEngine = new AudioEngine(3);
        audioEngine.open();
        audioEngine.setMicroPhone(1);
        //param 编码压缩参数
        AudioCodecParam param = new AudioCodecParam();
        audioEngine.getAudioParam(param, 2);

        //根据音频类型设置编码参数
        boolean knownType = true;
        // Example: audioType 1 gives codec 2 at 8000 Hz and 64000 bit/s, and audioType 6 gives
        // codec 4 at 8000 Hz and 16000 bit/s. startTalk lets only types 0, 1, 2 and 6 through, so
        // cases 5, 7, 8 and default are never reached from there.
        switch (audioType) {
            case 0:
                param.nCodecType = 3;
                param.nSampleRate = 16000;
                param.nBitRate = 16000;
                break;
            case 1:
                param.nCodecType = 2;
                param.nSampleRate = 8000;
                param.nBitRate = 64000;
                break;
            case 2:
                param.nCodecType = 1;
                param.nSampleRate = 8000;
                param.nBitRate = 64000;
                break;
            case 5:
                param.nCodecType = 5;
                param.nSampleRate = 16000;
                param.nBitRate = 64000;
                break;
            case 6:
                param.nCodecType = 4;
                param.nSampleRate = 8000;
                param.nBitRate = 16000;
                break;
            case 7:
                param.nCodecType = 6;
                param.nSampleRate = 16000;
                param.nBitRate = 32000;
                break;
            case 8:
                param.nCodecType = 0;
                param.nSampleRate = 16000;
                param.nBitRate = 16000;
                break;
            default:
                knownType = false;
                break;
        }

        // unknown types keep the engine's default bit width and channel count
        if (knownType) {
            param.nBitWidth = 2;
            param.nChannel = 1;// 1为单通道
        }

        int ret = audioEngine.setAudioParam(param, 1);
        CallerLog.logInfo("SETTING ONE " + Integer.toHexString(ret));
        ret = audioEngine.setAudioParam(param, 2);
        CallerLog.logInfo("SETTING TWO " + Integer.toHexString(ret));
        // Reads parameter set 2 back, so the logged values show what the engine holds after both
        // writes.
        audioEngine.getAudioParam(param, 2);
        CallerLog.logInfo("audioParamSamepleRate: " + param.nSampleRate);
        CallerLog.logInfo("audioParamBitRate: " + param.nBitRate);
        CallerLog.logInfo("audioParamBitWidth: " + param.nBitWidth);
    }

    /**
     * Does nothing when no engine exists yet. Resetting wIdx and rIdx to 0 makes the next session
     * use the voice buffer from its start.
     */
    private void releaseEngine() {
        if (audioEngine != null) {
            int ver = audioEngine.getVersion();
            CallerLog.logInfo("getVersion: 0x" + Integer.toHexString(ver));
            audioEngine.stopRecord();
            audioEngine.stopPlay();
            audioEngine.close();
            JNIVoiceBuffer.wIdx = 0;
            JNIVoiceBuffer.rIdx = 0;
        }
    }

    public boolean isTalking() {
        return talking;
    }

    public int startTalk(JNIDevObj dvr) {
        int ret = 0;
        //开启设备端语音对讲
        int audioType = AppState.getInstance().getBusiness().getAudioCfg();
        CallerLog.logInfoSimple("getAudioCfg: audioType = " + audioType);
        // Other types return 8068 before an engine is created or the device is contacted.
        if (audioType != 0 && audioType != 1 && audioType != 2 && audioType != 6) {
            return 8068;
        }
        // A call while already talking ends the current session and returns -1 instead of starting
        // a second session.
        if (talking) {
            stopTalk();
            return -1;
        }
        //设置解码参数
        configureCodec(audioType);

        // Recorded bytes are copied into voiceBuf at wIdx when they fit before its end. wIdx then
        // advances and wraps to 0 once it reaches the buffer length.
        audioEngine.setAudioCallBack(new AudioEngineCallBack.RecordDataCallBack() {
            @Override
            public void onRecordDataCallBack(byte[] data, int length) {
                //将音频数据提交至缓冲
                try {
                    if (JNIVoiceBuffer.wIdx + length <= JNIVoiceBuffer.voiceBuf.length) {
                        System.arraycopy(data, 0, JNIVoiceBuffer.voiceBuf, JNIVoiceBuffer.wIdx,
                                length);
                    }
                    JNIVoiceBuffer.wIdx += length;
                    // Example with a 1000-byte buffer: wIdx 840 and length 160 fit exactly, so
                    // wIdx becomes 1000, which is not below the length and resets to 0.
                    if (JNIVoiceBuffer.wIdx >= JNIVoiceBuffer.voiceBuf.length) {//缓冲区写满，则覆盖原来的内容
                        JNIVoiceBuffer.wIdx = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 2);

        audioEngine.setAudioCallBack(new AudioEngineCallBack.CaptureDataCallBack() {

            @Override
            public void onCaptureDataCallBack(byte[] data, int length) {
            }

        }, 3);

        audioEngine.setAudioCallBack(new AudioEngineCallBack.PlayDataCallBack() {
            @Override
            public void onPlayDataCallBack(byte[] data, int length) {
            }

        }, 1);

        audioEngine.setAudioCallBack(new AudioEngineCallBack.ErrorInfoCallBack() {
            @Override
            public void onErrorInfo(final String funcName, final String msg) {
                CallerLog.logInfoCaller("======" + funcName + "=========" + msg);
            }
        }, 4);

        // Reads the static audioEngine on every call, so device audio goes to whichever engine is
        // current.
        JNIVoiceCallBack cbk = new JNIVoiceCallBack() {
            @Override
            public void fVoiceCallBack(byte[] audioBuff, int len) {
                audioEngine.inputData(audioBuff, len);
            }

        };
        try {
            // An exception becomes an error code, so a failed start still reaches the cleanup
            // below.
            ret = AppState.getInstance().getBusiness().startAudioTalk(cbk);
        } catch (Exception e) {
            ret = ErrorHelper.getErrCode(e);
        }
        CallerLog.logInfoSimple(" startRealPlayAudio ret = " + ret);
        // Recording and playback start only if the device side started; otherwise the engine is
        // released.
        if (ret == 0) {
            audioEngine.startRecord();
            audioEngine.startPlay();
            talking = true;
        } else {
            releaseEngine();
        }
        return ret;
    }

    /**
     * Releases the engine before stopping the device side, and clears talking even when
     * stopAudioTalk returns a nonzero code.
     */
    public int stopTalk() {
        releaseEngine();
        int ret = AppState.getInstance().getBusiness().stopAudioTalk();
        CallerLog.logInfoSimple("stopRealPlayAudio ret --> " + ret);
        talking = false;
        return ret;
    }
}
