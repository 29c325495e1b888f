package app.ui;

import com.sellalix.tvstreams.ExoPlayerActivity;

import playback.PeriodicRunnable;

/**
 * Runnable chosen by kind. 0 updates player progress, and any other value runs the handler for its
 * target.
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
                int defaultMode = ExoPlayerActivity.DEFAULT_MODE;
                // Progress updates repeat every 1000 ms through a new PeriodicRunnable and stop
                // once player is null.
                if (activity.player != null) {
                    activity.updateProgress();
                    activity.handler.postDelayed(new PeriodicRunnable(activity, 3), 1000L);
                }
                return;
            }
            default:
                com.google.android.exoplayer2.source.rtsp.f_2.a((com.google.android.exoplayer2.source.rtsp.f_2) target);
                return;
        }
    }

    public DispatchRunnable2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
