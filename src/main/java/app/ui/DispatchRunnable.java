/*
 * Packs a StreamListTask listener call and its argument into a Runnable to be run later. run casts
 * target and argument according to kind, so the kind must match the objects passed to the
 * constructor.
 */
package app.ui;

import com.sellalix.tvstreams.StreamListTask;

/**
 * Runs one deferred call chosen by kind. 0 passes status text to a StreamListTask listener, 1 a found stream.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        Object argument = this.argument;
        switch (kind) {
            case 0:
                StreamListTask task = (StreamListTask) target;
                String status = (String) argument;
                StreamListTask.ListExtractListener listener = task.listener;
                // The listener may be unset; the status text is then dropped without error.
                if (listener != null) {
                    listener.onStatus(status);
                }
                return;
            case 1:
                // Kind 1 casts the argument to StreamItem; any kind other than 0 or 1 does
                // nothing.
                if (((StreamListTask) target).listener != null) {
                    ((StreamListTask) target).listener.onStreamFound((StreamItem) argument);
                }
                return;
        }
    }
}
