/*
 * Looks up the user agent through PlatformCompat's chosen implementation and passes it to the
 * callback. With a CacheWriter, that stores it and ends the refresh.
 */
package app.cache;

public final class UserAgentFetcher implements Runnable {
    public final Callback<Object> callback;

    public UserAgentFetcher(CacheWriter callback) { this.callback = callback; }

    @Override
    public void run() {
        String ua = PlatformCompat.getInstance().getUserAgent(AppContext.getContext());
        callback.accept(ua);
    }
}
