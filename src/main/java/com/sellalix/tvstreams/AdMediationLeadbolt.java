/*
 * Serves an AdMob custom-event banner by loading a script-driven ad page into a WebView and
 * waiting for that page to report back. requestBannerAd checks the context, the placement id, a
 * backoff stored in SharedPreferences and a lazy one-time AdConfig setup. It then builds the
 * WebView, registers this object as a JavaScript interface and starts the load, with no result
 * given to the listener at that point. The page calls onAdRequestDone, which moves to the main
 * thread and either resizes the view and hands it to the listener, or raises the placement's
 * failure count and reports no fill. The fields set by the request are what the callback reads,
 * and onDestroy clears them.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.app.support.AdConfig;
import app.ui.AnalyticsLogger;
import com.app.support.LeadboltWebViewClient;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventListener;

import com.google.ads.mediation.appfireworks.AppfireworksAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;

/** Adapter for AdMob mediation (custom event) with Leadbolt banners.
  */

public class AdMediationLeadbolt implements CustomEventBanner {

    /**
     * WebView JavaScript-interface methods run off the main thread, so onAdRequestDone uses this
     * handler to get back onto it.
     */
    public static final Handler mainHandler =
        new Handler(Looper.getMainLooper());

    /**
     * All five fields are set by requestBannerAd and read later by onAdRequestDone; placementId
     * rebuilds the failure key there.
     */
    public Context context = null;
    public CustomEventBannerListener bannerListener = null;
    public WebView webView = null;
    public SharedPreferences preferences = null;
    public String placementId = null;

    // Class constructor, default.
    public AdMediationLeadbolt() { }

    // Leadbolt banner (ad view) destructor, override.
    @Keep
    @Override public void onDestroy() {
        if (context != null) {
            context = null;
        }
        bannerListener = null;
        if (webView != null) {
            // The interface is removed before destroy, so the page can no longer call into this
            // object.
            webView.removeJavascriptInterface("AdMediationLeadbolt");
            webView.destroy();
            webView = null;
        }
        // The handler is static, so this clears every pending post on it, not only this adapter's.
        mainHandler.removeCallbacksAndMessages(null);  // drop pending responses when destroying
    }

    // Leadbolt banner (ad view) pause, override.
    // Banner support multiple sizes (size selected dynamically basing on response)
    @Keep
    @Override public void onPause() { }

    // Leadbolt banner (ad view) resume, override.
    @Keep
    @Override public void onResume() { }

    // Request Leadbolt banner (web view), override.
    @Keep
    @Override public void requestBannerAd(
        Context context,
        CustomEventBannerListener listener,
        String serverParam,
        AdSize adSize,
        MediationAdRequest mediationExtras,
        Bundle customEventExtra) {

        // Codes follow the mediation convention used in the comments here: 1 for an invalid
        // request, 3 for no fill.
        if (context == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;  // No context (error)
        }
        if (TextUtils.isEmpty(serverParam)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;  // Bad configured
        }

        // Kept in a field because onAdRequestDone needs it later to update the failure counter.
        preferences = context.getSharedPreferences(
            "com.sellalix.tvstreams.app", 0);
        String prefAttempt = "prefLeadboltAttempt_" + serverParam,
               prefFailed = "prefLeadboltFailed_" + serverParam;
        int failedAds = preferences.getInt(prefFailed, 0);
        long requestTime = preferences.getLong(prefAttempt, 0);

        // Uses the same per-placement backoff as the other adapters, with the banner variant
        // (true).
        if (AdConfig.isRequestBlocked(requestTime, failedAds, true)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }

        AdConfig adcfg = AdConfig.getInstance();
        // The first request stores the AdConfig setting into AppfireworksAdapter.f and sets the
        // flag, so later requests skip this step.
        if (!adcfg.leadboltInitialized) {  // Lazy initialization
            AppfireworksAdapter.f = AdConfig.getAppfireworksSetting(context, null);
            adcfg.leadboltInitialized = true;
        }
        if (!adcfg.leadboltInitialized) {  // Initialization failed
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }

        // Assigned before the WebView exists, so any callback from the page finds the placement,
        // context and listener.
        this.placementId = serverParam;
        this.context = context;
        bannerListener = listener;
        webView = new WebView(context);
        int bannerWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // A zero-margin page that centres whatever the script writes; the placement id is used as
        // the section_id query value.
        String banner = new StringBuilder("<body style=\"margin:0;padding:0;\"><center><script " +
            "type=\"text/javascript\" src=\"https://ad.leadbolt.net/show_app_ad.js?section_id=" +
            serverParam + "\"></script></center></body>").toString();

        WebSettings webSettings = webView.getSettings();
        // JavaScript is required, because the ad and its call back into onAdRequestDone both come
        // from the script.
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadData(banner, "text/html", "utf-8");
        // Reads bannerListener at click time, so clicks after onDestroy clears it are only logged
        // and not forwarded.
        webView.setOnClickListener(v -> {
            AnalyticsLogger.logEventChecked("Leadbolt", "BannerClicked", "AdMobMediation");
            CustomEventListener listener1 = bannerListener;
            if (listener1 != null) {
                listener1.i();
                bannerListener.k();
            }
        });
        webView.setWebViewClient(new LeadboltWebViewClient(this));
        // Exposes this object under the class name, which is how the page reaches onAdRequestDone.
        webView.addJavascriptInterface(this, "AdMediationLeadbolt");

        // Recorded when the load starts; success or failure reaches the listener only later,
        // through onAdRequestDone.
        preferences.edit().putLong(prefAttempt, System.currentTimeMillis()).apply();
        AnalyticsLogger.logEventChecked("Leadbolt", "BannerRequested", "AdMobMediation");
    }

