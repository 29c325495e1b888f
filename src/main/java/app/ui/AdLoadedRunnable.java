/*
 * Reports that a banner has loaded. When the banner context is a MainActivity, it resizes the
 * activity's banner slot to a height in dp. It then hands the ad view to the mediation banner
 * listener if one is set.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.sellalix.tvstreams.AdMediationAppbrain;
import com.sellalix.tvstreams.AdMediationAppbrainListener;
import com.sellalix.tvstreams.MainActivity;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public final class AdLoadedRunnable implements Runnable {

    public final AdMediationAppbrainListener adListener;
    public final int height;
    public final RelativeLayout adView;

    public AdLoadedRunnable(AdMediationAppbrainListener adListener, int height,
                     RelativeLayout adView) {
        this.adListener = adListener;
        this.height = height;
        this.adView = adView;
    }

    @Override
    public final void run() {
        AdMediationAppbrain appbrain = adListener.appbrain;
        Context context = appbrain.bannerContext;
        if (context != null && context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            int density = height;
            // A positive height is taken as pixels and converted to dp with the system display
            // density; for example, 150 px at density 3.0 rounds to 50 dp.
            if (height > 0) {
                Handler handler = AdManager.mainHandler;
                if (height > 0) {
                    density = Math.round(height / Resources.getSystem().getDisplayMetrics().density);
                }
            } else {
                // A zero or negative height falls back to the height of the banner size that
                // AdManager picks for the activity.
                density = AdManager.getBannerSize((Activity) context).heightDp;
            }
            activity.adjustBannerHeight(density);
        }
        // The ad view is passed on whether or not the banner slot was resized, including when the
        // context is not a MainActivity.
        CustomEventBannerListener bannerListener = appbrain.bannerListener;
        if (bannerListener != null) {
            bannerListener.onAdLoaded(adView);
        }
    }

}
