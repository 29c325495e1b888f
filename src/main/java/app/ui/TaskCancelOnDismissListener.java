/*
 * Cancels a StreamListTask whenever the dialog this listener is attached to is dismissed, whether
 * by a button, back or a touch outside.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.StreamListTask;

public final class TaskCancelOnDismissListener implements DialogInterface.OnDismissListener {
    public final StreamListTask task;

    public TaskCancelOnDismissListener(StreamListTask streamListTask) {
        this.task = streamListTask;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // The true argument is passed straight to the task's cancel.
        this.task.cancel(true);
    }
}
