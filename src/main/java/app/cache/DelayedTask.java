/*
 * When run, hands the wrapped fetcher to AsyncTaskBase.executeOnPool, moving the work off the
 * thread that ran it.
 */
package app.cache;

public final class DelayedTask implements Runnable {
    public final Runnable task;

    public DelayedTask(UserAgentFetcher task) { this.task = task; }

    @Override
    public void run() {
        AsyncTaskBase.executeOnPool(task);
    }
}
