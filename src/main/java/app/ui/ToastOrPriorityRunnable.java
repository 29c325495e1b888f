package app.ui;

import android.os.Process;
import android.os.StrictMode;
import android.widget.Toast;

import com.sellalix.tvstreams.WebViewPlayerActivity;

import threads.PriorityPolicy;

/**
 * One runnable type for two jobs, chosen by kind; target and payload must hold the types that kind
 * casts them to, or run throws ClassCastException.
 */
public final class ToastOrPriorityRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object payload;

    public ToastOrPriorityRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // kind 0 shows a long toast on the player, any other kind runs the payload under the policy
        switch (kind) {
            case 0:
                WebViewPlayerActivity activity = (WebViewPlayerActivity) target;
                String str = (String) payload;
                String name = WebViewPlayerActivity.utf8Name;
                Toast.makeText(activity.context, str, Toast.LENGTH_LONG).show();
                return;
            default:
                PriorityPolicy policy = (PriorityPolicy) target;
                Runnable runnable = (Runnable) payload;
                int priority = policy.priority;
                // Priority and StrictMode policy are set on the calling thread before the payload
                // runs, so the payload runs under both.
                Process.setThreadPriority(priority);
                StrictMode.ThreadPolicy threadPolicy = policy.threadPolicy;
                // A null policy leaves the thread's current StrictMode policy as it is.
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
        }
    }

}
