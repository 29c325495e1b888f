package app.ui;

import android.os.SystemClock;

import com.sellalix.tvstreams.InterstitialAdManager;

public final class MarkReadyRunnable implements Runnable {
    public final InterstitialAdManager owner;
    public final int token;

    public MarkReadyRunnable(InterstitialAdManager owner, int token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void run() {
        StreamStateTracker state = owner.state;
        // Marks the ad loaded (and when) only while the token still matches, so a stale post does
        // nothing.
        if (state.errorCode == token) {
            state.loaded = true;
            state.pausedAt = SystemClock.elapsedRealtime();
        }
    }
}
