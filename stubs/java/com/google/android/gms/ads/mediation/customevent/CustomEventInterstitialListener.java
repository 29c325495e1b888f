// Stand-in for the Google Mobile Ads SDK (outside ad service): interstitial custom-event events.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();
}
