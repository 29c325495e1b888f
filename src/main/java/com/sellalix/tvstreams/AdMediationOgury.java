/*
 * Loads and shows Ogury interstitials for AdMob mediation, gating each request on an enable flag
 * and on a backoff computed from the last attempt time and the consecutive failure count kept in
 * shared preferences. The Ogury listener forwards load, display and close events to AdMob on the
 * main thread, resets or increments the failure count, and arms timeoutCheck after a load. When a
 * loaded ad goes unshown or the error type is 100, triggerFallback asks MainActivity's
 * interstitial manager to dispatch a result, at most once per instance. onDestroy and release both
 * cancel handler tasks and drop the Ogury object; release also reports failure to that manager.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.ads.OptionTask;
import app.ui.AdManager;
import app.ui.AnalyticsLogger;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;

/**
 * Allows using Ogury interstitial ads through Admob mediation.
 */
public class AdMediationOgury implements CustomEventInterstitial {

    /**
     * Static and shared by all instances, so removeCallbacksAndMessages(null) in onDestroy and
     * release cancels every task posted through it, including other instances' timeoutCheck and
     * pending listener posts.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public OguryInterstitialAd ogury = null;
    public Context context = null;
    public CustomEventInterstitialListener listener = null;
    /**
     * Set by the first triggerFallback call and never reset, so an instance falls back at most
     * once.
     */
    public boolean fallbackTriggered = false;
    /**
     * Assigned in requestInterstitialAd before the Ogury listener is created; the listener
     * callbacks read it without a null check.
     */
    public SharedPreferences prefs = null;

