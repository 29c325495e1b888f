/*
 * Cancels the given XmlExportTask, passing true, whenever the dialog it is attached to is
 * cancelled, for example by the back button.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.XmlExportTask;

public final class TaskCancelListener implements DialogInterface.OnCancelListener {
    public final XmlExportTask task;

    public TaskCancelListener(XmlExportTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.task.cancel(true);
    }
}
