/*
 * Reads the device rating in the background and, once that finishes, passes the eligibility
 * decision to the callback.
 */
package com.appbrain.offerwall;

import ads.ui.SettingsStore;

import app.cache.AsyncTaskBase;
import app.cache.Callback;
import app.cache.PlatformCompat;

/** Check whether we're in the sample and notify the callback about the outcome. */
public final class SampleCheckTask extends AsyncTaskBase {
  public final BannerAdController controller;
  public final Callback callback;

  public SampleCheckTask(BannerAdController controller, EligibilityCallback callback) {
    this.controller = controller;
    this.callback = callback;
  }

  @Override
  public Object doInBackground2() {
    PlatformCompat instance = PlatformCompat.getInstance();
    return instance.getDeviceRating();
  }

  @Override
  public void onPostExecute(Object result) {
    // Ratings below 5000 fail outright. Other ratings pass with the sample probability: bmedsample
    // when showClose is set, bsample otherwise, each defaulting to 1.0. The value is clamped to
    // [0, 1], so 0.25 lets about a quarter of devices pass and 1.5 lets every device pass.
    boolean shouldShow = (Integer) result >= 5000;
    if (shouldShow) {
      shouldShow = Math.random() < Math.max(0.0,
          Math.min(1.0, controller.config.showClose ? SettingsStore.getDouble("bmedsample", 1.0) : SettingsStore.getDouble("bsample", 1.0)));
    }
    callback.accept(shouldShow);
  }
}
