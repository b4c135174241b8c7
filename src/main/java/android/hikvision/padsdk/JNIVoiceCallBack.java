/*
 * Callback that hands over PCM voice data as a byte array together with a separate length.
 */
package android.hikvision.padsdk;

public interface JNIVoiceCallBack {
    public void fVoiceCallBack(byte[] pPcmData, int iPcmDataLen);
}
