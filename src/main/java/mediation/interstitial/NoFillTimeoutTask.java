/*
 * Ends a loader with NO_FILL after the wait for timed-out loads, unless the loader was destroyed
 * meanwhile or one of those loads arrived and became queue.current. In that case it sets tracking
 * state 4 and destroys the loader.
 */
package mediation.interstitial;

import app.ads.AdListener2;

public final class NoFillTimeoutTask implements Runnable {
  public final MediatedInterstitialLoader loader;

  public NoFillTimeoutTask(MediatedInterstitialLoader loader) {
    this.loader = loader;
  }

  @Override
  public void run() {
    MediatedInterstitialLoader loader = this.loader;
    if (loader.destroyed) {
      return;
    }
    boolean pending = loader.queue.current != null;
    if (!pending) {
      TrackingStore ts = TrackingStore.getInstance();
      String key = loader.key;
      synchronized (ts) {
        TrackingStore.Entry entry = ts.find(key);
        if (entry != null) {
          entry.state = 4;
          ts.save(entry);
        }
      }
      loader.destroy();
      loader.callback.onAdFailed(AdListener2.AdError2.NO_FILL);
    }
  }
}
