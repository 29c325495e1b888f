package app.ui;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.MainActivityShowCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ogury.ed.OguryInterstitialAd;

/**
 * Deferred task for one ad network id. It acts only if the state's error code still equals that
 * id, so an outdated task does nothing.
 */
public final class InterstitialAdCloseTask implements Runnable {
    public final InterstitialAdManager owner;
    public final int expectedState;

    @Override
    public final void run() {
        InterstitialAdManager manager = this.owner;
        StreamStateTracker state = manager.state;
        if (state.errorCode == expectedState) {
            // Whenever the code matches, the state is flagged failed, whatever the network.
            state.failed = true;
            // Release and reload the interstitial of this network
            int curr = expectedState;
            // Only ids 1, 4, 7, 12 and 13 release and reload an ad here. Any other matching id just resets
            // the manager and notifies the callback.
            if (curr == 1 || curr == 4 || curr == 7 || curr == 12 || curr == 13) {
                // The pending timeout is removed before the ad is replaced, so it cannot run
                // during the reload.
                InterstitialAdManager.MAIN_HANDLER.removeCallbacks(manager.timeoutTask);
                // A finishing activity gets no reload, but the manager is still reset and the
                // callback still notified.
                if (!manager.activity.isFinishing()) {
                    if (curr == 1) {
                        InterstitialAdManager mgr = manager;
                        InterstitialAd ad = mgr.admobAd;
                        if (ad != null) {
                            ad.setFullScreenContentCallback(null);
                            mgr.admobAd = null;
                        }
                        mgr.initAdMob();
                    } else {
                        if (curr == 4) {
                            InterstitialAdManager mgr = manager;
                            if (mgr.appBrainAd != null) {
                                mgr.appBrainAd = null;
                            }
                            mgr.loadAppBrainAd();
                        } else {
                            if (curr == 7) {
                                InterstitialAdManager mgr = manager;
                                com.facebook.ads.InterstitialAd ad = mgr.facebookAd;
                                if (ad != null) {
                                    // The ad is destroyed before its reference is dropped. A new
                                    // one loads only if a placement is known.
                                    ad.destroy();
                                    mgr.facebookAd = null;
                                }
                                if (mgr.facebookPlacement != null) {
                                    mgr.initFacebook(mgr.facebookPlacement);
                                }
                            } else {
                                if (curr == 12) {
                                    InterstitialAdManager mgr = manager;
                                    OguryInterstitialAd ad = mgr.oguryAd;
                                    if (ad != null) {
                                        ad.setListener(null);
                                        mgr.oguryAd = null;
                                    }
                                    mgr.initOgury();
                                } else {
                                    if (curr == 13) {
                                        InterstitialAdManager mgr = manager;
                                        AppLovinInterstitialAdDialog ad = mgr.applovinDialog;
                                        if (ad != null) {
                                            ad.setAdClickListener(null);
                                            mgr.applovinDialog.setAdDisplayListener(null);
                                            mgr.applovinDialog.setAdVideoPlaybackListener(null);
                                            mgr.applovinDialog.setAdLoadListener(null);
                                            mgr.applovinDialog = null;
                                        }
                                        mgr.applovinAd = null;
                                        mgr.initAppLovin();
                                    }
                                }
                            }
                        }
                    }
                    // The state is reset and the timeout cleared again after the reload calls, so
                    // the new load begins with no pending timeout.
                    manager.state.reset();
                    InterstitialAdManager.MAIN_HANDLER.removeCallbacks(manager.timeoutTask);
                }
            }
            // Runs for every matching id, whether or not a reload happened.
            manager.reset();
            InterstitialAdManager.ShowCallback cb = manager.callback;
            // Notified last, after both state and manager are reset.
            if (cb != null) {
                ((MainActivityShowCallback) cb).activity.onInterstitialFinished();
            }
        }
    }

    public InterstitialAdCloseTask(InterstitialAdManager owner, int network) {
        this.owner = owner;
        this.expectedState = network;
    }
}
