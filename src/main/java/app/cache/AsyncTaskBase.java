/*
 * Runs a task once, in the background, and delivers its result on the main thread. execute checks
 * and advances status, stores the arguments in worker.params and hands the FutureTask to the
 * shared executor. The worker marks taskInvoked, runs doInBackground2 at background priority and
 * posts a DeferredCall with the result. The FutureTask's done hook posts a result only when the
 * worker never ran, for example when the task is cancelled before it starts, so the two paths do
 * not both post.
 */
package app.cache;

import android.os.Process;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground2 on a shared pool and posts the result to the main thread through
 * DeferredCall.
 */
public abstract class AsyncTaskBase {
    public static final ExecutorService defaultExecutor;
    /**
     * Read once per execute call. It starts out as defaultExecutor.
     */
    public static volatile ExecutorService executor;
    public final FutureTask future;
    /**
     * 1 means not yet run and 2 means submitted. execute rejects 2 with "already running" and 3
     * with "already executed".
     */
    public volatile int status = 1;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicBoolean taskInvoked = new AtomicBoolean();
    public final WorkerCallable worker = new WorkerCallable() {
        @Override
        public final Object call() {
            AsyncTaskBase.this.taskInvoked.set(true);
            // 10 is Android's background thread priority, so the work yields to the UI thread.
            Process.setThreadPriority(10);
            Object doInBackground = AsyncTaskBase.this.doInBackground2();
            MainThread.postToMain(new DeferredCall(AsyncTaskBase.this, doInBackground));
            return doInBackground;
        }
    };

    static {
        // Threads are named "_AsyncTask #1", "#2" and so on. The pool size is twice the CPU count
        // clamped to 4..16: 1 CPU gives 4 threads, 4 CPUs give 8 and 12 CPUs give 16.
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public final Thread newThread(Runnable runnable) {
                return new Thread(runnable, "_AsyncTask #" + this.count.getAndIncrement());
            }
        };
        // twice the CPU count, kept between 4 and 16 threads
        defaultExecutor = Executors.newFixedThreadPool(Math.min(16, Math.max(4, PlatformCompat.getInstance().getCpuCount() * 2)), threadFactory);
        new LinkedList();
        executor = defaultExecutor;
    }

    public static void executeOnPool(Runnable runnable) {
        executor.execute(runnable);
    }

    public abstract Object doInBackground2();

    public abstract void onPostExecute(Object obj);

    public AsyncTaskBase() {
        FutureTask futureTask = new FutureTask(this.worker) {
            @Override
            protected final void done() {
                try {
                    // get returns at once because the future is already done. Cancellation
                    // surfaces as CancellationException, and a failure inside doInBackground2
                    // surfaces as ExecutionException, which is rethrown with the original cause.
                    Object obj = get();
                    if (!AsyncTaskBase.this.taskInvoked.get()) {
                        MainThread.postToMain(new DeferredCall(AsyncTaskBase.this, obj));
                    }
                } catch (InterruptedException unused) {
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException unused2) {
                    if (!AsyncTaskBase.this.taskInvoked.get()) {
                        MainThread.postToMain(new DeferredCall(AsyncTaskBase.this, null));
                    }
                }
            }
        };
        this.future = futureTask;
    }

    public final void execute(Object... objArr) {
        ExecutorService executorService = executor;
        // Status 1 passes. Any value other than 2 or 3 falls to the default branch and also lets
        // the task run.
        if (this.status != 1) {
            switch (this.status - 1) {
                case 1:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case 2:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }
        // Status is set before submission, so a second call made while the task is still queued is
        // rejected.
        this.status = 2;
        this.worker.params = objArr;
        executorService.execute(this.future);
    }

    /**
     * Holds the arguments passed to execute. The worker in this class never reads them.
     */
    public abstract static class WorkerCallable implements Callable {
        public Object[] params;
    }
}
