/*
 * Links an interstitial to its loader and network info; clicked is set by g and passed on by f.
 */
package mediation.interstitial;

import proto.AdNetworkInfo;

public final class MediatedListener implements MediatedInterstitial.Listener {
  public final AdNetworkInfo ad;
  public boolean clicked;
  public final MediatedInterstitialLoader loader;

  public MediatedListener(MediatedInterstitialLoader loader, AdNetworkInfo ad) {
    this.loader = loader;
    this.ad = ad;
  }
}
