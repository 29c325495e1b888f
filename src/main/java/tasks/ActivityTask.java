/*
 * Runnable that calls MainActivity.refreshBanner on whatever thread runs it, so the code that
 * posts it decides the timing.
 */
package tasks;

import com.sellalix.tvstreams.MainActivity;

/**
 * Requests the first banner of the main screen.
 */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.refreshBanner();
    }
}
