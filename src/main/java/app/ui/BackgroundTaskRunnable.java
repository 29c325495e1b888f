package app.ui;

import android.view.View;

import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * One Runnable for several posted jobs. taskType selects the job and the payload's expected type:
 * 0 a banner listener, 1 a StreamItem, 2 a View, and anything else an n6.c_2.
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
                EpgChannel channel = ((AdBannerListener) payload).owner;
                // The delayed advance is dropped unless the host is still at size 7 and the
                // activity type is at least 3.
                if (channel.currentSize() != 7 || ActivityTracker.getActivityType(channel.activity) < 3) return;
                channel.advance();
                return;
            }
            case 1: {
                final StreamItem item = (StreamItem) payload;
                AppDatabase database = TVStreamsApplication.instance.getDatabase();
                int totalChecked = MainActivity.uiScale;
                database.updateChannel(item.getActiveChannel(), totalChecked);
                return;
            }
            case 2: {
                View v = (View) payload;
                v.setEnabled(true);
                return;
            }
            default: {
                n6.c_2 task = (n6.c_2) payload;
                p6.a_2 response;
                // The static monitor serializes this read, rebuild and store. The inner lock is
                // released in finally, even when the read throws.
                synchronized (n6.c_2.m) {
                    c6.e_2 app = task.a;
                    app.a();
                    m4.a_2 lock = m4.a_2.a(app.a);
                    try {
                        response = task.c.c();
                        int status = response.c;
                        // Only statuses 1 and 2 are rebuilt with task.f's result and stored back.
                        // Other statuses are used exactly as read.
                        if (status == 2 || status == 1) {
                            String receivedSignatureBase64 = task.f(response);
                            p6.c_2 store = task.c;
                            p6.a_2.a_3 builder = new p6.a_2.a_3(response);
                            builder.a = receivedSignatureBase64;
                            builder.b(3);
                            response = builder.a();
                            store.b(response);
                        }
                    } finally {
                        if (lock != null) lock.b();
                    }
                }
                // Runs after the synchronized block, so this follow-up work does not hold the
                // monitor.
                task.i(response);
                task.i.execute(new n6.b_2(task));
                return;
            }
        }
    }
}
