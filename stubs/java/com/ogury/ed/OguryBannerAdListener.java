// Stand-in for the Ogury SDK (outside ad service): banner events.
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryBannerAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError error);
}
