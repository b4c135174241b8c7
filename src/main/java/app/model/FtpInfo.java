package app.model;

/**
 * A userftpinfo row: a user's FTP address, path and credentials as given, and openFlag (0 = FTP
 * on). After construction only openFlag can be changed.
 */
public class FtpInfo {
    private String address;
    private String userName;
    private String path;
    private String password;
    private int userId;
    private int openFlag;

    public FtpInfo(int userId, String address, String path, String userName, String password,
            int openFlag) {
        this.userId = userId;
        this.address = address;
        this.path = path;
        this.userName = userName;
        this.password = password;
        this.openFlag = openFlag;
    }

    public String getAddress() {
        return this.address;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPath() {
        return this.path;
    }

    public String getPassword() {
        return this.password;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getOpenFlag() {
        return this.openFlag;
    }

    public void setOpenFlag(int openFlag) {
        this.openFlag = openFlag;
    }
}
