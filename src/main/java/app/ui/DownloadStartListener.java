package app.ui;

import android.webkit.DownloadListener;

/**
 * Download listener that does nothing, so the WebView starts no download.
 */
public final class DownloadStartListener implements DownloadListener {

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // downloads started from the player page are ignored
    }

}
