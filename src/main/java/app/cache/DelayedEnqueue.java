/*
 * Runs when a delayed post is due. It removes the delayed entry, appends the task to pending, then
 * drains, going through AppPrefs.runWhenReady when the queue is serial.
 */
package app.cache;

public final class DelayedEnqueue implements Runnable {

    public final TaskQueue queue;
    public final Runnable task;

    @Override
    public void run() {
        queue.delayed.remove(task);
        queue.pending.add(task);
        if (queue.serial) {
            AppPrefs.INSTANCE.runWhenReady(queue.drainer);
        } else {
            queue.drainNext();
        }
    }

    public DelayedEnqueue(TaskQueue queue, Runnable task) {
        this.queue = queue;
        this.task = task;
    }
}
