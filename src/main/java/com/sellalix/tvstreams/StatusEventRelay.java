/*
 * Forwards every download event to its StreamListTask with no dialog check: progress goes to
 * postProgress as {8, progress} and content length to reportProgress as {6, length}. Finish is
 * ignored.
 */
package com.sellalix.tvstreams;

public final class StatusEventRelay implements HttpDownloader.DownloadProgressListener {

    public final StreamListTask owner;

    public StatusEventRelay(StreamListTask m3uProgressDialog) {
        this.owner = m3uProgressDialog;
    }

    @Override
    public void onProgress(int progress) {
        Integer[] message = {
                8, progress
        };
        StreamListTask.postProgress(owner, message);
    }

    @Override
    public void onContentLength(int contentLength) {
        Integer[] m = {
                6,
                contentLength
        };
        StreamListTask.reportProgress(owner, m);
    }

    @Override
    public void onFinished() {

    }
}
