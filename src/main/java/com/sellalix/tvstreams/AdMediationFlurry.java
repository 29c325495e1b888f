/*
 * Bridges AdMob custom-event banner and interstitial requests to Flurry ads. Each request method
 * first runs a chain of guards (context, API level, the AdConfig enable flag, placement id, a
 * per-placement backoff kept in SharedPreferences, network readiness), and each failing guard
 * reports an error code to the AdMob listener and stops. Only after every guard passes does it
 * store the context and listener in public fields, create the Flurry object and attach a callback
 * from com.app.support built with this adapter, the preferences and the failure key. The callbacks
 * reach the adapter's state through the static accessors at the end. finishWithResult and
 * onDestroy are the two paths that release the interstitial.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.support.AdConfig;
import app.ui.AnalyticsLogger;
import com.app.support.FlurryBannerCallback;
import com.app.support.FlurryInterstitialCallback;
import com.app.support.FlurryRetryRunnable;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;

/*
  * Adapter for AdMob mediation (custom event) with Flurry banners and interstitials.
  * Interstitial is kept in memory before showing.
*/

public class AdMediationFlurry implements CustomEventBanner, CustomEventInterstitial {

    /**
     * Static, so a single main-looper handler is shared by every instance of this adapter.
     */
    public static final Handler mainHandler =
        new Handler(Looper.getMainLooper());

    /**
     * Container handed to FlurryAdBanner as its layout; the banner callback can fetch it through
     * getBannerLayout.
     */
    public RelativeLayout bannerLayout = null;
    public FlurryAdBanner bannerAd = null;
    public FlurryAdInterstitial interstitialAd = null;
    public CustomEventInterstitialListener interstitialListener = null;
    public CustomEventBannerListener bannerListener = null;
    /**
     * Set to true only in showInterstitial, just before the show call, and never reset in this
     * class.
     */
    public boolean showRequested = false;
    /**
     * A non-null interstitialContext marks an interstitial that has not been finished yet;
     * finishWithResult uses it as its guard.
     */
    public Context interstitialContext = null, bannerContext = null;

    // Flurry ads state indication (callbacks).
    public long requestTime = 0;
    /**
     * Written only through setDismissed and read through isDismissed.
     */
    public boolean dismissed = false;

    // Class constructor, default.
    public AdMediationFlurry() { }

    /**
     * Built in a field initializer with this adapter; nothing in this class posts it, so it is
     * only reachable through getRetryRunnable.
     */
    public Runnable retryRunnable = new FlurryRetryRunnable(this);

    // Report result to MainActivity and release the interstitial.
    public final void finishWithResult(int result) {
        // The early return makes a second call do nothing, because the first call clears
        // interstitialContext. MainActivity therefore gets at most one result per interstitial.
        if (interstitialContext == null) {
            return;
        }
        // Contexts other than MainActivity get no result, but the interstitial is still released
        // below.
        if (interstitialContext instanceof MainActivity) {
            ((MainActivity) interstitialContext).onInterstitialFinished(result);
        }
        // Release from memory
        if (interstitialAd != null) {
            // The listener is detached before a() and the reference is dropped, so this adapter's
            // callback is no longer held by the ad.
            interstitialAd.setListener((FlurryAdInterstitialListener) null);
            interstitialAd.a();
            interstitialAd = null;
        }
        // Clearing these last means the whole release runs while the context is still non-null.
        interstitialListener = null;
        interstitialContext = null;
    }

    // Flurry banner (ad view) destructor, override.
    @Keep
    @Override public void onDestroy() {
        // Releases the banner, then also any interstitial still held, in the same steps as
        // finishWithResult but without notifying MainActivity.
        if (bannerAd != null) {
            bannerAd.setListener((FlurryAdBannerListener) null);
            bannerAd.a();
            bannerAd = null;
        }
        if (bannerLayout != null) {
            bannerLayout = null;
        }
        bannerContext = null;
        bannerListener = null;
        // Release interstitial from memory if still here
        if (interstitialAd != null) {
            interstitialAd.setListener((FlurryAdInterstitialListener) null);
            interstitialAd.a();
            interstitialAd = null;
        }
        interstitialListener = null;
        interstitialContext = null;
    }

