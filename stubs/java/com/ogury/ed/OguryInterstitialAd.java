// Stand-in for the Ogury SDK (outside ad service): every interstitial load answers "no ad available".
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.core.OguryError;

public final class OguryInterstitialAd {
    private final String adUnitId;
    private OguryInterstitialAdListener listener;

    public OguryInterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(OguryInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdError(new OguryError(OguryError.AD_NOT_AVAILABLE, "No ad available for " + adUnitId));
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing loaded, so nothing is shown. */
    public void show() {
    }
}
