/*
 * Pairs a PageContentDialog with its ProgressBar as a FileReadTask.ViewHolder; both are fixed at
 * construction.
 */
package app.ui;

import android.widget.ProgressBar;

public final class ProgressCallback implements FileReadTask.ViewHolder {
    public final PageContentDialog dialog;
    public final ProgressBar progressBar;

    public ProgressCallback(PageContentDialog dialog, ProgressBar progressBar) {
        this.dialog = dialog;
        this.progressBar = progressBar;
    }
}
