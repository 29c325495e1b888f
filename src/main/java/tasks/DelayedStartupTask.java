package tasks;

import app.ui.AdManager;

import com.sellalix.tvstreams.MainActivity;

/**
 * Start-up work of the main screen left until its first layout: the interstitial manager, when
 * interstitials are on.
 */
public final class DelayedStartupTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public DelayedStartupTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing() && activity.interstitialAds == null && AdManager.getInstance().interstitialEnabled) {
            activity.createInterstitial();
        }
    }
}
