/*
 * Runnable that calls setupWebView on the player activity with flags picked by action: 0 passes
 * false and false, 1 true and false, 2 true and true; any other code does nothing.
 */
package app.ui;

import com.sellalix.tvstreams.WebViewPlayerActivity;

public final class PlayerStateRunnable implements Runnable {

    public final int action;

    public final WebViewPlayerActivity activity;

    public PlayerStateRunnable(int i, WebViewPlayerActivity webViewPlayerActivity) {
        this.action = i;
        this.activity = webViewPlayerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WebViewPlayerActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.setupWebView(false, false);
                return;
            case 1:
                activity.setupWebView(true, false);
                return;
            case 2:
                activity.setupWebView(true, true);
                return;
        }
    }
}
