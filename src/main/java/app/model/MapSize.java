/*
 * Holds a row range and a column range as four public mutable ints. The constructor stores them as
 * given, with no check that a start is at most its end, and toString prints all four.
 */
package app.model;

public class MapSize {
    public int rowStart;
    public int rowEnd;
    public int colStart;
    public int colEnd;

    public MapSize(int rowStart, int rowEnd, int colStart, int colEnd) {
        this.rowStart = rowStart;
        this.rowEnd = rowEnd;
        this.colStart = colStart;
        this.colEnd = colEnd;
    }

    @Override
    public String toString() {
        return "MapSize{" +
                "rowStart=" + rowStart +
                ", rowEnd=" + rowEnd +
                ", colStart=" + colStart +
                ", colEnd=" + colEnd +
                '}';
    }
}
