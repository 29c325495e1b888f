/*
 * Open helper whose openWritable prepares the database the first time it is called, under the
 * instance lock. copyFromFile always throws IllegalStateException.
 */
package db.sql;

import sqlite.Database;
import sqlite.OpenHelper;

import java.io.File;
import java.io.IOException;

public final class DatabaseWrapper implements OpenHelper {
	
  public boolean opened;
  public HelperDelegate helper;

  @Override
  public final String getDatabaseName() {
    throw null;
  }

  @Override
  public final void setWriteAheadLoggingEnabled(boolean enabled) {
    throw null;
  }

  public final void prepareDatabase() {
    getDatabaseName();
    throw null;
  }

  @Override
  public final synchronized Database openWritable() {
    if (!opened) {
      prepareDatabase();
      // opened is set only after prepareDatabase returns, so if preparation throws it runs again
      // on the next call.
      opened = true;
    }
    throw null;
  }

  public final void copyFromFile(File databaseFile) throws IOException {
    throw new IllegalStateException("copyFromAssetPath and copyFromFile == null!");
  }

  @Override
  public final synchronized void close() {
    throw null;
  }
}
