/*
 * The background step of a flush: writes the store to its own file through FileStore.writeFile,
 * and logs any exception instead of propagating it.
 */
package app.cache;

public final class PersistTask implements Runnable {

  public final FileStore store;

  @Override
  public void run() {
    FileStore fileStore = store;
    try {
      FileStore.writeFile(fileStore, fileStore.file);
    } catch (Exception e) {
      Log2.logVerbose("Couldn't write to " + fileStore.file, e);
    }
  }

  public PersistTask(FileStore store) {
    this.store = store;
  }
}
