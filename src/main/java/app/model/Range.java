/*
 * A start/end pair that cannot change once built, plus a selection flag that starts false and can
 * be changed. Nothing checks that start is at most end.
 */
package app.model;

public class Range {
    private boolean selected;
    private int start;
    private int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
