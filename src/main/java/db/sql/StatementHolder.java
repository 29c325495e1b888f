package db.sql;

import framework.CompiledStatement;
import framework.DatabaseImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches one compiled statement and hands it out again once it has been released.
 */
public abstract class StatementHolder {
  public final BaseDatabase db;
  public final AtomicBoolean inUse = new AtomicBoolean(false);
  public volatile CompiledStatement cached;

  public StatementHolder(BaseDatabase db) {
    this.db = db;
  }

  /**
   * @return a sql statement that needs 
   * to be compiled
   */
  public abstract String createSql();

  /** Acquires the underlying statement for use. Must be released by calling release(). */
  public final CompiledStatement acquire() {
    this.db.assertNotMainThread();
    // Only one caller at a time holds the cached statement, which is compiled on its first
    // acquire. Callers that lose the compareAndSet get a newly compiled statement that is never
    // cached.
    if (inUse.compareAndSet(false, true)) {
      if (this.cached == null) {
    	String sql = this.createSql();
    	this.db.assertNotMainThread();
    	this.db.assertNotSuspendingTransaction();
    	DatabaseImpl dbImpl = (DatabaseImpl) db.openHelper.openWritable();
        this.cached = new CompiledStatement(dbImpl.database.compileStatement(sql));
      }
      return this.cached;
    } else {
      // In the rare case that the cached statement was already in use, create a new one.
      String sql = this.createSql();
      this.db.assertNotMainThread();
      this.db.assertNotSuspendingTransaction();
      DatabaseImpl dbImpl = (DatabaseImpl) db.openHelper.openWritable();
      return new CompiledStatement(dbImpl.database.compileStatement(sql));
    }
  }

  /** Allows a statement to be used by other clients. */
  public final void release(CompiledStatement statement) {
    // Only the cached instance clears inUse, so releasing a one-off statement never frees the
    // cached one.
    if (statement == cached) {
      inUse.set(false);
    } // else the statement was a one-off instance.
  }

 
}
