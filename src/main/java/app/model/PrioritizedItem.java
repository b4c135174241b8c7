package app.model;

/**
 * Ordered by priority alone. retryLimit defaults to 30, and id and name start unset.
 */
public class PrioritizedItem implements Comparable<PrioritizedItem> {
    private int id;
    private int priority;
    private String name;
    private int retryLimit;

    public PrioritizedItem() {
        this.id = -1;
        this.priority = -1;
        this.name = null;
        this.retryLimit = 30;
    }

    public int compareTo(PrioritizedItem param) {
        // A null argument yields -1 instead of throwing.
        if (!(param instanceof PrioritizedItem)) {
            return -1;
        }
        // An unset priority (-1) sorts before any set one
        if (this.priority != -1 && param.priority == -1) {
            return 1;
        }
        if (this.priority == -1 && param.priority != -1) {
            return -1;
        }
        if (this.priority > param.priority) {
            return 1;
        }
        if (this.priority < param.priority) {
            return -1;
        }
        return 0;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getName() {
        return this.name;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Equality uses compareTo, so items with the same priority are equal even when their id and
     * name differ.
     */
    public boolean equals(Object param) {
        if (!(param instanceof PrioritizedItem)) {
            return false;
        }
        if (this.compareTo((PrioritizedItem) param) == 0) {
            return true;
        }
        return false;
    }

    public void setPriority(int param) {
        this.priority = param;
    }

    public void setName(String param) {
        this.name = param;
    }

    public void setRetryLimit(int param) {
        this.retryLimit = param;
    }

    public void setId(int param) {
        this.id = param;
    }
}
