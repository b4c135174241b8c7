package app.model;

/**
 * All four bounds start at -1 until set. The setters accept any value without checks.
 */
public class LayoutSlots {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public LayoutSlots() {
        this.left = -1;
        this.top = -1;
        this.right = -1;
        this.bottom = -1;
    }

    public int getBottom() {
        return this.bottom;
    }

    public int getTop() {
        return this.top;
    }

    public void resetBounds(int param) {}

    public int getRight() {
        return this.right;
    }

    public void setBottom(int param) {
        this.bottom = param;
    }

    public int getLeft() {
        return this.left;
    }

    public void setTop(int param) {
        this.top = param;
    }

    public void setRight(int param) {
        this.right = param;
    }

    public void setLeft(int param) {
        this.left = param;
    }
}
