/*
 * Holds one server's connection settings: address, port, user name, password, type, an HTTP flag
 * and whether the password is remembered. Each field is set by its own setter and read back
 * unchanged, and no value is checked.
 */
package app.model;

public class ServerInfo {
    private int httpFlag;
    /**
     * -1 marks a server with no id assigned. The other fields start at zero, false or null.
     */
    private int id = -1;
    private String address;
    /**
     * The port is a String, so nothing here checks that it is numeric or within range.
     */
    private String port;
    private String userName;
    private String password;
    private int type;
    private boolean rememberPassword;

    public int getHttpFlag() {
        return httpFlag;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setHttpFlag(int httpFlag) {
        this.httpFlag = httpFlag;
    }

    /**
     * Only stores the flag, and the password itself is kept whatever its value.
     */
    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Always returns an empty string, so logging a server shows nothing of its fields.
     */
    @Override
    public String toString() {
        return "";
    }
}
