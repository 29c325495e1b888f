package androidx.activity;

import app.ui.StreamItem;

import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * Stores a successful SopCast play in the status of a listed stream.
 */
public final class b_2 implements Runnable {
    public final StreamItem stream;
    public final int kind;

    public b_2(StreamItem stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TVStreamsApplication.instance.getDatabase().changeStreamStatus(stream, true);
    }
}
