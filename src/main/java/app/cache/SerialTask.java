/*
 * Runs one queued Runnable through AsyncTaskBase. onPostExecute clears the queue's current slot
 * and drains the next task, which chains queue tasks one at a time.
 */
package app.cache;

/**
 * 同步任务/依次执行线程池任务
 */
public final class SerialTask extends AsyncTaskBase {
    public final TaskQueue owner;
    public final Runnable runnable;

    @Override
    public void onPostExecute(Object result) {
        // 任务都线程池执行, 执行完成后触发下一任务
        this.owner.current = null;
        this.owner.drainNext();
    }

    public SerialTask(TaskQueue queue, Runnable run) {
        this.owner = queue;
        this.runnable = run;
    }

    @Override
    public Object doInBackground2() {
        runnable.run();
        return null;
    }
}
