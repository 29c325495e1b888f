package app.cache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Async resource loader that fetches via {@link FetchTask}.
 * Loads of the same key share one fetch; a 404 status or any failure
 * yields a resource without data.
 */
public final class ResourceLoader {
    /**
     * Maps a key to the callbacks waiting on its one in-flight fetch. Access must hold this map's
     * lock.
     */
    public final HashMap<String, List<Callback<Resource>>> pending = new HashMap<>();

    public static final class Resource {
        public final byte[] data;

        public Resource(byte[] data) { this.data = data; }
    }

    /**
     * Queue a resource load. If an entry under this key is already
     * queued, merely chain the callback.
     */
    public void load(String baseUrl, ResourceCallback callback) {
        boolean pendingEntry;

        synchronized (pending) {
            List<Callback<Resource>> callbacks = pending.get(baseUrl);

            // The assignment records whether a fetch was already running, so the decision can be
            // used after the lock is released.
            if (pendingEntry = (callbacks != null))
                callbacks.add(callback);
            else {
                callbacks = new ArrayList<>();
                callbacks.add(callback);
                pending.put(baseUrl, callbacks);
            }
        }

        // Only the caller that created the entry starts a fetch, and it does so outside the lock.
        if (!pendingEntry)
            new FetchTask(this, baseUrl).execute(new Void[]{null});
    }

    public static final class FetchTask extends AsyncTaskBase<Void, Resource> {
        public final ResourceLoader loader;
        public final String key;

        public FetchTask(ResourceLoader loader, String key) {
            this.loader = loader;
            this.key = key;
        }

        /**
         * This never throws: a 404 or any Throwable yields a Resource whose data is null.
         */
        @Override
        public Resource doInBackground2() {
            try {
                NetworkFetcher.getInstance();
                NetworkFetcher.Response response = NetworkFetcher.fetch(key, false, null);

                if (response.status == 404) {
                    new IOException("Http 404");
                    return new Resource(null);
                }

                return new Resource(response.body);
            } catch (Throwable t) {
                return new Resource(null);
            }
        }

        @Override
        public void onPostExecute(Resource result) {
            // The entry is removed under the pending lock before callbacks run, so a later
            // load of this key starts a new fetch.
            List<Callback<Resource>> callbacks;

            synchronized (loader.pending) {
                callbacks = loader.pending.remove(key);
            }

            if (callbacks != null) {
                for (Callback<Resource> callback : callbacks)
                    callback.accept(result);
            }
        }
    }
}
