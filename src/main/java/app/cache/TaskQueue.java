/*
 * Runs posted Runnables one at a time in the background. post switches to the main thread, appends
 * to pending and, because serial is true, drains only once AppPrefs is ready. drainNext starts a
 * SerialTask only when none is current, and that task's onPostExecute clears current and drains
 * again.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 依次执行的后台任务队列
 */
public final class TaskQueue {
    /**
     * 是否等待偏好存储就绪后再执行
     */
    public final boolean serial;
    /**
     * 主线程Handler
     */
    public final Handler handler;
    /**
     * 待执行任务队列
     */
    public final LinkedList<Runnable> pending;
    /**
     * 延期任务列表
     */
    public final HashMap<Runnable, Runnable> delayed;
    /**
     * 正在执行任务
     */
    public SerialTask current;
    /**
     * 触发执行下一任务
     */
    public final QueueDrainer drainer;

    public TaskQueue() {
        this.pending = new LinkedList<>();
        handler = new Handler(Looper.getMainLooper());
        delayed = new HashMap<>();
        drainer = new QueueDrainer(this);
        // Fixed to true here, so every post and delayed enqueue waits for AppPrefs readiness.
        this.serial = true;
    }

    /**
     * 发送任务
     */
    public void post(final Runnable task) {
        MainThread.runOnMain(new Runnable() {
            @Override
            public void run() {
                pending.add(task);
                if (serial) {
                    AppPrefs.INSTANCE.runWhenReady(drainer);
                } else {
                    drainNext();
                }
            }
        });
    }

    /**
     * 执行下一任务
     */
    public void drainNext() {
        // 前一任务执行完成才能执行下一任务
        if (this.current != null) {
            return;
        }
        // poll returns null on an empty queue, which ends the chain until the next post.
        Runnable poll = pending.poll();
        if (poll == null) {
            return;
        }
        current = new SerialTask(this, poll);
        current.execute(new Void[0]);
    }
}
