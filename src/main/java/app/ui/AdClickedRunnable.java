/*
 * Runs a deferred ad action picked by kind. Kind 0 forwards an ad click to the banner listener
 * held by the mediation listener in target. Every other kind asks the MainActivity behind a
 * MainActivityLoadCallback to maybe show its interstitial.
 */
package app.ui;

import com.sellalix.tvstreams.AdMediationAppbrainListener;
import com.sellalix.tvstreams.MainActivityLoadCallback;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public final class AdClickedRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public AdClickedRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Target must hold the type that the kind casts it to, or run throws ClassCastException.
        switch (kind) {
            case 0:
                CustomEventBannerListener listener = ((AdMediationAppbrainListener) target).appbrain.bannerListener;
                // The banner listener can be null, and then the click is dropped.
                if (listener != null) {
                    listener.onAdClicked();
                }
                return;
            default:
                MainActivityLoadCallback callback = (MainActivityLoadCallback) target;
                callback.getClass();
                callback.activity.maybeShowInterstitial();
                return;
        }
    }

}
