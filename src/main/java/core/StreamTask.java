package core;

import app.ui.StreamItem;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * Loads the EPG of a stream's channel from the database, on the thread it is posted to.
 */
public final class StreamTask implements Runnable {
    public final StreamItem stream;
    public final int kind;

    public StreamTask(StreamItem stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Channel channel = stream.getChannel();
        if (channel != null) {
            TVStreamsApplication.instance.getDatabase().loadChannelEpg(channel, MainActivity.uiScale);
        }
    }
}
