/*
 * Runnable that, when run, calls onStreamUpdated on the WebViewPlayerActivity passed to its
 * constructor. This lets the update be posted to a handler and carried out later.
 */
package app.ui;

import com.sellalix.tvstreams.WebViewPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityUpdateTask implements Runnable {
    public final WebViewPlayerActivity activity;

    public ActivityUpdateTask(WebViewPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WebViewPlayerActivity playerActivity = this.activity;
        // Throws if the activity is null, before onStreamUpdated runs.
        Intrinsics.checkNotNullParameter(playerActivity, "this$0");
        playerActivity.onStreamUpdated();
    }
}