    @Keep
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String options, MediationAdRequest mediation, Bundle eventExtras) {
        // A null context reports code 1 and a disabled network code 3, both before any field is
        // stored or the backoff is read.
        if (context == null) {
            if (listener != null) listener.onAdFailedToLoad(1);
            return;
        }
        if (!AdManager.getInstance().oguryInterstitialEnabled) {
            if (listener != null) listener.onAdFailedToLoad(3);
            return;
        }

        prefs = TVStreamsApplication.instance.appPrefs;
        long lastAttemptTime = prefs.getLong("prefOguryInterstitialAttempt", 0);
        int failed = prefs.getInt("prefOguryInterstitialFailed", 0);
        // While in backoff no attempt is stamped and the failure count is unchanged, so the window
        // is judged from the last real request.
        if (AdManager.isInBackoff(lastAttemptTime, failed, false)) {
            if (listener != null) listener.onAdFailedToLoad(1);
            return;
        }

        // The context must be an Activity here, since both the SDK init and the ad constructor
        // cast it.
        AdManager.getInstance().initOgury((Activity) context);

        // Non-empty options replace this ad unit id; unitId is the final copy the listener logs.
        String adUnitId = "YOUR_OGURY_AD_UNIT_ID";
        if (!TextUtils.isEmpty(options)) {
            adUnitId = options;
        }
        this.context = context;
        this.listener = listener;
        try {
            final String unitId = adUnitId;
            ogury = new OguryInterstitialAd((Activity) context, adUnitId);
            ogury.setListener(new OguryInterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    prefs.edit().remove("prefOguryInterstitialFailed").apply();
                    AnalyticsLogger.logEventChecked("Ogury", "InterstitialLoaded", "AdMobMediation "+unitId);

                    // The callbacks use the listener parameter captured from the request, not the
                    // field, so nulling the field does not stop them; only setListener(null) does.
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            if (listener != null)
                                listener.onAdLoaded();
                        }});
                    // Trigger fallback check after ~45 minutes (2700000 ms) if ad was loaded but not shown.
                    mainHandler.postDelayed(timeoutCheck, 2700000);
                }

                @Override public void onAdClicked() {}

                @Override
                public void onAdDisplayed() {
                    // Displaying or closing the ad cancels the watchdog, so an ad that was shown
                    // never triggers the fallback from the timer.
                    mainHandler.removeCallbacks(timeoutCheck);

                    AnalyticsLogger.logEventChecked("Ogury", "InterstitialShowed", "AdMobMediation "+unitId);
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            if (listener != null)
                                listener.onAdOpened();
                        }});
                }

                @Override
                public void onAdError(OguryError error) {
                    AnalyticsLogger.logEventChecked("Ogury", "InterstitialError", "AdMobMediation "+unitId+" "+error.toString());
                    // Types 0 and 3 add one to the failure count (e.g. 2 becomes 3), types 1 and 2
                    // leave it alone, and all four then post an OptionTask with the type, 1 and
                    // this adapter. Type 100 cancels the watchdog and falls back instead, and any
                    // other type does nothing further.
                    int result = AdManager.getErrorTypeForStatus(error.getErrorCode());
                    switch (result) {
                        case 0:
                        case 3:
                            prefs.edit().putInt("prefOguryInterstitialFailed", prefs.getInt("prefOguryInterstitialFailed", 0) + 1).apply();
                            break;
                        case 1:
                        case 2:
                            break;
                        case 100:
                            mainHandler.removeCallbacks(timeoutCheck);
                            triggerFallback(AdMediationOgury.this);
                            return;
                        default:
                            return;
                    }

                    mainHandler.post(new OptionTask(result, 1, AdMediationOgury.this));
                }

                @Override
                public void onAdClosed() {
                    mainHandler.removeCallbacks(timeoutCheck);

                    AnalyticsLogger.logEventChecked("Ogury", "InterstitialClosed", "AdMobMediation "+unitId);
                    mainHandler.post(new Runnable() {
                        @Override public void run() {
                            if (listener != null)
                                listener.onAdClosed();
                        }});
                }
            });

            AnalyticsLogger.logEventChecked("Ogury", "InterstitialRequested", "AdMobMediation "+adUnitId);
            // Stamped just before load, so it feeds the next request's backoff check; if load
            // throws, AdMob gets code 0 with the timestamp already written.
            prefs.edit().putLong("prefOguryInterstitialAttempt", System.currentTimeMillis()).apply();
            ogury.load();
        }
        catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onAdFailedToLoad(0);
        }
    }

    /**
     * Runs 2,700,000 ms after a load: if the ad is no longer loaded it falls back, otherwise it
     * re-checks every 60,000 ms until show, close or teardown cancels it. A null ogury means the
     * adapter was torn down, so it stops.
     */
    public final Runnable timeoutCheck = new Runnable() {
        @Override public void run() {
            if (ogury == null) {
                return;
            }
            if (!ogury.isLoaded()) {
                triggerFallback(AdMediationOgury.this);
            }
            else {
                mainHandler.postDelayed(timeoutCheck, 60000);
            }
        }
    };

    /**
     * The fallback applies only to a live MainActivity whose manager is on network 1 (AdMob).
     */
    public static void triggerFallback(AdMediationOgury adapter) {
        if (!adapter.fallbackTriggered) {
            adapter.fallbackTriggered = true;
            Context context = adapter.context;
            // A finishing or destroyed activity is skipped, so no result is dispatched to it.
            if (context != null && context instanceof MainActivity) {
                MainActivity activity = (MainActivity) context;
                if (activity.interstitialAds != null &&
                        !activity.isFinishing() && !activity.isDestroyed())
                {
                    InterstitialAdManager manager = activity.interstitialAds;
                    if (manager.state.errorCode == 1) {
                        // Only fall back when the current ad is unknown or was served by this adapter
                        boolean triggerFallback = true;
                        InterstitialAd currentAd = manager.admobAd;
                        String currentClass = null;
                        // For example, a current ad whose adapter class name belongs to another
                        // adapter leaves triggerFallback false, so dispatchResult(1) is not
                        // called.
                        if (currentAd != null) {
                            currentClass = currentAd.getResponseInfo().getMediationAdapterClassName();
                            if (currentClass != null && !currentClass.equals("com.sellalix.tvstreams.AdMediationOgury"))
                                triggerFallback = false;
                        }
                        if (triggerFallback)
                            manager.dispatchResult(1);
                    }
                }
            }
        }
    }

    @Keep
    @Override
    public void onDestroy() {
        // The Ogury listener is unhooked so late SDK events cannot reach this torn-down adapter.
        mainHandler.removeCallbacksAndMessages(null);
        if (ogury != null) {
            ogury.setListener(null);
            ogury = null;
        }
        context = null;
        listener = null;
    }

    /**
     * Failure path of showInterstitial: reports postFailure(1, -3) to a MainActivity's manager,
     * then tears down like onDestroy. A null context means it already ran, so repeat calls do
     * nothing.
     */
    public final void release() {
        if (context == null) return;
        if (context instanceof MainActivity) {
            InterstitialAdManager manager = ((MainActivity) context).interstitialAds;
            if (manager != null)
                manager.postFailure(1, -3);
        }

        mainHandler.removeCallbacksAndMessages(null);
        if (ogury != null) {
            ogury.setListener(null);
            ogury = null;
        }
        context = null;
        listener = null;
    }

    @Keep
    @Override
    public void showInterstitial() {
        // The watchdog is cancelled before showing; if the ad is not loaded or show throws,
        // release reports the failure and clears state, and AdMob's listener is not called.
        mainHandler.removeCallbacks(timeoutCheck);

        if (ogury != null && ogury.isLoaded()) {
            try {
                ogury.show();
            }
            catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }
        else
            release();
    }

    @Keep
    @Override
    public void onResume() {}

    @Keep
    @Override
    public void onPause() {}
}
