/*
 * Cancels the ChannelLoadTask when its dialog is cancelled, then calls onDismissed on the task's
 * callback if one is set. That lets the caller learn the load was abandoned.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.ChannelLoadTask;

public final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    public final ChannelLoadTask task;

    @Override
    public final void onCancel(DialogInterface di) {
        task.cancel(true);
        ChannelLoadTask.LoadCallback callback = task.callback;
        if (callback != null) {
            callback.onDismissed();
        }
    }

    public TaskCancelListener2(ChannelLoadTask task) {
        this.task = task;
    }
}
