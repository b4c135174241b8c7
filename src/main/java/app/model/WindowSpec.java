/*
 * Plain public fields that place a named window on a grid by row, column and span, plus flags.
 */
package app.model;

public class WindowSpec {
    public int row;
    public int col;
    public int rowSpan;
    public int colSpan;
    public String name;
    public int flags;
}
