/*
 * Caches the user-agent string under "cached_user_agent", with a timestamp under
 * "cached_user_agent_timestamp" and a one-day maximum age (86,400,000 ms). Reads fall back to the
 * constructor's default, and subclasses supply fetchFresh.
 */
package app.cache;

public abstract class UserAgentCache extends CachedValue {
    public final String defaultValue;
    public final String key;

    public UserAgentCache(String defaultValue) {
        super("cached_user_agent", 86_400_000L);
        this.defaultValue = defaultValue;
        this.key = "cached_user_agent";
    }

    @Override
    public Object readFromPrefs(FileStore prefs) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public void writeToPrefs(PrefsEditor editor, Object value) {
        String ua = (String) value;
        editor.putString(key, ua);
    }
}
