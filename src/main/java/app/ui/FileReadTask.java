/*
 * Reads a text file off the main thread and shows it in the "log" TextView of the dialog held by
 * the callback. When the task finishes or is cancelled, it hides the callback's progress bar.
 */
package app.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.R;

import java.io.File;

/**
 * Loads a file in the background and shows it in a dialog. When callback is set, it must be a
 * ProgressCallback.
 */
public final class FileReadTask extends AsyncTask<Long, Void, String> {
    public ViewHolder callback;
    public String path = null;
    public String fileName = null;
    public File file = null;

    /**
     * An explicit file takes priority. Otherwise path and fileName are joined with no separator,
     * so path must end with one, e.g. "/dir/" + "a.txt". If either part is null, the result is
     * null.
     */
    @Override
    public final String doInBackground(Long[] params) {
        if (file == null) {
            if (path == null) return null;
            if (fileName == null) return null;
            // The built File is stored in the field.
            file = new File(path + fileName);
        }
        return AppUtils.readFile(file);
    }

    @Override
    public final void onCancelled() {
        // With no callback, cancelling has no effect on the UI.
        if (null != callback) {
            ((ProgressCallback) callback).progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onPostExecute(String result) {
        // A null result leaves the text untouched, but the progress bar is still hidden.
        if (null != callback) {
            if (result != null) {
                Dialog dialog = ((ProgressCallback) callback).dialog;
                // The text is shown only while the dialog is still on screen.
                if (dialog.isShowing()) {
                    TextView textView = (TextView) dialog.findViewById(R.id.log);
                    textView.setVisibility(View.VISIBLE);
                    textView.setMovementMethod(new ScrollingMovementMethod());
                    textView.setText(result);
                }
            }
            ((ProgressCallback) callback).progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onPreExecute() {
    }

    /**
     * This leaves file null, so doInBackground builds it from path and fileName.
     */
    public FileReadTask(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    /**
     * This interface has no members. Task code casts it to ProgressCallback to reach the dialog
     * and progress bar.
     */
    public interface ViewHolder {
    }
}
