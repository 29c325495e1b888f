/*
 * Passes a Facebook Audience Network interstitial's callbacks on to the AdMob custom-event
 * interstitial listener that the adapter holds. The listener is fetched again on every event and
 * skipped when it is null. It keeps the same per-placement failure counter and the same shared
 * last-click time in the preferences as the banner callback. Dismissal ends the sequence: after
 * AdMob hears of the close, the adapter notifies its activity and schedules a retry with the
 * context captured at construction.
 */
package com.app.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.AdManager;
import app.ui.AnalyticsLogger;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.sellalix.tvstreams.AdMediationFacebookAudience;

/**
 * Forwards the Facebook interstitial's events to the AdMob mediation listener and keeps the
 * placement's failure count.
 */
public final class FacebookInterstitialCallback implements InterstitialAdListener {
    public final AdMediationFacebookAudience audience;
    public final SharedPreferences prefs;
    /**
     * Context kept only for scheduleRetryFor when the ad is dismissed, so it stays referenced as
     * long as this callback does.
     */
    public final Context context;

    public FacebookInterstitialCallback(AdMediationFacebookAudience audience, SharedPreferences prefs, Context context) {
        this.audience = audience;
        this.prefs = prefs;
        this.context = context;
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialLoaded", "AdMobMediation " + ad.getPlacementId());
        // A successful load clears the placement's counter, so its cooldown count starts over.
        prefs.edit().remove("prefFANFailed_" + ad.getPlacementId()).apply();
        CustomEventInterstitialListener listener = AdMediationFacebookAudience.getInterstitialListener(audience);
        if (listener != null) listener.onAdLoaded();
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialError", "AdMobMediation " + ad.getPlacementId() + " " + adError.getErrorMessage());
        int category = AdManager.getFacebookErrorType(adError);
        // The rule is the same as for banners: only categories 0 and 3 raise the counter, and
        // other errors are forwarded without being counted.
        if (category == 0 || category == 3) {
            String failedKey = "prefFANFailed_" + ad.getPlacementId();
            // A missing key reads as 0, so the first counted error stores 1 and a stored 1 becomes
            // 2.
            prefs.edit().putInt(failedKey, prefs.getInt(failedKey, 0) + 1).apply();
        }
        CustomEventInterstitialListener listener = AdMediationFacebookAudience.getInterstitialListener(audience);
        // Category 3 is reported as code 3 and every other category as 0.
        if (listener != null) listener.onAdFailedToLoad(category == 3 ? 3 : 0);
    }

    @Override
    public final void onAdClicked(Ad ad) {
        // The click time goes under one key shared with banner clicks, and it is stored before the
        // click is forwarded.
        prefs.edit().putLong("prefFANAttempt_All", System.currentTimeMillis()).apply();
        AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialClicked", "AdMobMediation " + ad.getPlacementId());
        CustomEventInterstitialListener listener = AdMediationFacebookAudience.getInterstitialListener(audience);
        if (listener != null) listener.onAdClicked();
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad) {
        AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialShowed", "AdMobMediation " + ad.getPlacementId());
        CustomEventInterstitialListener listener = AdMediationFacebookAudience.getInterstitialListener(audience);
        // Display is logged as a show and reaches AdMob as onAdOpened.
        if (listener != null) listener.onAdOpened();
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialClosed", "AdMobMediation " + ad.getPlacementId());
        CustomEventInterstitialListener listener = AdMediationFacebookAudience.getInterstitialListener(audience);
        if (listener != null) listener.onAdClosed();
        // These steps run even when the listener is null, so the activity is told and a retry is
        // scheduled after every dismissal.
        AdMediationFacebookAudience.notifyActivity(audience);
        AdMediationFacebookAudience.scheduleRetryFor(audience, context);
    }

    /**
     * Impressions do nothing here, because the show is already logged in onInterstitialDisplayed.
     */
    @Override
    public final void onLoggingImpression(Ad ad) {
    }
}
