package com.applovin.exoplayer2.ui;

import app.ui.StreamItem;

import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * Stores a failed SopCast play in the status of a listed stream.
 */
public final class n_2 implements Runnable {
    public final StreamItem stream;
    public final int kind;

    public n_2(StreamItem stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TVStreamsApplication.instance.getDatabase().changeStreamStatus(stream, false);
    }
}
