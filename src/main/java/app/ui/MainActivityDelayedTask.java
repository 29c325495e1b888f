/*
 * Delayed step that acts only while the manager's state errorCode still equals expectedState. It
 * clears seeking. Then, if a MainActivityLoadCallback is pending and its activity is neither
 * finishing nor of tracked type 0, it runs a pending category switch, resets the activity's
 * interstitial manager as resultCode asks and posts an AdClickedRunnable with id 1.
 */
package app.ui;

import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityLoadCallback;

public final class MainActivityDelayedTask implements Runnable {
    public final InterstitialAdManager owner;
    public final int expectedState;
    public final int resultCode;

    @Override
    public final void run() {
        InterstitialAdManager ad = this.owner;
        if (ad.state.errorCode == expectedState) {
            ad.state.setSeeking(false);
            if (ad.pendingCallback != null) {
                // pendingCallback must be a MainActivityLoadCallback, or the cast throws.
                MainActivityLoadCallback callback = (MainActivityLoadCallback) ad.pendingCallback;
                MainActivity activity = callback.activity;
                if (!activity.isFinishing()) {
                    // Nothing further runs once the activity is destroyed (type 0).
                    if (ActivityTracker.getActivityType(activity.self) != 0) {
                        if (activity.pendingCategorySwitch) {
                            activity.onStreamsRefreshedPending();
                        }
                        // A code of -1 always resets interstitialAds, -3 resets it only when no ad
                        // is loaded, and any other code leaves it. The reset goes to the
                        // activity's manager, not to owner.
                        if (resultCode != -3) {
                            if (resultCode == -1) {
                                InterstitialAdManager manager = activity.interstitialAds;
                                manager.reset();
                            }
                        } else {
                            InterstitialAdManager manager = activity.interstitialAds;
                            if (!manager.state.loaded) {
                                manager.reset();
                            }
                        }
                        // It is posted rather than called, so it runs on a later pass of the main
                        // loop, after this task returns.
                        activity.mainHandler.post(new AdClickedRunnable(callback, 1));
                    }
                }
            }
        }
    }

    public MainActivityDelayedTask(InterstitialAdManager owner, int expectedState, int resultCode) {
        this.owner = owner;
        this.expectedState = expectedState;
        this.resultCode = resultCode;
    }
}
