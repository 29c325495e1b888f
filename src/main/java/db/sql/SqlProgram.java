/*
 * Holds bound SQL arguments by index and pools instances by capacity. obtain() removes and reuses
 * the smallest pooled program whose capacity is at least the one requested, or creates a new one.
 * release() puts a program back and trims the pool. bindTo replays the stored values onto a
 * statement for indices 1 to bindCount.
 */
package db.sql;

import framework.ProgramBinder;
import sqlite.SqlQuery;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class SqlProgram  implements SqlQuery, Closeable{
  /*
   * Pool of reusable programs keyed by capacity. obtain() takes the entry with the smallest
   * capacity that is at least the requested one.
   */
  public static final TreeMap<Integer, SqlProgram> POOL = new TreeMap<>();

  /**
   * The largest usable bind index; the arrays have one extra slot because binding starts at index
   * 1, and slot 0 is never read.
   */
  public final int capacity;

  public final int[] types;
  public final long[] longs;
  public final double[] doubles;
  public final String[] strings;
  public final byte[][] blobs;
  public volatile String sql;
  /**
   * Set to the requested count in obtain, so it can be smaller than capacity when a larger program
   * is reused.
   */
  public int bindCount;

  public static SqlProgram obtain(int capacity, String sql) {
    synchronized (POOL) {
      // For example, if the pool holds capacities 3 and 8, a request for 5 takes the program of
      // capacity 8 and gives it bindCount 5.
      final Map.Entry<Integer, SqlProgram> entry = POOL.ceilingEntry(capacity);
      if (entry != null) {
        // Removed before being handed out so that two callers never get the same object.
        POOL.remove(entry.getKey());
        SqlProgram sqlProgram = entry.getValue();
        sqlProgram.sql = sql;
        sqlProgram.bindCount = capacity;
        return sqlProgram;
      }
    }

    // Nothing large enough is pooled, so a program sized exactly to the request is made.
    SqlProgram sqlProgram = new SqlProgram(capacity);
    sqlProgram.sql = sql;
    sqlProgram.bindCount = capacity;
    return sqlProgram;
  }

  public SqlProgram(int capacity) {
    this.capacity = capacity;
    int indexedCapacity = capacity + 1;
    this.types = new int[indexedCapacity];
    this.longs = new long[indexedCapacity];
    this.doubles = new double[indexedCapacity];
    this.strings = new String[indexedCapacity];
    this.blobs = new byte[indexedCapacity][];
  }

  /**
   * Puts this program back in the pool, so it may be returned later by obtain(). After calling
   * this method, the caller shouldn't use this object.
   */
  public final void release() {
    synchronized (POOL) {
      // Keys are capacities, so a program whose capacity is already pooled replaces that entry;
      // the pool holds at most one program per capacity.
      POOL.put(capacity, this);

      // Clean up until the pool is sufficiently small
      if (POOL.size() > 15) {
        int toCleanUp = POOL.size() - 10;
        Iterator<Integer> iterator = POOL.descendingKeySet().iterator();
        for (; toCleanUp > 0; toCleanUp--) {
          iterator.next();
          iterator.remove();
        }
      }
    }
  }

  @Override
  public final String getSql() {
    return sql;
  }

  @Override
  public final void bindTo(ProgramBinder statement) {
    for (int i = 1; i <= bindCount; i++) {
      // Codes 1 to 5 pick the bind call. An index that a new program never bound has type 0 and
      // binds nothing.
      switch(types[i]) {
        case 1:
          statement.bindNull(i);
          break;
        case 2:
          statement.bindLong(i, longs[i]);
          break;
        case 3:
          statement.bindDouble(i, doubles[i]);
          break;
        case 4:
          statement.bindString(i, strings[i]);
          break;
        case 5:
          statement.bindBlob(i, blobs[i]);
          break;
      }
    }
  }

  public final void bindNull(int index) {
    this.types[index] = 1;
  }

  public final void bindLong(int index, long value) {
    this.types[index] = 2;
    this.longs[index] = value;
  }

  public final void bindString(int index, String value) {
    this.types[index] = 4;
    this.strings[index] = value;
  }

  @Override
  public final void close() {
  }

}
