/*
 * Cancels the held XmlImportTask, passing true, when its dialog is cancelled, such as by back
 * press or a touch outside.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.XmlImportTask;

public final class CancelTaskListener implements DialogInterface.OnCancelListener {

    public final XmlImportTask task;

    public CancelTaskListener(XmlImportTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface di) {
        task.cancel(true);
    }
}
