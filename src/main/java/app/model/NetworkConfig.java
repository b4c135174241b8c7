package app.model;

/**
 * locked starts false. The five-argument constructor leaves index, tag and enabled at their
 * defaults.
 */
public class NetworkConfig {
    public int index;
    public String tag;
    public String name;
    public String serial;
    public String ip;
    public String user;
    public String password;
    public boolean enabled;
    public boolean locked = false;

    public NetworkConfig() {
    }

    public NetworkConfig(String name, String ip, String user, String password, String serial) {
        this.name = name;
        this.ip = ip;
        this.user = user;
        this.password = password;
        this.serial = serial;
    }
}
