/*
 * Native speech-recognition binding; both libraries are loaded when the class is initialized,
 * before any of its native methods can run.
 */
package android.hikvision.asrsdk;

public class JNISpeechRecognize {
    static {
        System.loadLibrary("hikasr");
        System.loadLibrary("kbasr_jni");
    }

    // 初始化引擎
    public native int initEngine();
    // 语音数据识别
    public native JNIKWSScore recognizeWave(byte[] buffer, int offset, int length);
    // 停止识别
    public native void stopRecognize();

}
