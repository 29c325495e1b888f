// Stand-in for the Ogury SDK (outside ad service): a banner view whose every load answers "no ad available".
package com.ogury.ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ogury.core.OguryError;

/**
 * loadAd reports its error through the main looper, and after destroy a still-pending post reports
 * nothing.
 */
public final class OguryBannerAdView extends FrameLayout {
    private String adUnit;
    private OguryBannerAdSize adSize;
    private OguryBannerAdListener listener;

    public OguryBannerAdView(Context context) {
        super(context);
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setAdSize(OguryBannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(OguryBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdError(new OguryError(OguryError.AD_NOT_AVAILABLE, "No ad available for " + adUnit));
        });
    }

    public void destroy() {
        listener = null;
    }
}
