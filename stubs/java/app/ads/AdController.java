// Stand-in for the outside AppBrain SDK: the banner view; AppBrain has no ad, so a request ends in onFilled(false).
package app.ads;

import android.content.Context;
import android.widget.FrameLayout;

import app.cache.AppPrefs;

import com.appbrain.offerwall.OfferConfig;

public class AdController extends FrameLayout {
    public enum AdEventHandler {
        RESPONSIVE
    }

    public final OfferConfig.Builder config = new OfferConfig.Builder();
    public boolean active;
    public final Loader loader = new Loader();

    public AdController(Context context) {
        super(context);
    }

    public void setAdId(AdId adId) {
        config.adInfo = adId;
    }

    public void setBannerListener(StatusListener listener) {
        config.listener = listener;
    }

    /** Requests an ad once AppBrain's preferences are ready. */
    public void prepareAd() {
        AppPrefs.INSTANCE.runWhenReady(loader::load);
    }

    public void prepare() {
    }

    public final class Loader {
        public void load() {
            StatusListener listener = config.listener;
            if (listener != null) {
                listener.onFilled(false);
            }
        }
    }
}
