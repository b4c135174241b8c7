package app.stream;

/**
 * A padattrinfo row, the keyboard's attributes. Every field can be changed through its setter,
 * and no value is checked.
 */
public class PadAttr {

    private int version;
    private int magic;
    private int brightness;
    private int delay;
    private int alarm;
    private String resolution;
    private String softwareVersion;
    private int sadpStatus;

    /**
     * Fields stay 0 or null until they are set.
     */
    public PadAttr() {

    }

    /**
     * Argument order differs from field order: softwareVersion comes second and resolution
     * fourth, so swapping two String arguments still compiles.
     */
    public PadAttr(int version, String softwareVersion, int magic, String resolution, int brightness,
            int delay, int alarm, int sadpStatus) {
        this.version = version;
        this.magic = magic;
        this.brightness = brightness;
        this.delay = delay;
        this.alarm = alarm;
        this.resolution = resolution;
        this.softwareVersion = softwareVersion;
        this.sadpStatus = sadpStatus;
    }

    public int getSadpStatus() {
        return sadpStatus;
    }

    public int getAlarm() {
        return alarm;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getDelay() {
        return delay;
    }

    public String getResolution() {
        return resolution;
    }

    public int getMagic() {
        return magic;
    }

    public int getVersion() {
        return version;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSadpStatus(int sadpStatus) {
        this.sadpStatus = sadpStatus;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
