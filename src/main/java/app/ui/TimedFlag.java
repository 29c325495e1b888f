/*
 * Holds a three-state flag with its type and its creation time in wall-clock milliseconds. isSet
 * is true only when checked is TRUE, so null and false both read as unset.
 */
package app.ui;

public final class TimedFlag {
    public Boolean checked;
    public MediaMetadata listener;
    public final int type;
    public final long createdAt;

    public TimedFlag(int type) {
        this.listener = null;
        this.type = type;
        this.createdAt = System.currentTimeMillis();
    }

    public final boolean isSet() {
        Boolean checked = this.checked;
        return checked != null && checked;
    }
}
