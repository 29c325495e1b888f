/*
 * Fires after an interstitial's load timeout. If it is still LOADING, it moves to LOADING_TIMEOUT,
 * a TIMEOUT failure is recorded and requestNext tries the next network. The timed-out interstitial
 * stays queued and may still load later.
 */
package mediation.interstitial;

import android.util.Log;

import com.applovin.exoplayer2.e.f.h_2;

public final class LoadTimeoutTask implements Runnable {
  public final MediatedInterstitial interstitial;

  public LoadTimeoutTask(MediatedInterstitial interstitial) {
    this.interstitial = interstitial;
  }

  @Override
  public void run() {
    if (interstitial.state != MediatedInterstitial.State.LOADING) {
      return;
    }
    interstitial.state = MediatedInterstitial.State.LOADING_TIMEOUT;
    Log.println(Log.DEBUG, "AppBrain", "Timeout loading mediated interstitial from "
        + h_2.h(interstitial.ad.type()));
    MediatedListener listener = (MediatedListener) interstitial.listener;
    MediatedInterstitialLoader loader = listener.loader;
    TrackingStore.getInstance().recordFailure(loader.key, listener.ad.key, FailureReason.TIMEOUT);
    MediatedInterstitialLoader.requestNext(loader);
  }
}
