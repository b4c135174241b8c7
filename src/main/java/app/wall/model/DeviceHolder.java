/*
 * Wraps one Device with row state: a selection flag, a loading flag and a retry counter, all
 * starting cleared. The device reference is fixed at construction and has no setter. retryCount is
 * stored as given, with no upper or lower bound.
 */
package app.wall.model;

public class DeviceHolder {
    private boolean selected;
    private Device device;
    private boolean loading;
    private int retryCount;

    public DeviceHolder(Device device) {
        selected = false;
        loading = false;
        retryCount = 0;
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
