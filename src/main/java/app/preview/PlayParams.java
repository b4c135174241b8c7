/*
 * Mutable holder for three integer play settings: mode, level and state. Values are stored and
 * returned as given, with no validation or defaults beyond 0.
 */
package app.preview;

public class PlayParams {

    private int mode;

    private int level;

    private int state;

    public int getLevel() {
        return level;
    }

    public int getState() {
        return state;
    }

    public int getMode() {
        return mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
