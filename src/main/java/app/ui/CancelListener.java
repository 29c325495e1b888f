/*
 * Cancels the DownloadTask, allowing its thread to be interrupted, when the attached dialog is
 * cancelled by back press or an outside touch.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.DownloadTask;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final DownloadTask task;

    public CancelListener(DownloadTask task) {
        this.task = task;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
