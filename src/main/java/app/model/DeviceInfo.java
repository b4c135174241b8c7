package app.model;

/**
 * Holds a device's address, credentials and port as given. After construction only the port can be
 * changed.
 */
public class DeviceInfo {
    private String url;
    private String account;
    private String token;
    private String password;
    private int id;
    private int port;

    public DeviceInfo(int id, String url, String token, String account, String password, int port) {
        this.id = id;
        this.url = url;
        this.token = token;
        this.account = account;
        this.password = password;
        this.port = port;
    }

    public String getUrl() {
        return this.url;
    }

    public String getAccount() {
        return this.account;
    }

    public String getToken() {
        return this.token;
    }

    public String getPassword() {
        return this.password;
    }

    public int getId() {
        return this.id;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
