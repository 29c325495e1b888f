/*
 * Shows an interstitial, trying a mediated ad first and otherwise an offer-wall layout chosen by
 * the options' type and by random draws. The loader's queue gives out its current ad only once,
 * through its showed flag, and discards its other loaded ads. A LOADED ad moves to OPENING. If the
 * adapter reports success, an open timeout is posted and the loader's key is released. Otherwise,
 * type 3 shows the direct layout, type 2 the default one, and any other type picks the request
 * layout with probability threshold, then the direct layout with the "apppopup" probability, and
 * otherwise the default.
 */
package ads.ui;

import android.app.Activity;
import android.util.Log;

import app.ads.AdListener2;
import app.cache.MainThread;
import com.appbrain.offerwall.OfferwallLayouts;
import com.applovin.exoplayer2.common.util.StringUtils;
import mediation.interstitial.Adapters;
import mediation.interstitial.FailureReason;
import mediation.interstitial.InterstitialQueue;
import mediation.interstitial.MediatedInterstitial;
import mediation.interstitial.MediatedInterstitialLoader;
import mediation.interstitial.MediationRegistry;
import mediation.interstitial.OpenTimeoutTask;
import proto.ShowResult;

import java.util.ArrayList;
import java.util.List;

public final class InterstitialShowTask implements Runnable {
    public final Activity activity;
    public final boolean hasThrottle;
    public final InterstitialOptions options;
    public final AdListener2 listener;
    public final MediatedInterstitialLoader mediatedAd;
    public final double threshold;
    public final ShowResult result;

    public InterstitialShowTask(Activity activity, boolean hasThrottle, InterstitialOptions options, InterstitialListener interstitialListener, MediatedInterstitialLoader mediatedInterstitialLoader, double d, ShowResult showResult) {
        this.activity = activity;
        this.hasThrottle = hasThrottle;
        this.options = options;
        this.listener = interstitialListener;
        this.mediatedAd = mediatedInterstitialLoader;
        this.threshold = d;
        this.result = showResult;
    }

    @Override
    public final void run() {
        List activeLayouts = OfferwallLayouts.activeLayouts;
        MediatedInterstitialLoader mediatedInterstitialLoader = this.mediatedAd;
        if (mediatedInterstitialLoader != null) {
            boolean shown = false;
            // A destroyed loader is skipped and the layout fallback below is used.
            if (!mediatedInterstitialLoader.destroyed) {
                InterstitialQueue interstitialQueue = mediatedInterstitialLoader.queue;
                MediatedInterstitial ad;
                // Once showed is set, later runs get no ad from this queue.
                if (interstitialQueue.showed || interstitialQueue.current == null) {
                    ad = null;
                } else {
                    // Only the chosen ad is kept, the other loaded ads are discarded
                    for (MediatedInterstitial other : (ArrayList<MediatedInterstitial>) interstitialQueue.ads) {
                        if (other != interstitialQueue.current) {
                            other.discard();
                        }
                    }
                    interstitialQueue.showed = true;
                    ad = interstitialQueue.current;
                }
                if (ad != null) {
                    // An ad in any state other than LOADED is neither opened nor failed, and
                    // control goes on to the layout fallback.
                    if (ad.state == MediatedInterstitial.State.LOADED) {
                        ad.state = MediatedInterstitial.State.OPENING;
                        Log.println(3, "AppBrain", "Showing mediated interstitial from ".concat(StringUtils.networkName(ad.adSource.getNetworkId())));
                        Adapters.Wrapper wrapper = ad.adapter;
                        boolean showInterstitial;
                        try {
                            // Any exception from the adapter is handled like a false return, so
                            // the ad is failed instead of the task crashing.
                            showInterstitial = wrapper.interstitial.showInterstitial();
                        } catch (Throwable th) {
                            Log.println(4, "AppBrain", "Error showing interstitial: " + StringUtils.networkName(wrapper.name) + ", " + th);
                            showInterstitial = false;
                        }
                        if (!showInterstitial) {
                            ad.failOpen(FailureReason.ERROR);
                        } else {
                            // If the open is not confirmed within openTimeout, OpenTimeoutTask is
                            // run for this ad.
                            MainThread.postToMainDelayed(new OpenTimeoutTask(ad), ad.openTimeout);
                            shown = true;
                        }
                    }
                    if (shown) {
                        // The loader's registry key is released only after a successful show.
                        MediationRegistry.instance().releaseKey(mediatedInterstitialLoader.key);
                    }
                }
            }
            if (shown) {
                return;
            }
        }
        InterstitialOptions interstitialOptions = this.options;
        int oldType = interstitialOptions.type;
        Activity activity = this.activity;
        boolean hasThrottle = this.hasThrottle;
        AdListener2 adListener2 = this.listener;
        ShowResult showResult = this.result;
        // Type 2 skips the random choices and gets the default layout below.
        if (oldType != 2) {
            if (oldType == 3) {
                OfferwallLayouts.showDirect(activity, hasThrottle, interstitialOptions, adListener2);
                return;
            }
            // The two draws are separate. With threshold 0.3 and the 0.05 default popup chance,
            // the request layout is used 30% of the time, the direct one 0.7 × 0.05 = 3.5%, and
            // the default 66.5%.
            if (Math.random() < this.threshold) {
                // A null result is replaced with SKIPPED_INTERSTITIAL for the layout request.
                OfferwallLayouts.Request request = new OfferwallLayouts.Request(interstitialOptions, showResult == null ? ShowResult.SKIPPED_INTERSTITIAL : showResult);
                request.listener = adListener2;
                OfferwallLayouts.showRequest(activity, request);
                return;
            }
            SettingsStore settingsStore = SettingsStore.SharedHolder.instance;
            double popupChance = SettingsStore.getDouble("apppopup", 0.05d);
            if (Math.random() < popupChance) {
                OfferwallLayouts.showDirect(activity, hasThrottle, interstitialOptions, adListener2);
                return;
            }
        }
        OfferwallLayouts.showDefault(activity, hasThrottle, interstitialOptions, adListener2, showResult);
    }
}
