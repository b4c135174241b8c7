package shadows;

import android.hikvision.asrsdk.JNIKWSScore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the keyword-spotting engine behind android.hikvision.asrsdk.JNISpeechRecognize
 * (libhikasr and libkbasr_jni, which can't be had here): plain, it starts and stops and spots no
 * keyword (an empty result with score 0), unless a test plays the speaker with say().
 */
@Implements(className = "android.hikvision.asrsdk.JNISpeechRecognize", isInAndroidSdk = false)
public class ShadowJNISpeechRecognize {
    private static String spoken;
    private boolean started;

    /** The next sound recognised holds this keyword (e.g. "dianshiqiang"), once. */
    public static synchronized void say(String keyword) {
        spoken = keyword;
    }

    @Resetter
    public static synchronized void reset() {
        spoken = null;
    }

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
        synchronized (ShadowJNISpeechRecognize.class) {
            String keyword = spoken == null ? "" : spoken;
            spoken = null;
            return new JNIKWSScore(keyword, keyword.isEmpty() ? 0 : 100, offset, offset + length);
        }
    }

    @Implementation
    protected void stopRecognize() {
        started = false;
    }
}
