/*
 * Posted task that starts the loading state of an ad attempt and tells the main activity. It acts
 * only while its token still equals the tracker's errorCode, so a post from an earlier attempt
 * does nothing.
 */
package app.ui;

import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityLoadCallback;

public final class ShowLoadingRunnable implements Runnable {
    public final InterstitialAdManager owner;
    public final int token;

    public ShowLoadingRunnable(InterstitialAdManager owner, int token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void run() {
        InterstitialAdManager owner = this.owner;
        StreamStateTracker state = owner.state;
        if (state.errorCode == token) {
            state.setSeeking(true);
            InterstitialAdManager.LoadCallback pendingCallback = owner.pendingCallback;
            if (pendingCallback != null) {
                MainActivity activity = ((MainActivityLoadCallback) pendingCallback).activity;
                // A finishing activity is not told, but the seeking flag has already been set.
                if (!activity.isFinishing()) {
                    activity.onAdShown();
                }
            }
        }
    }
}