    // Flurry banner (ad view) pause, override.
    @Keep
    @Override public void onPause() { }

    // Flurry banner (ad view) resume, override.
    @Keep
    @Override public void onResume() { }

    // Show loaded interstitial, override.
    @Keep
    @Override public void showInterstitial() {
        // With no ad, finishWithResult reports -3 only if a context is still set; otherwise it
        // returns at once.
        if (interstitialAd == null) {
            finishWithResult(-3);
            return;
        }
        // Exceptions from the Flurry calls are turned into a -3 result instead of propagating into
        // the mediation layer.
        try {  // Mediation adapter crash not allowed
            // When d() returns false, nothing is shown and the interstitial is released with -3.
            if (!interstitialAd.d()) {
                finishWithResult(-3);
                return;
            }
            // Set before b(), so if b() throws, the catch reports -3 while showRequested stays
            // true.
            showRequested = true;
            interstitialAd.b();
        } catch (Exception e) {
            e.printStackTrace();
            finishWithResult(-3);
        }
    }

    // Request Flurry banner (ad view), override.
    @Keep
    @Override public void requestBannerAd(
            Context context,
            CustomEventBannerListener listener,
            String serverParam,  // Placement ID loaded from label of AdMob
            AdSize adSize,
            MediationAdRequest mediationExtras,
            Bundle customEventExtra) {

        // Codes used by the guards here and below: 1 for a bad request or backoff, 3 for an
        // unsupported API level or a disabled network, 0 for an internal error.
        if (context == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;  // No context (error)
        }

        // JELLY_BEAN is API level 16, so devices below it are refused.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Use only >= 16
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // API not supported
            }
            return;
        }
        if (!AdConfig.getInstance().flurryBannersEnabled) {  // Banner ads with Flurry disabled?
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // No fill
            }
            return;
        }
        if (TextUtils.isEmpty(serverParam)) {  // No placement id (server parameter)
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;
        }

        // Keys combine the network and the placement id, so each placement has its own counters.
        // For example, serverParam "X" uses "prefFlurryAttempt_X" and "prefFlurryFailed_X".
        SharedPreferences prefs = context.getSharedPreferences(
            "com.sellalix.tvstreams.app", 0);
        String prefAttempt = "prefFlurryAttempt_" + serverParam,
               prefFailed = "prefFlurryFailed_" + serverParam;
        int noFillBanners = prefs.getInt(prefFailed, 0);
        // The field is loaded before the backoff check, so even a blocked request leaves it
        // holding the last stored attempt time.
        requestTime = prefs.getLong(prefAttempt, 0);
        // Passes the last attempt time and the stored failure count; true selects the banner
        // variant, where the interstitial path at 611 passes false.
        if (AdConfig.isRequestBlocked(requestTime, noFillBanners, true)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }
        if (!AdConfig.getInstance().isAdNetworkReady(context, true)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }
        // Stored only after every guard passes, so a rejected request leaves any earlier banner
        // state untouched.
        bannerContext = context;
        bannerListener = listener;

        // Banner is layout itself in Flurry, set proper size
        int maxHeight = adSize.a(context);
        if (AdSize.a.a(context) > maxHeight) {
            maxHeight = AdSize.a.a(context);
        }
        if (AdSize.d.a(context) < maxHeight) {
            maxHeight = AdSize.d.a(context);
        }
        // The width comes straight from adSize; only the height is clamped.
        ViewGroup.LayoutParams botAlign = new ViewGroup.LayoutParams(
            adSize.b(context), maxHeight);
        bannerLayout = new RelativeLayout(context);
        bannerLayout.setLayoutParams(botAlign);
        // Keeps the banner content horizontally centred and pinned to the bottom of the layout.
        bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        FlurryBannerCallback adListener = new FlurryBannerCallback(this, prefs, prefFailed);
        // The field and the stored attempt time get the same timestamp, so they agree for the next
        // backoff check.
        requestTime = System.currentTimeMillis();

        // Request banner
        prefs.edit().putLong(prefAttempt, requestTime).apply();
        // Any exception from creating, wiring or starting the banner is reported to the listener
        // as internal error 0.
        try {
            AnalyticsLogger.logEventChecked("Flurry", "BannerRequested", "AdMobMediation");
            bannerAd = new FlurryAdBanner(context, bannerLayout, serverParam);
            bannerAd.setListener(adListener);
            bannerAd.d();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAdFailedToLoad(0);  // Internal error
            }
        }
    }

    // Request Flurry interstitial ad, override.
    @Keep
    @Override public void requestInterstitialAd(
            Context context,
            CustomEventInterstitialListener listener,
            String serverParam,  // Placement ID loaded from label of AdMob
            MediationAdRequest mediationExtras,
            Bundle customEventExtras) {

        if (context == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;  // No context (error)
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Use only >= 16
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // API not supported
            }
            return;
        }
        if (!AdConfig.getInstance().flurryInterstitialsEnabled) {  // Interstitial ads with Flurry disabled?
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // No fill
            }
            return;
        }

        if (TextUtils.isEmpty(serverParam)) {  // No placement id (server parameter)
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(
            "com.sellalix.tvstreams.app", 0);
        String prefAttempt = "prefFlurryAttempt_" + serverParam,
               prefFailed = "prefFlurryFailed_" + serverParam;
        int noFillInter = prefs.getInt(prefFailed, 0);
        // The interstitial path reads the attempt time inline and does not update the requestTime
        // field.
        if (AdConfig.isRequestBlocked(prefs.getLong(prefAttempt, 0), noFillInter, false)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }
        if (!AdConfig.getInstance().isAdNetworkReady(context, true)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }
        // Stored before the ad is created, so the callback can read them through the accessors as
        // soon as events arrive.
        interstitialListener = listener;
        interstitialContext = context;
        FlurryInterstitialCallback adListener = new FlurryInterstitialCallback(
            this, prefs, prefFailed);
        // Initiate request time
        prefs.edit().putLong(prefAttempt, System.currentTimeMillis()).apply();

        try {
            AnalyticsLogger.logEventChecked("Flurry", "InterstitialRequested", "AdMobMediation");
            interstitialAd = new FlurryAdInterstitial(context, serverParam);
            interstitialAd.setListener(adListener);
            interstitialAd.c();
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the half-built ad makes a later showInterstitial report -3 instead of using
            // it.
            interstitialAd = null;
            if (listener != null) {
                listener.onAdFailedToLoad(0);  // Internal error
            }
        }
    }

    /**
     * These static accessors give the com.app.support callback and retry classes access to the
     * adapter's public state.
     */
    public static Runnable getRetryRunnable(AdMediationFlurry flurry) {
        return flurry.retryRunnable;
    }

    public static void finish(AdMediationFlurry flurry, int result) {
        flurry.finishWithResult(result);
    }

    /**
     * Returns the value it stores, so a caller can set and test the flag in one expression.
     */
    public static boolean setDismissed(AdMediationFlurry flurry, boolean dismissed) {
        flurry.dismissed = dismissed;
        return dismissed;
    }

    public static CustomEventBannerListener getBannerListener(AdMediationFlurry flurry) {
        return flurry.bannerListener;
    }

    public static RelativeLayout getBannerLayout(AdMediationFlurry flurry) {
        return flurry.bannerLayout;
    }

    public static boolean isShowRequested(AdMediationFlurry flurry) {
        return flurry.showRequested;
    }

    public static CustomEventInterstitialListener getInterstitialListener(AdMediationFlurry flurry) {
        return flurry.interstitialListener;
    }

    public static Context getBannerContext(AdMediationFlurry flurry) {
        return flurry.bannerContext;
    }

    public static boolean isDismissed(AdMediationFlurry flurry) {
        return flurry.dismissed;
    }

    public static long getRequestTime(AdMediationFlurry flurry) {
        return flurry.requestTime;
    }
}
