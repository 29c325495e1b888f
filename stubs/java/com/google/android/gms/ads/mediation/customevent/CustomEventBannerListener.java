// Stand-in for the Google Mobile Ads SDK (outside ad service): banner custom-event events.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
    void onAdLoaded(View view);
}
