// Stand-in for the Google Mobile Ads SDK (outside ad service): events a mediation custom event reports.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventListener {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();
}
