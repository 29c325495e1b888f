/*
 * Runnable that calls setupWebView on the given WebViewPlayerActivity with the two flags captured
 * at construction. This lets setup be posted and run later with those same values. A null activity
 * throws before setup starts.
 */
package app.ui;

import com.sellalix.tvstreams.WebViewPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewRefreshTask implements Runnable {
    public final WebViewPlayerActivity activity;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public WebViewRefreshTask(WebViewPlayerActivity activity, boolean firstFlag, boolean secondFlag) {
        this.activity = activity;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WebViewPlayerActivity playerActivity = this.activity;
        Intrinsics.checkNotNullParameter(playerActivity, "this$0");
        playerActivity.setupWebView(this.firstFlag, this.secondFlag);
    }
}
