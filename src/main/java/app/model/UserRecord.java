/*
 * Holds one user's name, password, password hash, salt, limit and remember value, along with a
 * selection flag. Selection can be set directly, cleared, or flipped, and every other field is a
 * plain getter and setter.
 */
package app.model;

/**
 * A row of userinfo. Unset numbers start at -1, strings at null, and the salt at "". A record
 * starts unselected.
 */
public class UserRecord {
    private String name;
    private String password;
    private String passwordHash;
    private int limit;
    private int id;
    private int remember;
    private boolean selected;
    private String salt;

    /**
     * Clears the selection whatever its state, unlike toggleSelected.
     */
    public void clearSelected() {
        this.selected = false;
    }

    /**
     * Flips the selection, so two calls restore the original state.
     */
    public void toggleSelected() {
        this.selected = !this.selected;
    }

    public String getSalt() {
        return this.salt;
    }

    public int getId() {
        return this.id;
    }

    public int getLimit() {
        return this.limit;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPasswordHash() {
        return this.passwordHash;
    }

    public int getRemember() {
        return this.remember;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public UserRecord(){
        this.id = -1;
        this.name = null;
        this.passwordHash = null;
        this.password = null;
        this.limit = -1;
        this.remember = -1;
        this.selected = false;
        // The salt starts as an empty string rather than null, so getSalt returns null only after
        // setSalt(null) is called.
        this.salt = "";
    }

    public void setRemember(int remember) {
        this.remember = remember;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * Sets the flag outright. clearSelected is the same as setSelected(false).
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    /**
     * Returns an empty string, so logging a record shows none of its fields, the password
     * included.
     */
    public String toString() {
        return "";
    }
}
