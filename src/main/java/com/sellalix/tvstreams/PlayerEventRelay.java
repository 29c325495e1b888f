/*
 * Forwards download progress to a StreamListTask as two-element Integer arrays, only while the
 * task's progressDialog is non-null: code 8 with the progress and code 6 with the content length.
 * Finish events are ignored.
 */
package com.sellalix.tvstreams;

public final class PlayerEventRelay implements HttpDownloader.DownloadProgressListener {

    public final StreamListTask owner;

    public PlayerEventRelay(StreamListTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        if (this.owner.progressDialog != null) {
            StreamListTask.relayProgress(owner, new Integer[]{8, progress});
        }
    }

    @Override
    public void onContentLength(int contentLength) {
        if (this.owner.progressDialog != null) {
            StreamListTask.forwardProgress(owner, new Integer[]{6,
                    contentLength});
        }
    }

    @Override
    public void onFinished() {
    }
}
