/*
 * Places one output at a row and column of a user's wall. After construction only the output id
 * can be changed.
 */
package app.model.win;

public class WallOutput {

    private int userId;
    private int wallId;
    private int column;

    private int row;
    private int outputId;

    /**
     * The constructor takes row before column, the reverse of the field order, so swapped
     * arguments still compile.
     */
    public WallOutput(int userId, int wallId, int row, int column, int outputId) {
        this.userId = userId;
        this.wallId = wallId;
        this.row = row;
        this.column = column;
        this.outputId = outputId;
    }

    public int getColumn() {
        return column;
    }

    public int getOutputId() {
        return outputId;
    }

    public int getRow() {
        return row;
    }

    public int getWallId() {
        return wallId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The only setter, and it leaves the user, wall and position unchanged.
     */
    public void setOutputId(int outputId) {
        this.outputId = outputId;
    }
}
