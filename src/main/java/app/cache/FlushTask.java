/*
 * Posted by FileStore.importFrom. Clears flushScheduled so later changes can schedule again, then
 * sends persistTask to the thread pool.
 */
package app.cache;

public final class FlushTask implements Runnable {

  public final FileStore store;

  @Override
  public void run() {
    FileStore store = this.store;
    store.flushScheduled.set(false);
    AsyncTaskBase.executeOnPool(store.persistTask);
  }

  public FlushTask(FileStore store) {
    this.store = store;
  }
}
