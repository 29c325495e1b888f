/*
 * Posted task that ends the loading state of an ad attempt and hands control back to the main
 * activity. It acts only if its token still equals the tracker's errorCode, so a task left over
 * from an earlier attempt does nothing. It then clears seeking, runs any pending category refresh,
 * resets the activity's ad manager if nothing has loaded, and posts the next step.
 */
package app.ui;

import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityLoadCallback;

public final class HideLoadingRunnable implements Runnable {
    public final InterstitialAdManager owner;
    public final int token;

    @Override
    public final void run() {
        InterstitialAdManager owner = this.owner;
        StreamStateTracker state = owner.state;
        if (state.errorCode == token) {
            state.setSeeking(false);
            InterstitialAdManager.LoadCallback callback = owner.pendingCallback;
            if (callback != null) {
                MainActivityLoadCallback adCallback = (MainActivityLoadCallback) callback;
                MainActivity activity = adCallback.activity;
                // Skipped when the activity is finishing or already destroyed (type 0).
                if (!activity.isFinishing() && ActivityTracker.getActivityType(activity) != 0) {
                    // The pending category refresh runs before the ad state is checked.
                    if (activity.pendingCategorySwitch) {
                        activity.onStreamsRefreshedPending();
                    }
                    InterstitialAdManager interstitialAds = activity.interstitialAds;
                    if (!interstitialAds.state.loaded) {
                        interstitialAds.reset();
                    }
                    // The next step is posted to the main handler rather than called directly, so
                    // it runs after this task returns.
                    activity.mainHandler.post(new AdClickedRunnable(adCallback, 1));
                }
            }
        }
    }

    public HideLoadingRunnable(InterstitialAdManager owner, int token) {
        this.owner = owner;
        this.token = token;
    }
}
