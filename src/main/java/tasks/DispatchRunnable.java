package tasks;

import com.sellalix.tvstreams.StreamPlayer;

/**
 * StreamPlayer's test timeout: a test still running when it fires is ended by releasing the player,
 * which reports the result found so far.
 */
public final class DispatchRunnable implements Runnable {
    public final StreamPlayer player;
    public final int kind;

    public DispatchRunnable(StreamPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (player.player != null) {
            player.release();
        }
    }
}
