package app.model.win;

/**
 * Representation of a scene window.
 * Basic positional info used to draw videos wins.
 */
public class WinSlot {

    public int left;
    public int top;
    public int width;
    public int height;
    public boolean enabled;
    public int winId;
    public String name;
}
