/*
 * Plain data carrier for a stream's source address, frame rate, encoding and resolution text.
 */
package app.preview;

public class DecodeInfo {
    public String ipAddress;
    public int port;
    public int frameRate;
    public String encodeType;
    public String resolution;

}
