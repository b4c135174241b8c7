package shadows;

import android.hikvision.asrsdk.JNIKWSScore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the keyword-spotting engine behind android.hikvision.asrsdk.JNISpeechRecognize
 * (libhikasr and libkbasr_jni, which can't be had here): plain, it starts and stops and spots no
 * keyword (an empty result with score 0).
 */
@Implements(className = "android.hikvision.asrsdk.JNISpeechRecognize", isInAndroidSdk = false)
public class ShadowJNISpeechRecognize {
    private boolean started;

    @Implementation
    protected int initEngine() {
        started = true;
        return 0;
    }

    @Implementation
    protected JNIKWSScore recognizeWave(byte[] buffer, int offset, int length) {
        if (!started || buffer == null || offset < 0 || length < 0 || offset + length > buffer.length) {
            return null;
        }
        return new JNIKWSScore("", 0, offset, offset + length);
    }

    @Implementation
    protected void stopRecognize() {
        started = false;
    }
}
