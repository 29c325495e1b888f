/*
 * Reacts to AppLovin interstitial display events for an InterstitialAdManager. On show, it stamps
 * the shared AdManager's lastShownTime, logs an analytics event and tells the owner the ad was
 * shown. On hide, it stamps lastLoadTime, logs the close, and then either reports a dismissal or
 * posts a failure. Both paths touch the owner only while it has a callback and its state errorCode
 * is 13.
 */
package com.sellalix.tvstreams;

import android.os.SystemClock;

import app.ui.AdManager;
import app.ui.AnalyticsLogger;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public final class InterstitialAdListener2 implements AppLovinAdDisplayListener {

    public final InterstitialAdManager owner;

    public InterstitialAdListener2(InterstitialAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock changes do
        // not shift this stamp.
        AdManager.getInstance().lastShownTime = SystemClock.elapsedRealtime();
        AnalyticsLogger.logEventChecked("AppLovin",
                "InterstitialShowed", "App " + ad.getZoneId());

        // Acts only while a callback is registered and owner.state.errorCode is 13.
        if (owner.callback != null
                && owner.state.errorCode == 13) {
            InterstitialAdManager.notifyShown(owner, 13);
        }
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        AdManager.getInstance().lastLoadTime = SystemClock.elapsedRealtime();
        AnalyticsLogger.logEventChecked("AppLovin",
                "InterstitialClosed", "App " + ad.getZoneId());

        // With no callback registered, only the timestamp and the log entry are recorded.
        if (owner.callback == null) return;

        if (owner.state.errorCode != 13) return;

        // While the ad is shown (seeking), the owner is told of a dismissal. Otherwise it posts a
        // failure with -3.
        if (owner.state.seeking) {
            InterstitialAdManager.notifyDismissed(owner, 13);
        }
        else if (owner.state.errorCode == 13) {
            owner.postFailure(13, -3);
        }
    }
}
