/*
 * Holds the activity set shared by ActivityTrackTask and ActivityRemovalTask, a helper that
 * deletes the stored "usrcmbtr_timestamp", and a show filter that accepts a record only after
 * enough time away.
 */
package ads.ui;

import android.app.Activity;

import app.cache.AppPrefs;
import app.cache.FileStore;
import app.cache.PrefsEditor;
import app.cache.TaskQueue;
import app.messages.OfferRecord;

import java.util.HashSet;

public final class ActivityTracker2 {
    public final HashSet<Activity> activities = new HashSet<>();
    public final TaskQueue store = new TaskQueue();

    public static void clearTimestamp() {
        SettingsStore settingsStore = SettingsStore.Holder.instance;
        FileStore fileStore = AppPrefs.instance.getSdkPrefs();
        // The edit is made only when a nonzero stamp is present, so an absent stamp causes no
        // write.
        if (fileStore.getLong("usrcmbtr_timestamp", 0) != 0) {
            PrefsEditor edit = new PrefsEditor(fileStore);
            edit.remove("usrcmbtr_timestamp");
            AppPrefs.applyEdit(edit);
        }
    }

    public static final class ElapsedTimeFilter implements InterstitialManager.ShowFilter {
        public final long elapsed;

        /**
         * Returns whether enough time has elapsed to display the given record's ad
         *
         * @param record The record of stored ad to be attempted to display
         */
        @Override
        public final boolean accept(OfferRecord record) {
            // Records whose payloadCase is not 2 fall back to the default Interval.
            OfferRecord.Interval interval = record.payloadCase == 2
                    ? (OfferRecord.Interval) record.payload
                    : OfferRecord.Interval.DEFAULT_INSTANCE;
            // The required gap never drops below 5000 ms: with minInterval 3000 and elapsed 4000
            // the bound is 5000 and the record is rejected; with minInterval 8000 elapsed must
            // reach 8000.
            return this.elapsed >= Math.max(interval.minInterval, 5000L);
        }

        public ElapsedTimeFilter(long elapsed) {
            this.elapsed = elapsed;
        }
    }

}
