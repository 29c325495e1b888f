/*
 * Downloads one URL's body on a background thread through HttpDownloader and reports the outcome
 * to an optional DownloadListener2. Callers may first add query parameters with addQueryParam and
 * show a progress dialog with showProgressDialog. A progress listener is attached only when that
 * dialog exists, and its callbacks go through publishProgress to onProgressUpdate on the UI
 * thread. Failures are recorded in errorMessage, which onPostExecute checks to choose between
 * onError and onSuccess after closing the dialog; subclasses reuse doInBackground and read
 * errorMessage afterwards.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.ui.CancelListener;

import java.net.MalformedURLException;
import java.text.NumberFormat;
import java.util.Locale;
import app.ui.AnalyticsLogger;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    public DownloadListener2 listener;
    public volatile ProgressDialog progressDialog = null;
    public volatile Uri.Builder queryBuilder = null;
    /**
     * Written by doInBackground on the worker thread when no body was read and read by
     * onPostExecute on the UI thread, hence volatile.
     */
    public volatile String errorMessage = null;

    public interface DownloadListener2 {
        void onError(String str);

        void onCancel();

        void onSuccess(String str);
    }

    public DownloadTask() {
    }

    @Override
    public String doInBackground(String... strArr) {
        String readBody;
        // A missing or empty URL returns this text as the result without setting errorMessage, so
        // onPostExecute hands it to onSuccess.
        if (strArr == null || strArr.length < 1 || TextUtils.isEmpty(strArr[0])) {
            return "Error: Url is not set!";
        }
        try {
            HttpDownloader httpDownloader = new HttpDownloader(strArr[0]);
            httpDownloader.postQuery = queryBuilder;
            if (this.progressDialog != null) {
                httpDownloader.listener = new HttpDownloader.DownloadProgressListener() {
                    public int contentLength = 0;

                    @Override
                    public final void onFinished() {
                    }

                    @Override
                    public final void onProgress(int i) {
                        Integer[] numArr = new Integer[3];
                        // Code 3 reports bytes received against a known length; code 4 is used
                        // when no positive length arrived through onContentLength.
                        numArr[0] = Integer.valueOf(this.contentLength <= 0 ? 4 : 3);
                        numArr[1] = Integer.valueOf(i);
                        numArr[2] = Integer.valueOf(this.contentLength);
                        DownloadTask.publishDownloadStatus(DownloadTask.this, numArr);
                    }

                    @Override
                    public final void onContentLength(int i) {
                        this.contentLength = i;
                        // Code 1 carries the total length, which onProgressUpdate uses to switch
                        // the bar between determinate and indeterminate.
                        DownloadTask.publishDownloadProgress(DownloadTask.this, new Integer[]{1, Integer.valueOf(i)});
                    }
                };
            }
            httpDownloader.connect();
            readBody = httpDownloader.readBody();
            httpDownloader.close();
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
            readBody = null;
        }
        // A null body, including one caused by a malformed URL, becomes an error result with
        // errorMessage set.
        if (readBody == null) {
            this.errorMessage = "Error downloading the file!";
            return null;
        }
        return readBody;
    }

    @Override
    public final void onProgressUpdate(Integer[] numArr) {
        Integer[] progressData = numArr;
        // Each update needs a code and a value, and without a dialog there is nothing to show.
        if (this.progressDialog == null || progressData.length < 2) {
            return;
        }
        try {
            int i = progressData[0].intValue();
            // Sizes are shown in thousands of bytes: a length of 2500000 sets max 2500, and a
            // later code-3 value of 1200000 sets progress 1200; a zero or negative length leaves
            // the bar indeterminate.
            if (i == 1 || i == 2) {
                if (progressData[1].intValue() > 0) {
                    this.progressDialog.setIndeterminate(false);
                    this.progressDialog.setProgressNumberFormat("%1d/%2d KBytes");
                    this.progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
                    this.progressDialog.setMax(progressData[1].intValue() / 1000);
                } else {
                    this.progressDialog.setIndeterminate(true);
                }
                return;
            }
            if (i != 3) {
                if (i != 4) {
                    return;
                }
                // With no known total, the label shows only the amount received; for example,
                // 340000 bytes reads "340 KBytes".
                this.progressDialog.setProgressNumberFormat(String.format(Locale.US, "%1d KBytes", new Object[]{Integer.valueOf(progressData[1].intValue() / 1000)}));
                return;
            }
            this.progressDialog.setProgress(progressData[1].intValue() / 1000);
        } catch (Exception e) {
            AnalyticsLogger.logError(e, e, "AppError", "s");
        }
    }

    /**
     * Both helpers forward to publishProgress so the anonymous progress listener can post updates
     * from the worker thread.
     */
    public static void publishDownloadProgress(DownloadTask downloadTask, Integer[] numArr) {
        downloadTask.publishProgress(numArr);
    }

    public static void publishDownloadStatus(DownloadTask downloadTask, Integer[] numArr) {
        downloadTask.publishProgress(numArr);
    }

    /**
     * Creates the builder on first use; parameters accumulate across calls and are passed to the
     * downloader as postQuery.
     */
    public final void addQueryParam(String str, String str2) {
        if (this.queryBuilder == null) {
            this.queryBuilder = new Uri.Builder();
        }
        this.queryBuilder.appendQueryParameter(str, str2);
    }

    @Override
    public void onPostExecute(String str) {
        String str2 = str;
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
                this.progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DownloadListener2 downloadListener2 = this.listener;
        if (downloadListener2 != null) {
            if (this.errorMessage != null) {
                downloadListener2.onError(this.errorMessage);
            } else {
                downloadListener2.onSuccess(str2);
            }
        }
    }

    public final void showProgressDialog(Activity activity) {
        this.progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
        this.progressDialog.setMessage("Downloading...");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setProgressNumberFormat(null);
        this.progressDialog.setProgressPercentFormat(null);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new CancelListener(this));
        this.progressDialog.show();
    }

    @Override
    public void onCancelled() {
        // The listener hears onCancel before the progress dialog is closed.
        DownloadListener2 downloadListener2 = this.listener;
        if (downloadListener2 != null) {
            downloadListener2.onCancel();
        }
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
                this.progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreExecute() {
    }
}
