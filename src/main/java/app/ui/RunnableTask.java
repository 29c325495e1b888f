package app.ui;

import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.TVStreamsApplication;
import com.sellalix.tvstreams.WebViewPlayerActivity;
import com.ogury.ed.internal.bl;

public final class RunnableTask  implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind picks how target is cast; any value other than 0 or 1 goes to the default branch.
        switch (kind) {
            case 0:
                runMainActivityTask((MainActivity) target);
                break;
            case 1:
                runPlayerTask((WebViewPlayerActivity) target);
                break;
            default:
               bl task = (bl) target;
               bl.b(task);
        }
    }


    private static void runMainActivityTask(MainActivity mainActivity) {
        // Runs only from the third launch onward.
        if (TVStreamsApplication.instance.launchCount >= 3)
            mainActivity.dbHandler();
    }

    private static void runPlayerTask(WebViewPlayerActivity playerActivity) {
        playerActivity.releaseResources();
    }
}
