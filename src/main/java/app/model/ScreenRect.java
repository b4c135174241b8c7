/*
 * Four public int edges of a rectangle, all starting at 0.
 */
package app.model;

public class ScreenRect {
    public int top;
    public int left;
    public int bottom;
    public int right;
}
