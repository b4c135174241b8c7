/*
 * Exposes one process-wide 16000-byte voice buffer and its read and write indices as static
 * fields, shared by every user of the class.
 */
package android.hikvision.padsdk;

public class JNIVoiceBuffer {
    public static int rIdx;
    public static int wIdx;
    public static byte[] voiceBuf = new byte[16000];
}
