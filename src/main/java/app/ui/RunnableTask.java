/*
 * Runs deferred work chosen by kind. Kind 0 may refresh the main activity's banner, and kind 1
 * tells a web view player that its stream was updated. Other kinds do nothing, and a target of the
 * wrong class throws ClassCastException.
 */
package app.ui;

import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.TVStreamsApplication;
import com.sellalix.tvstreams.WebViewPlayerActivity;

public final class RunnableTask  implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind picks how target is cast.
        switch (kind) {
            case 0:
                runMainActivityTask((MainActivity) target);
                break;
            case 1:
                runPlayerTask((WebViewPlayerActivity) target);
                break;
        }
    }


    /**
     * Reads mainStage when the task runs, not when it is built, so a task posted early sees the
     * current stage.
     */
    private static void runMainActivityTask(MainActivity mainActivity) {
        // Runs only while the main screen is at least started (stage 3).
        if (TVStreamsApplication.instance.mainStage >= 3)
            mainActivity.refreshBanner();
    }

    private static void runPlayerTask(WebViewPlayerActivity playerActivity) {
        playerActivity.onStreamUpdated();
    }
}