    /**
     * Returns null before a request and after onDestroy.
     */
    public static WebView getWebView(AdMediationLeadbolt leadbolt) {
        return leadbolt.webView;
    }

    // Handle leadbolt response, called from the banner script
    // @param index: ignored in code block
    @JavascriptInterface
    public void onAdRequestDone(int index, int height) {
        // The parameter is copied into a local variable because the lambda may need to replace it
        // with the resized height.
        mainHandler.post(() -> {
            int bannerHeight = height;
            // After onDestroy the listener is null, so a late response is dropped without touching
            // preferences or the view.
            if (bannerListener != null) {
                // Heights of 10 or less, including 0, count as a failed response.
                if (bannerHeight > 10) {  // Success banner response
                    AnalyticsLogger.logEventChecked("Leadbolt", "BannerLoaded",
                        "AdMobMediation");
                    if (placementId != null) {
                        String prefFailed = new StringBuilder(
                            "prefLeadboltFailed_").append(placementId).toString();
                        // A successful load removes the failure counter, so the next backoff check
                        // starts from zero failures.
                        preferences.edit().remove(prefFailed).apply();
                    }
                    if (webView != null) {
                        // A measured width is preferred; a width of 0 or less falls back to the
                        // standard widths below.
                        int bannerWidth = AdConfig.getViewWidth(webView);  // Real width of webView
                        if (bannerWidth > 0) {
                            bannerHeight = AdConfig.resizeView(webView, bannerWidth, bannerHeight, true);
                        } else {  // Width from standard banner heights
                            // Standard heights map to fixed widths: 50 to 320, 60 to 468, 90 to
                            // 728. For example, height 60 with an unmeasured view calls
                            // resizeView(webView, 468, 60, true), and its return value becomes the
                            // height. Heights above 100 pass width 0; other heights are left
                            // unchanged.
                            switch (bannerHeight) {
                                case 50:   {
                                    bannerHeight = AdConfig.resizeView(webView, 320, bannerHeight, true);
                                    break;
                                }
                                case 60:   {
                                    bannerHeight = AdConfig.resizeView(webView, 468, bannerHeight, true);
                                    break;
                                }
                                case 90:   {
                                    bannerHeight = AdConfig.resizeView(webView, 728, bannerHeight, true);
                                    break;
                                }
                                default: {
                                    if (bannerHeight > 100) {
                                        bannerHeight = AdConfig.resizeView(webView, 0, bannerHeight, true);
                                    }
                                    break;
                                }
                            }
                        }

                        // bannerListener cannot be null, checked before.
                        ((CustomEventAdapter.a_2) bannerListener).a(webView);
                        // MainActivity receives the final height, after any resize above.
                        if (context != null && context instanceof MainActivity) {
                            ((MainActivity) context).setBannerHeight(bannerHeight);
                        }
                    }
                } else {  // Invalid or no size banner
                    AnalyticsLogger.logEventChecked("Leadbolt", "BannerError",
                        "AdMobMediation");
                    if (placementId != null) {
                        String prefFailed = new StringBuilder(
                            "prefLeadboltFailed_").append(placementId).toString();
                        int failedAds = preferences.getInt(prefFailed, 0);
                        // Raises the stored count by one, for example 2 becomes 3, which the next
                        // request passes to isRequestBlocked.
                        preferences.edit().putInt(prefFailed, ++failedAds).apply();
                    }
                    // No fill is reported only for a response whose height is not above 10.
                    bannerListener.onAdFailedToLoad(3);  // No fill
                }
            }
        });
    }
}
