/*
 * Acts on the eligibility result from BannerAdController.reset or SampleCheckTask by choosing how
 * the banner is obtained, then rebuilds the slot, logs the impression, reports the result and
 * clears loading.
 */
package com.appbrain.offerwall;

import android.content.Context;
import android.view.ContextThemeWrapper;

import ads.ui.SettingsStore;
import core.WebBannerCallback;

import proto.AdType;

import app.cache.Callback;

public final class EligibilityCallback implements Callback {
  public final BannerAdController controller;

  public EligibilityCallback(BannerAdController controller) {
    this.controller = controller;
  }

  @Override
  public void accept(final Object arg) {
    // Callback depending on eligibility result.
    if ((Boolean) arg) {
      // Only when the host is not attached, a random draw against the setting nbp (default 0.05,
      // about one call in twenty) sends the load through AdResponseCache.
      boolean useCache = !controller.host.isAttached()
          && SettingsStore.getDouble("nbp", 0.05) > Math.random();
      Context context = controller.host.getContext();
      if (useCache) {
        Integer index = controller.config.index == null ? null : controller.config.index.value;
        // The cache singleton is created on first use and shared by every controller.
        if (AdResponseCache.instance == null) {
          AdResponseCache.instance = new AdResponseCache();
        }
        AdResponseCache.instance.fetch(AdType.BANNER, index, controller.config.platform,
            new WebBannerCallback(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light),
                controller.config, controller.callback));
        // Returning here leaves loading set; the remaining steps run in the controller's
        // BannerLoadCallback once the fetch delivers its result.
        return;
      } else {
        controller.banner = new HttpDownloader(
            new ContextThemeWrapper(context,
                android.R.style.Theme_DeviceDefault_Light),
            controller.config);
      }
    } else {
      // An ineligible result empties the layout and reports false.
      controller.banner = null;
    }
    controller.updateBanner();
    controller.logImpression();
    controller.config.notifyShown(controller.banner != null);
    controller.loading = false;
  }
}
