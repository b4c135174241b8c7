package app.model.win;

public class Bounds {

    private int x;
    private int y;
    private int height;

    private int width;
    private int mult;

    public Bounds(int x, int y, int width, int height, int mult) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.mult = mult;
    }

    public int getX() {
        return height;
    }

    public int getMult() {
        return mult;
    }

    public int getWidth() {
        return width;
    }

    public int getY() {
        return y;
    }

    public int getHeight() {
        return x;
    }

    public void setMult(int mult) {
        this.mult = mult;
    }
}
