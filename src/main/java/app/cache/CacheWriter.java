/*
 * Under the cache's lock, stores a fetched value in the cache and the preferences with the current
 * time as its timestamp. It then clears refreshing, so a later stale check can start another
 * fetch.
 */
package app.cache;

public final class CacheWriter implements Callback<Object> {
    public final CachedValue cache;

    public CacheWriter(CachedValue cache) { this.cache = cache; }

    @Override
    public void accept(Object value) {
        synchronized (cache) {
            PrefsEditor editor = new PrefsEditor(AppPrefs.INSTANCE.getSdkPrefs());
            cache.value = value;
            cache.writeToPrefs(editor, value);
            editor.putLong(cache.timestampKey, System.currentTimeMillis());
            AppPrefs.applyEdit(editor);
            cache.refreshing = false;
        }
    }
}
