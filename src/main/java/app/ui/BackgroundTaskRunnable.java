/*
 * Runs one of three small posted jobs chosen by taskType; any value other than 0, 1 or 2 makes
 * run() do nothing.
 */
package app.ui;

import android.view.View;

import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * One Runnable for several posted jobs. taskType selects the job and the payload's expected type:
 * 0 a banner listener, 1 a StreamItem, 2 a View.
 */
public final class BackgroundTaskRunnable implements Runnable {
    public final int taskType;
    public final Object payload;

    public BackgroundTaskRunnable(Object payload, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0: {
                // The payload for task 0 must be an AdBannerListener; its owner is the manager
                // being checked.
                BannerManager channel = ((AdBannerListener) payload).owner;
                // Advances only if the manager is still at size 7 and the activity type is at
                // least 3; after a size change the posted job is a no-op.
                if (channel.currentSize() != 7 || ActivityTracker.getActivityType(channel.activity) < 3) return;
                channel.advance();
                return;
            }
            case 1: {
                final StreamItem item = (StreamItem) payload;
                DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
                // Writes the item's active channel back through the application's database helper.
                database.updateChannel(item.getActiveChannel());
                return;
            }
            case 2: {
                View v = (View) payload;
                // Re-enables a view when the job runs.
                v.setEnabled(true);
                return;
            }
        }
    }
}
