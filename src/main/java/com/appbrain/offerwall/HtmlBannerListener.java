/*
 * Handles events from an HTML banner and makes config.notifyClosed fire at most once, whichever of
 * onReady and onShowOfferWall comes first.
 */
package com.appbrain.offerwall;

import android.content.Context;

import app.ads.AdSettings2;

import ads.ui.InterstitialOptions;

import proto.AdType;

import app.cache.Log2;
import app.cache.MainThread;

public final class HtmlBannerListener implements HtmlAdView.OfferWallListener {
  public final OfferConfig config;
  public final Context context;
  public boolean finished;

  public HtmlBannerListener(Context context, OfferConfig config) {
    this.config = config;
    this.context = context;
  }

  @Override
  public void onReady() {
    if (!finished) {
      finished = true;
      config.notifyClosed();
    }
  }

  @Override
  public void onShowOfferWall() {
    // The offer wall opened from the banner reuses the config's index and platform and is shown as
    // a BANNER-type layout on the context's activity.
    AdSettings2 settings = new AdSettings2();
    settings.index = config.index;
    settings.setPlatform(config.platform);
    OfferwallLayouts.Layout l =
        new OfferwallLayouts.Layout(new InterstitialOptions(settings), AdType.BANNER);
    OfferwallLayouts.show(MainThread.getActivity(context), l);
    if (!finished) {
      finished = true;
      config.notifyClosed();
    }
  }

  @Override
  public void onClose() {
    // Close requests from the banner are only logged; nothing is dismissed.
    Log2.logDebug("HTML banner tried to call close()");
  }
}
