package app.ui;

import android.widget.Toast;

import com.sellalix.tvstreams.WebViewPlayerActivity;

/**
 * Runnable chosen by kind; target and payload must hold the types that kind casts them to, or run
 * throws ClassCastException.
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
        // kind 0 shows a long toast on the player
        switch (kind) {
            case 0:
                WebViewPlayerActivity activity = (WebViewPlayerActivity) target;
                String str = (String) payload;
                Toast.makeText(activity.context, str, Toast.LENGTH_LONG).show();
                return;
        }
    }

}
