package com.sellalix.tvstreams;

import app.ui.StreamItem;

/**
 * Stores a successful SopCast play in the status of a listed stream.
 */
public final class StreamOnlineTask implements Runnable {
    public final StreamItem stream;
    public final int kind;

    public StreamOnlineTask(StreamItem stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TVStreamsApplication.instance.getDatabase().changeStreamStatus(stream, true);
    }
}
