package ads.ui;

import android.os.SystemClock;

import app.cache.AppPrefs;
import app.cache.AsyncTaskBase;

/**
 * Resolves the stored hosts again if they changed or were not resolved in a while.
 */
public final class PrefetchTask implements Runnable {
  private final DnsPrefetcher prefetcher;

  public PrefetchTask(DnsPrefetcher prefetcher) {
    this.prefetcher = prefetcher;
  }

  @Override
  public void run() {
    String host = AppPrefs.INSTANCE.getIntPrefs().getString("pdn", null);
    String prevIpStr = prefetcher.lastHost;
    // Resolves when "pdn" changed or the last resolve is over 8 min (480000 ms) old. It uses
    // elapsedRealtime, so wall-clock changes don't matter. A missing value does nothing.
    if (host != null &&
        (!host.equals(prevIpStr) || SystemClock.elapsedRealtime() > prefetcher.lastTime + 8 * 60
            * 1000)) {
      prefetcher.lastHost = host;
      prefetcher.lastTime = SystemClock.elapsedRealtime();
      AsyncTaskBase.executeOnPool(new HostResolveTask(host));
    }
  }
}
