package app.cache;

import android.os.Looper;

import androidx.recyclerview.widget.v_2;

import com.applovin.exoplayer2.h.c0_2;

import hashing.ByteUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public final class AppInitTask implements Runnable {
    public final AppPrefs owner;

    public AppInitTask(AppPrefs appPrefs) {
        this.owner = appPrefs;
    }

    @Override
    public final void run() {
        // Prefs must be loaded before the store is read below.
        AppPrefs.LazyPrefs.ensureLoaded(this.owner.sdkPrefs);
        FileStore sdkPrefs = this.owner.sdkPrefs.store;
        String str = AppContext.getContext().getPackageName();
        CountDownLatch countDownLatch = InitState.latch;
        boolean hasExpBits;
        synchronized (sdkPrefs) {
            // expbits may be stored as either a string or a long.
            hasExpBits = sdkPrefs.strings.containsKey("expbits") || sdkPrefs.longs.containsKey("expbits");
        }
        if (!hasExpBits) {
            // Created once per install from the package name and a random value, then reused on
            // later runs.
            long expBits = InitState.timestamp = ByteUtil.hash(v_2.a(str).append(Long.toHexString(new SecureRandom().nextLong())).toString());
            PrefsEditor edit = new PrefsEditor(sdkPrefs);
            edit.putLong("expbits", expBits);
            edit.apply();
        } else {
            InitState.timestamp = sdkPrefs.getLong("expbits", -1L);
        }
        // One slot per c0_2 value; slots where c0_2.d is false stay 0.
        InitState.samples = new long[c0_2._values().length];
        String hexString = Long.toHexString(InitState.timestamp);
        for (int i = 0; i < InitState.samples.length; i++) {
            if (c0_2.d(c0_2._values()[i])) {
                InitState.samples[i] = ByteUtil.hash(v_2.a(hexString).append(Integer.toString(i)).toString());
            }
        }
        // Waiters are released once timestamp and samples are ready, before the handler swap and
        // remaining prefs load.
        InitState.latch.countDown();
        // c0_2 must have more than seven values, or this throws.
        long sample = InitState.samples[7];
        // parity of the sample read as an unsigned value
        if ((int) ((sample < 0L ? sample ^ 0x8000000000000000L : sample) % 2L) == 1) {
            MainThread.mainHandler = PlatformCompat.getInstance().createAsyncHandler(Looper.getMainLooper());
        }
        AppPrefs.LazyPrefs.ensureLoaded(this.owner.intPrefs);
        AppPrefs.LazyPrefs.ensureLoaded(this.owner.extPrefs);
        // Set before either queue is drained.
        this.owner.state = 3;
        // initQueue runs later on the main thread; postInitQueue runs right away on this thread.
        MainThread.postToMain(new Runnable() {
            @Override
            public final void run() {
                for (Runnable runnable : (ArrayList<Runnable>) AppPrefs.PendingQueue.drain(AppInitTask.this.owner.initQueue)) {
                    runnable.run();
                }
            }
        });
        for (Runnable runnable : (ArrayList<Runnable>) AppPrefs.PendingQueue.drain(this.owner.postInitQueue)) {
            runnable.run();
        }
    }
}
