/*
 * Static shared state: a sample array, a timestamp, and a latch with a count of one.
 */
package app.cache;

import java.util.concurrent.CountDownLatch;

public final class InitState {
    public static long[] samples;

    public static long timestamp;

    public static final CountDownLatch readyLatch = new CountDownLatch(1);
}
