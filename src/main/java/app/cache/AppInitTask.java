/*
 * Runs the one-time initialization for an AppPrefs owner. It loads the sdk prefs and reads or
 * creates a persisted random seed ("expbits"), then fills InitState.samples with eight hashes
 * derived from that seed. Only after that does it release InitState.readyLatch, so a thread
 * waiting on the latch sees timestamp and samples already set. It then loads the other two prefs
 * stores, sets the owner's state to 3 and drains two queues: initQueue runs on the main thread and
 * postInitQueue runs on this thread.
 */
package app.cache;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;

public final class AppInitTask implements Runnable {
    public final AppPrefs owner;

    public AppInitTask(AppPrefs appPrefs) {
        this.owner = appPrefs;
    }

    @Override
    public final void run() {
        AppPrefs.LazyPrefs.init(this.owner.sdkPrefs);
        FileStore sdkPrefs = this.owner.sdkPrefs.prefs;
        String str = AppContext.getContext().getPackageName();
        CountDownLatch countDownLatch = InitState.readyLatch;
        boolean hasExpBits;
        // The store's own lock guards its string and long maps while both are checked for the key.
        synchronized (sdkPrefs) {
            hasExpBits = sdkPrefs.strings.containsKey("expbits") || sdkPrefs.longs.containsKey("expbits");
        }
        if (!hasExpBits) {
            // On the first run the seed is the hash of the package name plus a random hex long. It
            // is written back so that later runs take the else branch and reuse it.
            long expBits = InitState.timestamp = hash(str + Long.toHexString(new SecureRandom().nextLong()));
            PrefsEditor edit = new PrefsEditor(sdkPrefs);
            edit.putLong("expbits", expBits);
            edit.apply();
        } else {
            InitState.timestamp = sdkPrefs.getLong("expbits", -1L);
        }
        InitState.samples = new long[8];
        String hexString = Long.toHexString(InitState.timestamp);
        // Each sample hashes the seed's hex text with its index appended, for example "1f3" + "0"
        // through "1f3" + "7". The samples therefore stay the same across runs once the seed is
        // stored.
        for (int i = 0; i < InitState.samples.length; i++) {
            InitState.samples[i] = hash(hexString + i);
        }
        InitState.readyLatch.countDown();
        long sample = InitState.samples[7];
        // parity of the sample read as an unsigned value
        if ((int) ((sample < 0L ? sample ^ 0x8000000000000000L : sample) % 2L) == 1) {
            // An odd value replaces the shared main-thread handler with the one returned by
            // createAsyncHandler.
            MainThread.mainHandler = PlatformCompat.getInstance().createAsyncHandler(Looper.getMainLooper());
        }
        AppPrefs.LazyPrefs.init(this.owner.intPrefs);
        AppPrefs.LazyPrefs.init(this.owner.extPrefs);
        this.owner.state = 3;
        MainThread.postToMain(new Runnable() {
            @Override
            public final void run() {
                for (Runnable runnable : AppPrefs.PendingQueue.takeAll(AppInitTask.this.owner.initQueue)) {
                    runnable.run();
                }
            }
        });
        for (Runnable runnable : AppPrefs.PendingQueue.takeAll(this.owner.postInitQueue)) {
            runnable.run();
        }
    }

    // first 8 bytes of the SHA-256 of the string
    static long hash(String str) {
        try {
            // ByteBuffer reads the digest bytes big-endian. A missing algorithm or charset is
            // rethrown as an unchecked RuntimeException.
            return ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"))).getLong();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
