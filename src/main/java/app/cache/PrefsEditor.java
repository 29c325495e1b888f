/*
 * Each put writes straight into the store's string or long map while holding the store's lock.
 * apply and commit only count the edit and schedule the flush.
 */
package app.cache;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * A SharedPreferences.Editor backed by a FileStore.
 * Edits go into the store's maps immediately; applying schedules a flush
 * after a 100ms delay.
 */
public final class PrefsEditor implements SharedPreferences.Editor {
   public final FileStore store;

   public PrefsEditor(FileStore store) {
      this.store = store;
   }

   @Override
   public SharedPreferences.Editor putString(String key, String value) {
      synchronized (store) {
         store.strings.put(key, value);
      }
      return this;
   }

   @Override
   public SharedPreferences.Editor putInt(String key, int value) {
      synchronized (store) {
         // Ints, longs, floats and booleans all share the long map, so a key keeps only the last
         // value put under it.
         store.longs.put(key, (long) value);
      }
      return this;
   }

   @Override
   public SharedPreferences.Editor putLong(String key, long value) {
      synchronized (store) {
         store.longs.put(key, value);
      }
      return this;
   }

   @Override
   public SharedPreferences.Editor putFloat(String key, float value) {
      synchronized (store) {
         // The float is stored as its raw IEEE bit pattern widened to a long; readers must turn
         // the low 32 bits back with Float.intBitsToFloat.
         store.longs.put(key, (long) Float.floatToIntBits(value));
      }
      return this;
   }

   @Override
   public SharedPreferences.Editor putBoolean(String key, boolean value) {
      synchronized (store) {
         store.longs.put(key, value ? 1L : 0L);
      }
      return this;
   }

   @Override
   public SharedPreferences.Editor remove(String key) {
      synchronized (store) {
         // The key is removed from both maps, since the caller does not say which type it holds.
         store.strings.remove(key);
         store.longs.remove(key);
      }
      return this;
   }

   @Override
   public SharedPreferences.Editor clear() {
      synchronized (store) {
         store.strings.clear();
         store.longs.clear();
      }
      return this;
   }

   @Override
   public boolean commit() {
      // Nothing is written before this returns, yet it always reports success.
      apply();
      return true;
   }

   @Override
   public void apply() {
      // The count rises on every apply, including those that join a flush that is already pending.
      store.writeCount.incrementAndGet();
      // Schedule a flush unless one is already pending, so successive edits share it.
      if (store.flushScheduled.compareAndSet(false, true)) {
         MainThread.postToMainDelayed(new FlushTask(store), 100);
      }
   }

   @Override
   public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
      throw new UnsupportedOperationException();
   }
}
