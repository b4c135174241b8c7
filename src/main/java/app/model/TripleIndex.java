package app.model;

/**
 * All three indexes start at -1 until a setter is called.
 */
public class TripleIndex {
    private int first;
    private int second;
    private int third;

    public TripleIndex() {
        this.first = -1;
        this.second = -1;
        this.third = -1;
    }

    public int getThird() {
        return this.third;
    }

    public int getSecond() {
        return this.second;
    }

    public int getFirst() {
        return this.first;
    }

    public void setThird(int param) {
        this.third = param;
    }

    public void setSecond(int param) {
        this.second = param;
    }

    public void setFirst(int param) {
        this.first = param;
    }
}
