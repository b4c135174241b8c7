package app.model;

/**
 * All bounds start at -1 until set. The setters do not check that min is at most max.
 */
public class BoundsRect {
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public BoundsRect() {
        this.minX = -1;
        this.minY = -1;
        this.maxX = -1;
        this.maxY = -1;
    }

    public int getMaxY() {
        return this.maxY;
    }

    public int getMaxX() {
        return this.maxX;
    }

    public int getMinX() {
        return this.minX;
    }

    public int getMinY() {
        return this.minY;
    }

    public void setMaxY(int param) {
        this.maxY = param;
    }

    public void setMaxX(int param) {
        this.maxX = param;
    }

    public void setMinX(int param) {
        this.minX = param;
    }

    public void setMinY(int param) {
        this.minY = param;
    }
}
