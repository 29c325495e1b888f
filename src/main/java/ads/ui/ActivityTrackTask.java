/*
 * Adds an activity to the tracker's shared set and measures how long ago the set last emptied,
 * using the stored "usrcmbtr_timestamp". It then clears that stamp and, if requested, asks the
 * interstitial manager to show an ad gated by ElapsedTimeFilter.
 */
package ads.ui;

import android.app.Activity;

import app.cache.AppPrefs;
import app.cache.FileStore;

import java.util.HashSet;

public final class ActivityTrackTask implements Runnable {
    public final Activity activity;
    public final ActivityTracker2 tracker;
    public final boolean showAd;

    public ActivityTrackTask(ActivityTracker2 tracker, Activity activity, boolean showAd) {
        this.tracker = tracker;
        this.activity = activity;
        this.showAd = showAd;
    }

    @Override
    public final void run() {
        long elapsed = 0;
        HashSet<Activity> hashSet;
        SettingsStore settingsStore = SettingsStore.Holder.instance;
        FileStore sdkPrefs = AppPrefs.instance.getSdkPrefs();
        long timestamp = sdkPrefs.getLong("usrcmbtr_timestamp", 0L);

        // With no stored stamp, elapsed stays 0, which the filter's 5000 ms floor always rejects.
        if (timestamp != 0) {
            elapsed = System.currentTimeMillis() - timestamp;
        }
        hashSet = tracker.activities;
        hashSet.add(activity);
        // The stamp is cleared after it is read, so each stamp yields one elapsed measurement.
        ActivityTracker2.clearTimestamp();
        // The show call with the elapsed-time filter is made only when showAd is true.
        if (showAd) {
            InterstitialManager.Holder.instance.show(activity, 1, new ActivityTracker2.ElapsedTimeFilter(elapsed));
        }
    }
}
