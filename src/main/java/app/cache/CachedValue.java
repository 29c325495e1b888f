package app.cache;

/**
 * Cache with synchronous initial value and asynchronous stale refresh.
 *
 * Lifecycle:
 *  1. (subclass constructor)  — set up the preference key + maxAgeMillis ceiling
 *  2. {@link #readFromPrefs(FileStore)} — synchronous initial read
 *  3. {@link #fetchFresh(CacheWriter)} — async refresh when stale
 */
public abstract class CachedValue implements ValueSupplier {
   /**
    * These fields are guarded by this instance's monitor; getValue, CacheRefresher and CacheWriter
    * all synchronize on it.
    */
   public boolean loaded;
   public boolean refreshing;
   public Object value;

   /** Read initial value from the preferences (synchronous). */
   public abstract Object readFromPrefs(FileStore prefs);

   /** Write value to the preferences editor. */
   public abstract void writeToPrefs(PrefsEditor edit, Object value);

   /**
    * Fetch a fresh value asynchronously.
    * Subclass calls {@code callback.accept(newValue)} when ready.
    * The callback is responsible for writing to prefs + updating cache state.
    */
   public abstract void fetchFresh(CacheWriter callback);

   public final String timestampKey;
   public final long maxAgeMillis;

   public CachedValue(String pref, long maxAgeMillis) {
      // For example, "cached_user_agent" becomes "cached_user_agent_timestamp".
      timestampKey = pref + "_timestamp";
      this.maxAgeMillis = maxAgeMillis;
   }

   @Override
   public synchronized Object get() {
      if (!loaded) {
         loaded = true;
         value = readFromPrefs(AppPrefs.INSTANCE.getSdkPrefs());
      }

      return value;
   }
}
