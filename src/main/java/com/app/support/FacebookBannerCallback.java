/*
 * Passes a Facebook Audience Network banner's callbacks on to the AdMob custom-event listener that
 * the adapter holds. The listener is fetched again through the adapter's static accessors on every
 * event, and the event is skipped when it is null. Each placement's state lives in the shared
 * preferences: a failure counter under "prefFANFailed_" plus the placement id, which a load clears
 * and counted errors raise, and one last-click time under "prefFANAttempt_All". On load, the
 * banner slot of the main activity is also resized to the requested ad height.
 */
package com.app.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.AdManager;
import app.ui.AnalyticsLogger;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.sellalix.tvstreams.AdMediationFacebookAudience;
import com.sellalix.tvstreams.MainActivity;

/**
 * Forwards the Facebook banner's events to the AdMob mediation listener and keeps the placement's
 * failure count.
 */
public final class FacebookBannerCallback implements AdListener {
    public final AdMediationFacebookAudience audience;
    public final SharedPreferences prefs;
    public final AdSize size;

    public FacebookBannerCallback(AdMediationFacebookAudience audience, SharedPreferences prefs, AdSize size) {
        this.audience = audience;
        this.prefs = prefs;
        this.size = size;
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        AnalyticsLogger.logEventChecked("FacebookAudience", "BannerLoaded", "AdMobMediation " + ad.getPlacementId());
        // A successful load removes the counter entirely, so the next counted failure starts again
        // at 1.
        prefs.edit().remove("prefFANFailed_" + ad.getPlacementId()).apply();
        Context context = AdMediationFacebookAudience.getBannerContext(audience);
        // Only a MainActivity host is resized, and only when the requested size has a positive
        // height.
        if (context instanceof MainActivity && size.getHeight() > 0) {
            ((MainActivity) context).adjustBannerHeight(size.getHeight());
        }
        // The listener is read at the moment of the event, so a null listener means the load is
        // only logged and stored.
        CustomEventBannerListener listener = AdMediationFacebookAudience.getBannerListener(audience);
        if (listener != null) listener.onAdLoaded(AdMediationFacebookAudience.getBannerView(audience));
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        AnalyticsLogger.logEventChecked("FacebookAudience", "BannerError", "AdMobMediation " + ad.getPlacementId() + " " + adError.getErrorMessage());
        int category = AdManager.getFacebookErrorType(adError);
        // Categories 0 and 3 count toward the placement's cooldown, as in the app's own banner.
        if (category == 0 || category == 3) {
            String failedKey = "prefFANFailed_" + ad.getPlacementId();
            // A missing key reads as 0, so the first counted error stores 1 and a stored 2 becomes
            // 3.
            prefs.edit().putInt(failedKey, prefs.getInt(failedKey, 0) + 1).apply();
        }
        CustomEventBannerListener listener = AdMediationFacebookAudience.getBannerListener(audience);
        // Category 3 goes to AdMob as code 3 and every other category as 0, so only these two
        // codes are ever reported.
        if (listener != null) listener.onAdFailedToLoad(category == 3 ? 3 : 0);
    }

    @Override
    public final void onAdClicked(Ad ad) {
        // The click time goes under one key shared by all placements, and it is written before the
        // click is forwarded.
        prefs.edit().putLong("prefFANAttempt_All", System.currentTimeMillis()).apply();
        AnalyticsLogger.logEventChecked("FacebookAudience", "BannerClicked", "AdMobMediation " + ad.getPlacementId());
        CustomEventBannerListener listener = AdMediationFacebookAudience.getBannerListener(audience);
        if (listener != null) listener.onAdClicked();
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
        // Impressions are only logged, never forwarded to AdMob.
        AnalyticsLogger.logEventChecked("FacebookAudience", "BannerShowed", "AdMobMediation " + ad.getPlacementId());
    }
}
