/*
 * When the attached dialog is cancelled, cancels the owning load task with interruption allowed.
 * It then invokes the task's completion listener, if one is set, so a cancel ends the wait just as
 * a finished load would.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.StreamLoadTask;

// Cancels the task and notifies its listener.
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final StreamLoadTask owner;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        StreamLoadTask streamLoadTask = this.owner;
        streamLoadTask.cancel(true);
        StreamLoadTask.StreamLoadListener streamLoadListener = streamLoadTask.listener;
        if (streamLoadListener != null) {
            streamLoadListener.onComplete();
        }
    }

    public DialogCancelListener(StreamLoadTask streamLoadTask) {
        this.owner = streamLoadTask;
    }
}
