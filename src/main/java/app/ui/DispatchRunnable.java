package app.ui;

import android.os.Looper;

import com.sellalix.tvstreams.StreamListTask;

import loader.TaskLoader;
import media.LoadResult;
import events.ErrorDispatcher;
import util.ImportFlags;
import placeholder.Placeholder;

/**
 * Runs one deferred call chosen by kind. 0 passes status text to a StreamListTask listener, 1
 * passes an exception to an error callback, and 2 returns a loaded result to a TaskLoader.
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
                // With no listener set, the status is dropped.
                if (listener != null) {
                    listener.onStatus(status);
                }
                return;
            case 1:
                ErrorDispatcher.Callback callback = (ErrorDispatcher.Callback) target;
                Exception error = (Exception) argument;
                callback.getClass();
                int value = ImportFlags.value;
                callback.owner.reportError(error);
                return;
            case 2:
                TaskLoader.Request request = (TaskLoader.Request) target;
                LoadResult result = (LoadResult) argument;
                TaskLoader loader = request.loader;
                // In loader state 0 the result is dropped. A cancelled request is also dropped
                // instead of queued.
                if (loader.state != 0) {
                    if (request.cancelled) {
                        return;
                    }
                    Looper looper = loader.looper;
                    looper.getClass();
                    // The follow-up task is built on the loader's looper before the request joins
                    // pending.
                    request.result = loader.createTask(looper, request.source, result, false);
                    loader.pending.add(request);
                    return;
                }
                return;
            default:
                ((Placeholder.Holder) target).getClass();
                int count = Placeholder.COUNT;
                // Any other kind ends in a NullPointerException from throw null.
                throw null;
        }
    }
}
