/*
 * Wraps an HTML banner's view and WebView as a slot, resuming the WebView through PlatformCompat
 * in onAttached and pausing it in onDetached.
 */
package com.appbrain.offerwall;

import android.view.View;
import android.webkit.WebView;

import app.cache.PlatformCompat;

/** AdSlot for an HTML banner ad. */
public final class WebBannerHolder extends AdFormat.AdSlot {
  public final WebView webView;

  public WebBannerHolder(View view, String label, WebView webView) {
    super(view, label);
    this.webView = webView;
  }

  @Override
  public void onAttached() {
    PlatformCompat.getInstance().resumeWebView(webView);
  }

  @Override
  public void onDetached() {
    PlatformCompat.getInstance().pauseWebView(webView);
  }
}
