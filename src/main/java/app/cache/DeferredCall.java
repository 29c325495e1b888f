/*
 * Delivers a task's result to onPostExecute unless the task's cancelled flag is set, then sets the
 * task's status to 3 in either case.
 */
package app.cache;

/**
 * 投递任务结果并标记任务完成
 */
public final class DeferredCall implements Runnable {

    public final AsyncTaskBase owner;
    public final Object argument;

    @Override
    public void run() {
        AsyncTaskBase t = owner;
        Object r = argument;
        if (!t.cancelled.get()) {
            t.onPostExecute(r);
        }
        t.status = 3;
    }

    public DeferredCall(AsyncTaskBase task, Object result) {
        owner = task;
        argument = result;
    }
}
