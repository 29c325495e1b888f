package core;

import app.ui.DatabaseHelper;
import app.ui.StreamItem;

import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * Counts a failed play of the stored stream with this URL, reported by the SopCast player.
 */
public final class UrlTask implements Runnable {
    public final String url;
    public final int kind;

    public UrlTask(String url, int kind) {
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
        StreamItem stream = database.getStreamByUrl(url);
        if (stream != null) {
            database.changeStreamStatus(stream, false);
        }
    }
}
