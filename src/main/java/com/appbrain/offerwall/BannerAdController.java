/*
 * Sizes, loads and reports a banner inside the host's layout. setSize resolves the configured
 * sizes against the measure specs and measures the layout; updateSize then rebuilds the slot
 * whenever the measured size changed. The load in reset happens only once: eligibility is decided
 * directly or through SampleCheckTask, and EligibilityCallback or BannerLoadCallback then store
 * the banner, rebuild the slot, log the impression and clear loading. The flags requested, loading
 * and logged make later show and reset calls only report the existing result.
 */
package com.appbrain.offerwall;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.m0_2;

import app.ads.AdController;
import app.ads.AdController.AdEventHandler;
import app.ads.AdController.AdHost;

import core.SdkState;

import util.InternalConfig;
import app.cache.Log2;
import app.cache.MainThread;

/** Controller for the banner. Takes care of banner resizing and reloading */
public final class BannerAdController implements ScreenCallbacks {
  public final OfferConfig config;
  public final ScreenCallbacks.Tag host;

  /**
   * Slot that banner built for the current width and height; null whenever there is no banner or
   * the banner produced no slot.
   */
  public AdFormat.AdSlot bannerHolder;
  public AdFormat banner;// The currently loaded banner, if any.

  public boolean requested; // Whether an ad was requested
  public boolean logged;   // Whether the impression has been logged
  public boolean loading;  // Whether we are currently in the process of loading.

  /**
   * Last measured size of the layout. Because both start at 0, the first nonzero measurement
   * triggers a rebuild.
   */
  public int width;
  public int height;
  /**
   * Posted when the host is not attached, so the slot is rebuilt and the impression checked later,
   * from the view's message queue.
   */
  public final Runnable layoutRunnable = new Runnable() {
    @Override
    public void run() {
      updateSize();
      logImpression();
    }
  };
  /**
   * Shared load callback; the cache path reaches it through the wrapper that EligibilityCallback
   * creates.
   */
  public final BannerLoadCallback callback = new BannerLoadCallback(this);

  public BannerAdController(AdHost host, OfferConfig config) {
    this.host = host;
    this.config = config;
    if (host.isAttached()) {
      Resources res = host.getContext().getResources();
      if (res != null) {
        m0_2.l = res.getDisplayMetrics().density;
      }
    }
  }

  @Override
  public void setSize(int widthSpec, int heightSpec) {
    Context context = host.getContext();
    AdController superView = host.getLayout();

    // Determine the desired width and height from the config and the constraints provided.
    AdEventHandler size = config.widthSize;
    // RESPONSIVE is resolved by screen size before the switch, so the default branch only sees
    // values with no case of their own; those are reported and then treated as STANDARD.
    if (size == AdEventHandler.RESPONSIVE) {
      size = MainThread.isLargeScreen(context) ? AdEventHandler.LARGE : AdEventHandler.STANDARD;
    }
    int desiredWidth;
    switch (size) {
      default:
        Log2.reportError("Non resolved banner size: " + size, false);
        // fall through
      case STANDARD:
        desiredWidth = m0_2.b(320.0f);
        break;
      case LARGE:
        desiredWidth = m0_2.b(320.0f + 160.0f);
        break;
      case FULL_WIDTH:
        desiredWidth = m0_2.b(480.0f) * 10;
        break;
    }
    // EXACTLY replaces the desired width, AT_MOST caps it and UNSPECIFIED keeps it. For example,
    // AT_MOST 300 with a desired 480 gives 300, while AT_MOST 600 keeps 480.
    int widthSizeSpecMode = MeasureSpec.getMode(widthSpec);
    switch (widthSizeSpecMode) {
      case MeasureSpec.EXACTLY:
        desiredWidth = MeasureSpec.getSize(widthSpec);
        break;
      case MeasureSpec.AT_MOST:
        desiredWidth = Math.min(MeasureSpec.getSize(widthSpec), desiredWidth);
        break;
    }
    context = host.getContext();
    size = config.heightSize;
    if (size == AdEventHandler.RESPONSIVE) {
      size = MainThread.isLargeScreen(context) ? AdEventHandler.LARGE : AdEventHandler.STANDARD;
    }
    int desiredHeight;
    switch (size) {
      default:
        Log2.reportError("Non resolved banner size: " + size, false);
        // fall through
      case STANDARD:
        desiredHeight = m0_2.b(50.0f);
        break;
      case LARGE:
        desiredHeight = m0_2.b(90.0f);
        break;
      case FULL_WIDTH:
        desiredHeight = m0_2.b(90.0f) * 10;
        break;
    }
    int heightSizeSpecMode = MeasureSpec.getMode(heightSpec);
    switch (heightSizeSpecMode) {
      case MeasureSpec.EXACTLY:
        desiredHeight = MeasureSpec.getSize(heightSpec);
        break;
      case MeasureSpec.AT_MOST:
        desiredHeight = Math.min(MeasureSpec.getSize(heightSpec), desiredHeight);
        break;
    }

    // Measure the superview such that it's large enough to hold the desired size.
    widthSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
    heightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
    AdController.measure(superView, widthSpec, heightSpec);

    if (host.isAttached()) {
      updateSize();
    } else {
      // Removing before posting keeps at most one pending layoutRunnable when setSize is called
      // repeatedly.
      View view = superView;
      view.removeCallbacks(layoutRunnable);
      view.post(layoutRunnable);
    }
  }

