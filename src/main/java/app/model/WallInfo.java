/*
 * A mutable description of one wall: id, name, grid size, owning user, an LED value and a network
 * endpoint. wallId and userId start at -1. The no-argument constructor leaves every other field at
 * its default, and the five-argument one leaves led, ip and port unset.
 */
package app.model;

public class WallInfo {
    public int wallId = -1;
    public String name;
    public int row;
    public int col;
    public int userId = -1;
    public int led;
    public String ip;
    public int port;

    public WallInfo() {

    }

    public WallInfo(int userId, int wallId, String name, int row, int col) {
        this.userId = userId;
        this.wallId = wallId;
        this.name = name;
        this.row = row;
        this.col = col;
    }

    @Override
    public String toString() {
        return "WallInfo{" +
                "id=" + wallId +
                ", name='" + name + '\'' +
                ", row=" + row +
                ", col=" + col +
                ", userId=" + userId +
                ", isLed=" + led +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }
}
