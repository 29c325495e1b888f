/*
 * Removes a finished activity from the tracker's shared set and, once no tracked activity remains,
 * stores the current wall-clock time under "usrcmbtr_timestamp" in the SDK prefs, which
 * ActivityTrackTask later reads to measure the time away.
 */
package ads.ui;

import android.app.Activity;

import app.cache.AppPrefs;
import app.cache.FileStore;
import app.cache.PrefsEditor;

import java.util.HashSet;

public final class ActivityRemovalTask implements Runnable {
    public final Activity activity;
    public final ActivityTracker2 tracker;

    public ActivityRemovalTask(ActivityTracker2 tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void run() {
        HashSet<Activity> hashSet = tracker.activities;
        hashSet.remove(activity);
        if (hashSet.isEmpty()) {
            SettingsStore settingsStore = SettingsStore.Holder.instance;
            FileStore sdkPrefs = AppPrefs.instance.getSdkPrefs();
            // A stamp is written only when none exists (0 is the default), so the first moment the
            // set emptied is kept.
            if (sdkPrefs.getLong("usrcmbtr_timestamp", 0L) == 0) {
                PrefsEditor edit = new PrefsEditor(sdkPrefs);
                edit.putLong("usrcmbtr_timestamp", System.currentTimeMillis());
                AppPrefs.applyEdit(edit);
            }
        }
    }
}
