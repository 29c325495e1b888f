/*
 * A loader's interstitials in request order, the chosen loaded one, and a shown flag.
 */
package mediation.interstitial;

import java.util.ArrayList;

public final class InterstitialQueue {
  public final ArrayList<MediatedInterstitial> items = new ArrayList<>();
  public MediatedInterstitial current;
  public boolean shown;

  public InterstitialQueue() {
  }
}
