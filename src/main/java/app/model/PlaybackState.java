package app.model;

/**
 * Unset numbers start at -1, strings at null, and the label at "". Playback starts unpaused.
 */
public class PlaybackState {
    private String streamUrl;
    private String account;
    private String token;
    private int frameRate;
    private int channel;
    private int volume;
    private boolean paused;
    private String label;

    /**
     * Clears the pause whatever its state, unlike togglePaused.
     */
    public void resume() {
        this.paused = false;
    }

    /**
     * Flips the paused state, so two calls restore the original state.
     */
    public void togglePaused() {
        this.paused = !this.paused;
    }

    public String getLabel() {
        return this.label;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getFrameRate() {
        return this.frameRate;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public String getAccount() {
        return this.account;
    }

    public String getToken() {
        return this.token;
    }

    public int getVolume() {
        return this.volume;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public PlaybackState(){
        this.channel = -1;
        this.streamUrl = null;
        this.token = null;
        this.account = null;
        this.frameRate = -1;
        this.volume = -1;
        this.paused = false;
        this.label = "";
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String toString() {
        return "";
    }
}
