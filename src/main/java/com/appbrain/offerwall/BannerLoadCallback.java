/*
 * Installs a banner result from the cache path on the controller, then rebuilds the slot, logs the
 * impression, reports the result and clears loading.
 */
package com.appbrain.offerwall;

import android.content.Context;

import app.cache.Callback;

public final class BannerLoadCallback implements Callback {
  public final BannerAdController controller;

  public BannerLoadCallback(BannerAdController controller) {
    this.controller = controller;
  }

  @Override
  public void accept(Object arg) {
    AdFormat banner = (AdFormat) arg;
    // A failed load falls back to an HttpDownloader, so the banner is never null afterwards and
    // notifyShown receives true.
    if (banner == null) {
      Context context = controller.host.getContext();
      banner = new HttpDownloader(context, controller.config);
    }
    controller.banner = banner;
    controller.updateBanner();
    controller.logImpression();
    controller.config.notifyShown(controller.banner != null);
    controller.loading = false;
  }
}
