/*
 * Schedules a task to enter a TaskQueue after delayMillis and replaces any earlier delay still
 * pending for the same task.
 */
package app.cache;

import android.os.Handler;

import java.util.HashMap;

public final class DelayedPost implements Runnable {

    public final Runnable task;
    public final long delayMillis;
    public final TaskQueue taskQueue;

    @Override
    public void run() {
        Handler taskQueueHandler = taskQueue.handler;
        HashMap<Runnable, Runnable> taskQueueDelayed = taskQueue.delayed;

        // Entries are keyed by the task itself, so posting the same Runnable again cancels the old
        // timer. For example, a 500 ms post made and then repeated 300 ms later enqueues the task
        // once, at 800 ms.
        Runnable oldTask = taskQueueDelayed.remove(task);
        if (oldTask != null) {
            taskQueueHandler.removeCallbacks(oldTask);
        }
        DelayedEnqueue task1 = new DelayedEnqueue(taskQueue, this.task);
        taskQueue.delayed.put(task, task1);
        taskQueueHandler.postDelayed(task1, this.delayMillis);
    }

    public DelayedPost(TaskQueue taskQueue, Runnable task, long delayMillis) {
        this.taskQueue = taskQueue;

        this.task = task;
        this.delayMillis = delayMillis;
    }
}
