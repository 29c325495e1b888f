/*
 * Wraps TaskQueue.drainNext as a Runnable so it can be handed to AppPrefs.runWhenReady.
 */
package app.cache;

public final class QueueDrainer implements Runnable {

    public final TaskQueue queue;

    public QueueDrainer(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.drainNext();
    }
}
