package app.ui;

import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.MainActivity;

/**
 * Acts only while state.errorCode still equals the token it was posted with. Any other value means
 * the post is stale, and nothing happens.
 */
public final class HideLoadingRunnable implements Runnable {
    public final InterstitialAdManager owner;
    public final int token;

    @Override
    public final void run() {
        InterstitialAdManager owner = this.owner;
        AdState state = owner.state;
        if (state.errorCode == token) {
            state.setSeeking(false);
            InterstitialAdManager.Callback callback = owner.pendingCallback;
            if (callback != null) {
                MainActivity.AdCallback adCallback = (MainActivity.AdCallback) callback;
                MainActivity activity = adCallback.this$0;
                // Skipped when the activity is finishing or when its mode is at index 0 of
                // ModeValues.
                if (!activity.isFinishing() && ModeValues.indexOf(activity.mode) != 0) {
                    if (activity.pendingCategorySwitch) {
                        activity.switchCategory();
                    }
                    InterstitialAdManager interstitialAds = activity.interstitialAds;
                    // A manager whose ad is not loaded is reset before the follow-up post.
                    if (!interstitialAds.state.loaded) {
                        interstitialAds.reset();
                    }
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
