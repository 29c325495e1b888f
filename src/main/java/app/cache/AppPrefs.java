/*
 * Gates work on three lazily loaded key-value stores behind a readiness state. Each LazyPrefs
 * names one store; LazyPrefs.init loads or imports it, publishes it and opens its latch.
 * LazyPrefs.get blocks for up to one minute while state is 2. runWhenReady and
 * runInBackgroundWhenReady check state against 1, then park the Runnable in a PendingQueue, or run
 * it at once when state is 3. PendingQueue reads state and changes its list under the queue's own
 * lock.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 偏好存储入口, 管理各个键值对文件存储
 */
public final class AppPrefs {

    /**
     * Each name is used both as the base of the store file (name.dat under files/ab) and as the
     * SharedPreferences name imported from on first load.
     */
    private static final String PREF_NAME_SDK = "ab_sdk_pref";
    private static final String PREF_NAME_INT = "ab_pref_int";
    private static final String PREF_NAME_EXT = "ab_pref_ext";
    // 1-未调用init
    // 2-初始化中, 读取存储时等待
    // 3-已就绪, 任务直接执行
    public volatile int state;
    public final LazyPrefs sdkPrefs = new LazyPrefs(PREF_NAME_SDK);
    public final LazyPrefs intPrefs = new LazyPrefs(PREF_NAME_INT);
    public final LazyPrefs extPrefs = new LazyPrefs(PREF_NAME_EXT);
    public static final AppPrefs INSTANCE = new AppPrefs();
    public final PendingQueue initQueue = new PendingQueue();
    public final PendingQueue postInitQueue = new PendingQueue();

    public AppPrefs() {
        new AtomicReference<>();
        // Starts at 1, the value both run methods check against.
        state = 1;
    }

    /**
     * 就绪后在主线程执行, 未就绪时加入等待队列
     */
    public void runWhenReady(Runnable runnable) {
        Log2.checkState("AppBrainPrefs init not called", state != 1);
        // tryAdd returns false only when state is 3, so a ready instance runs the task on the main
        // thread instead of queueing it. The state read and the add happen under one lock on the
        // queue.
        if (!PendingQueue.tryAdd(initQueue, runnable)) {
            MainThread.runOnMain(runnable);
        }
    }

    /**
     * 就绪后在后台执行, 未就绪时加入等待队列
     */
    public void runInBackgroundWhenReady(Runnable runnable) {
        Log2.checkState("AppBrainPrefs init not called", state != 1);
        if (!PendingQueue.tryAdd(postInitQueue, runnable)) {
            // 主线程交给线程池, 子线程直接执行
            if (MainThread.isMainThread()) {
                AsyncTaskBase.executeOnPool(runnable);
                return;
            }
            // On a worker thread the task runs synchronously, so the caller waits until it
            // finishes.
            runnable.run();
        }
    }

    /**
     * 提交编辑
     */
    public static void applyEdit(SharedPreferences.Editor editor) {
        // 主线程异步, 非主线程立即执行
        if (MainThread.isMainThread()) {
            // apply keeps the disk write off the main thread. commit blocks the worker until the
            // write is done, and its boolean result is discarded here.
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * May return null; see LazyPrefs.get for when.
     */
    public FileStore getSdkPrefs() {
        return LazyPrefs.get(sdkPrefs);
    }

    public FileStore getIntPrefs() {
        return LazyPrefs.get(intPrefs);
    }

    /**
     * 就绪前的待执行任务队列
     */
    public final class PendingQueue {
        /**
         * Guarded by the queue's monitor, which both static helpers lock.
         */
        public final ArrayList<Runnable> items = new ArrayList<>();

        /**
         * 取出并清空所有待执行任务
         */
        public static ArrayList<Runnable> takeAll(PendingQueue queue) {
            synchronized (queue) {
                // Copying and clearing happen under one lock, so each parked task is handed out at
                // most once, even if tryAdd runs at the same time.
                ArrayList<Runnable> result = new ArrayList<>(queue.items);
                queue.items.clear();
                return result;
            }
        }

        /**
         * 线程安全添加任务, 已就绪时不添加
         */
        public static boolean tryAdd(PendingQueue queue, Runnable runnable) {
            synchronized (queue) {
                // In any state other than 3, including 2 while loading, the task is parked.
                if (queue.outer().state == 3) {
                    return false;
                }
                queue.items.add(runnable);
                return true;
            }
        }

        private AppPrefs outer() {
            return AppPrefs.this;
        }
    }

    /**
     * One named store. prefs is written before the latch opens, so a thread released by await
     * reads the published store. Stores with the same name share one FileStore through
     * FileStore.storeCache.
     */
    public final class LazyPrefs {
        /**
         * String/Long 结构的键值对搜索存储
         */
        public volatile FileStore prefs;
        /**
         * 控制延迟初始化线程同步
         */
        public final CountDownLatch ready;
        /**
         * 存储名称
         */
        public final String name;

        public LazyPrefs(String name) {
            // A count of 1: init's single countDown releases every waiter in get.
            this.ready = new CountDownLatch(1);
            this.name = name;
        }

        /**
         * 加载或创建对应的文件存储
         */
        public static void init(LazyPrefs lazy) {
            String name = lazy.name;
            Context context = AppContext.getContext();
            HashMap<String, FileStore> storeCache = FileStore.storeCache;
            FileStore store;
            // 同步缓存, 获取或创建存储
            synchronized (storeCache) {
                store = storeCache.get(name);
                // 未缓存
                if (store == null) {
                    // The mkdirs result is ignored, so a directory that already exists is fine.
                    File dir = new File(context.getFilesDir(), "ab");
                    dir.mkdirs();
                    File file = new File(dir, name + ".dat");
                    store = new FileStore(file);
                    // 读取已有数据
                    if (file.exists()) {
                        // An existing .dat file takes priority. shared_prefs data is imported only
                        // when no .dat exists; once importFrom's flush writes the .dat file, later
                        // loads read that file instead.
                        store.load();
                    } else { // 全局系统目录下查找键值对数据
                        // The XML existence check avoids calling getSharedPreferences for a name
                        // that has no stored data.
                        File prefFile = new File(new File(context.getFilesDir().getParent(),
                                "shared_prefs"), name + ".xml");
                        // 导入数据
                        if (prefFile.exists()) {
                            SharedPreferences preferences = context.getSharedPreferences(name,
                                    Context.MODE_PRIVATE);
                            store.importFrom(preferences);
                        }
                    }
                    // 放入缓存
                    storeCache.put(name, store);
                }
            }
            // Set outside the cache lock but before countDown, so the volatile write is visible to
            // every thread the latch releases.
            lazy.prefs = store;
            lazy.ready.countDown();
        }

        public static FileStore get(LazyPrefs lazy) {
            FileStore store = lazy.prefs;
            // Fast path: once prefs is published, there is no state check and no wait.
            if (store == null) {
                final int state = lazy.outer().state;
                // 初始化中
                if (state == 2) {
                    try {
                        // 等待
                        if (!lazy.ready.await(1, TimeUnit.MINUTES)) {
                            throw new InterruptedException();
                        }
                    } catch (InterruptedException e) {
                        throw new RuntimeException("Timeout waiting for SharedPreferences to initialize.");
                    }
                    store = lazy.prefs;
                }
            }
            return store;
        }

        private AppPrefs outer() {
            return AppPrefs.this;
        }
    }
}
