/*
 * Continues a loader once its mediation config arrives. Nothing happens if the loader was already
 * destroyed, and a missing or empty network list ends the loader; otherwise the config etag is
 * tracked, the networks go to adSource and requestNext starts the first request.
 */
package mediation.interstitial;

import proto.ConfigResponse;

import app.cache.Callback;

public final class ConfigCallback implements Callback {
  public final MediatedInterstitialLoader loader;

  public ConfigCallback(MediatedInterstitialLoader loader) {
    this.loader = loader;
  }

  @Override
  public void accept(Object o) {
    ConfigResponse response = (ConfigResponse) o;
    MediatedInterstitialLoader loader = this.loader;
    if (!loader.destroyed) {
      if (response == null || response.adNetworks.size() == 0) {
        loader.destroy();
        loader.callback.onAdLoaded();
        return;
      }
      TrackingStore.getInstance().recordConfig(loader.key, response.etag);
      loader.adSource.addResponse(response);
      MediatedInterstitialLoader.requestNext(loader);
    }
  }
}
