package app.model;

/**
 * Both values start at -1 until a setter is called.
 */
public class IntPair {
    private int first;
    private int second;

    public IntPair() {
        this.first = -1;
        this.second = -1;
    }

    public int getSecond() {
        return this.second;
    }

    public int getFirst() {
        return this.first;
    }

    public void setSecond(int param) {
        this.second = param;
    }

    public void setFirst(int param) {
        this.first = param;
    }
}
