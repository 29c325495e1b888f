/*
 * Mutable status record for one source, identified by a fixed index. Most fields are volatile, so
 * a write on one thread is visible on others. The values -1, null and false mean "not set".
 * setSourceId keeps the loaded playlist tied to the id.
 */
package app.ui;

import com.sellalix.tvstreams.Channel;

public final class SourceState {
    public final int index;
    public volatile long source_id = -1;
    public volatile String name = null;
    public volatile int retry = 0;
    public volatile long expire = -1;
    public volatile int response = -1;
    public volatile String error = null;
    public volatile long last_updated = -1;

    public volatile boolean loaded = false;
    public volatile Channel playlist = null;
    public MediaMetadata store = null;
    public volatile long start_time = -1;

    /**
     * Setting the same id keeps the playlist. For example, 5→5 keeps it, while 5→7 clears playlist
     * and loaded.
     */
    public final void setSourceId(long id) {
        // Another source drops the playlist loaded for the previous one
        if (source_id != id) {
            playlist = null;
            loaded = false;
        }
        source_id = id;
    }

    public SourceState(int index) {
        this.index = index;
    }
}
