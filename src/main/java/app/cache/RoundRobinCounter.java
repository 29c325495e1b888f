/*
 * Keeps a cycling index for a UrlConfig that advance steps through.
 */
package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RoundRobinCounter {
    public final UrlConfig config;
    public int index = -1;

    static {
        new LinkedHashMap() {
            @Override
            public final boolean removeEldestEntry(Map.Entry entry) {
                return size() > 100;
            }
        };
    }

    public RoundRobinCounter(UrlConfig urlConfig) {
        this.config = urlConfig;
    }

    public final synchronized void advance(int i) {
        // Starting from -1, advance(3) gives 0, 1, 2, 0. i must be positive, since 0 throws
        // ArithmeticException.
        this.index = (this.index + 1) % i;
    }
}
