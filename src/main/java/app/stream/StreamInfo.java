package app.stream;

/**
 * Plain holder for one stream's settings. Every field can be changed through its setter, and no
 * value is checked.
 */
public class StreamInfo {

    private int port;
    private int channel;
    private int streamType;
    private int width;
    private int height;
    private String ipAddress;
    private String deviceName;
    private int frameRate;

    /**
     * Fields stay 0 or null until they are set.
     */
    public StreamInfo() {

    }

    /**
     * Argument order differs from field order: deviceName comes second and ipAddress fourth, so
     * swapping two String arguments still compiles.
     */
    public StreamInfo(int port, String deviceName, int channel, String ipAddress, int streamType, int width, int height, int frameRate) {
        this.port = port;
        this.channel = channel;
        this.streamType = streamType;
        this.width = width;
        this.height = height;
        this.ipAddress = ipAddress;
        this.deviceName = deviceName;
        this.frameRate = frameRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getHeight() {
        return height;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getWidth() {
        return width;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getChannel() {
        return channel;
    }

    public int getPort() {
        return port;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
