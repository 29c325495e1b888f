// Stand-in for the AppLovin SDK (outside ad service): makes interstitial dialogs, which have nothing to render.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
            }

            @Override
            public void setAdLoadListener(AppLovinAdLoadListener listener) {
            }

            /** Nothing to render: the dialog closes at once. */
            @Override
            public void showAndRender(AppLovinAd ad) {
                // This stub only hides the ad; AppLovin shows it and reports adDisplayed before
                // adHidden.
                if (displayListener != null) displayListener.adHidden(ad);
            }
        };
    }
}
