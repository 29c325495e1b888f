/*
 * Under the cache's lock, first loads the stored value if nothing has loaded it yet. Then, if no
 * refresh is in flight and the stored timestamp is in the future or older than maxAgeMillis, it
 * sets refreshing and calls fetchFresh with a CacheWriter. A missing timestamp reads as 0, which
 * is always stale.
 */
package app.cache;

public final class CacheRefresher implements Runnable {
    public final CachedValue cache;

    public CacheRefresher(CachedValue cache) { this.cache = cache; }

    @Override
    public void run() {
        synchronized (cache) {
            if (!cache.loaded) {
                cache.loaded = true;
                cache.value = cache.readFromPrefs(AppPrefs.INSTANCE.getSdkPrefs());
            }

            if (!cache.refreshing) {
                long lastUpdate = AppPrefs.INSTANCE.getSdkPrefs().getLong(cache.timestampKey, 0);
                long now = System.currentTimeMillis();
                boolean stale = lastUpdate > now || lastUpdate < now - cache.maxAgeMillis;
                if (stale) {
                    cache.refreshing = true;
                    cache.fetchFresh(new CacheWriter(cache));
                }
            }
        }
    }
}
