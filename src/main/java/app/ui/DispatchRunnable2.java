package app.ui;

import com.sellalix.tvstreams.ExoPlayerActivity;

/**
 * Runnable chosen by kind. 0 closes a player that has not been playing for the delay it was posted
 * with.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ExoPlayerActivity activity = (ExoPlayerActivity) target;
                if (activity.player != null) {
                    activity.finish();
                }
                return;
            }
        }
    }

    public DispatchRunnable2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