  @Override
  public void reset() {
    // A reset that arrives while a load is pending is ignored; the callbacks clear loading when
    // they finish.
    if (loading) {
      return;
    }
    loading = true;
    if (requested) {
      // Already requested: just report the current banner.
      logImpression();
      config.notifyShown(banner != null);
      loading = false;
      return;
    }
    // Set before eligibility is known, so a banner is never requested a second time, even after an
    // ineligible result.
    requested = true;
    EligibilityCallback callback = new EligibilityCallback(this);
    if (!host.isAttached() && !SdkState.instance.isActive()) {
      // A setting of -1 rejects without sampling; any other value defers to the device rating and
      // the sample check.
      if (((Integer) InternalConfig.bannerSetting.get()) == -1) {
        callback.accept(false);
        return;
      }
      // Check eligibility sampling asynchronously.
      new SampleCheckTask(this, callback).execute();
      return;
    }
    // In every other case the banner is eligible without sampling.
    callback.accept(true);
  }

  public void updateSize() {
    AdController layout = this.host.getLayout();
    int w = layout.getMeasuredWidth();
    int h = layout.getMeasuredHeight();
    // Skipping unchanged sizes avoids recreating the slot and its view on every measure pass.
    if (width != w || height != h) {
      width = w;
      height = h;
      updateBanner();
    }
  }

  public void updateBanner() {
    // A null slot from a non-null banner is handled like a missing banner: the layout is emptied.
    bannerHolder = banner == null ? null : banner.createSlot(width, height);
    if (bannerHolder == null) {
      host.getLayout().removeAllViews();
      return;
    }
    View view = bannerHolder.view;
    // The view fills exactly the measured size, and any previous child is removed first, so only
    // one banner view is shown.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    ViewGroup holder = host.getLayout();
    holder.removeAllViews();
    if (view != null) {
      holder.addView(view, params);
    }
  }

  /** Logs the impression once, when a banner is present and the host is shown. */
  public void logImpression() {
    // logged is set only after every check passes, so calls that return early can succeed later,
    // for example from layoutRunnable or show.
    if (logged) {
      return;
    }
    if (banner == null || bannerHolder == null) {
      return;
    }
    if (!host.isShown() || host.isAttached()) {
      return;
    }
    logged = true;

    // Log a sampled impression.
    ThrottledLogger.errorLog.logSampled(bannerHolder.label, "bcsample");
  }

  @Override
  public void show() {
    if (requested) {
      logImpression();
      return;
    }
    // Before the first request, showing starts the load only when the host reports that it is
    // shown or attached.
    if (host.isShown() || host.isAttached()) {
      reset();
    }
  }

  @Override
  public void hide() {
    if (bannerHolder != null) {
      bannerHolder.onAttached();
    }
  }

  @Override
  public void refresh() {
    if (bannerHolder != null) {
      bannerHolder.onDetached();
    }
  }
}
