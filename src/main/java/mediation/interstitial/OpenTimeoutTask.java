/*
 * Only records: the TIMEOUT code goes on the tracking entry for this network, while the
 * interstitial is left OPENING and not destroyed, so a later open, close or failure event is still
 * handled normally.
 */
package mediation.interstitial;

import android.util.Log;

import com.applovin.exoplayer2.e.f.h_2;

import runtime.AdKey;

/**
 * Records a timeout if the mediated interstitial is still opening when this runs.
 */
public final class OpenTimeoutTask implements Runnable {
  public final MediatedInterstitial interstitial;

  public OpenTimeoutTask(MediatedInterstitial interstitial) {
    this.interstitial = interstitial;
  }

  @Override
  public void run() {
    if (interstitial.state == MediatedInterstitial.State.OPENING) {
      Log.println(Log.DEBUG, "AppBrain", "Timeout showing mediated interstitial from "
          + h_2.h(interstitial.ad.type()));
      MediatedListener listener = (MediatedListener) interstitial.listener;
      TrackingStore ts = TrackingStore.getInstance();
      String key = listener.loader.key;
      AdKey ad = listener.ad.key;
      // The tracking store stays locked across find, record and save, as it does elsewhere in this
      // package.
      synchronized (ts) {
        TrackingStore.Entry entry = ts.find(key);
        if (entry != null) {
          int reasonCode = FailureReason.TIMEOUT.code;
          entry.record(ad, reasonCode);
          ts.save(entry);
        }
      }
    }
  }
}
