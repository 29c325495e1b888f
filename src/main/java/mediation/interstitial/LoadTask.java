/*
 * Creates the shared MediationConfigCache if needed and requests the config for ad type 1 and the
 * placement, continuing in ConfigCallback.
 */
package mediation.interstitial;

/**
 * Loads the mediation config for the loader's placement.
 */
public final class LoadTask implements Runnable {
  public final MediatedInterstitialLoader manager;

  public LoadTask(MediatedInterstitialLoader manager) {
    this.manager = manager;
  }

  @Override
  public void run() {
    if (MediationConfigCache.instance == null) {
      MediationConfigCache.instance = new MediationConfigCache();
    }
    MediationConfigCache cache = MediationConfigCache.instance;
    cache.loadConfig(manager.placement, 1, new ConfigCallback(manager));
  }
}
