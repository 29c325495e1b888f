/*
 * Abandons the current interstitial, but only while the manager's state errorCode still equals the
 * id given at construction, so a task left from an earlier attempt does nothing. For ids 1, 4, 7,
 * 12 and 13, and only while the activity is not finishing, it cancels the manager's timeout,
 * releases that network's ad, starts a new load and resets the state. For any matching id it then
 * resets the manager and tells the main activity that the interstitial finished.
 */
package app.ui;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.MainActivityShowCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ogury.ed.OguryInterstitialAd;

public final class InterstitialAdCloseTask implements Runnable {
    public final InterstitialAdManager owner;
    public final int expectedState;

    @Override
    public final void run() {
        InterstitialAdManager manager = this.owner;
        StreamStateTracker state = manager.state;
        // For example, a task built with 7 that runs after the state moved to 1 finds the ids
        // differ and does nothing.
        if (state.errorCode == expectedState) {
            // failed is set for every matching id, before the branch below.
            state.failed = true;
            // Release and reload the interstitial of this network
            // Only ids 1, 4, 7, 12 and 13 release and reload an ad here. Any other matching id just resets
            // the manager and notifies the callback.
            if (expectedState == 1 || expectedState == 4 || expectedState == 7 || expectedState == 12 || expectedState == 13) {
                // The timeout is cancelled before the reload, so it cannot act while the ad is
                // being replaced.
                InterstitialAdManager.MAIN_HANDLER.removeCallbacks(manager.timeoutTask);
                // While the activity is finishing, nothing is released or reloaded, but the
                // manager is still reset and the callback still called.
                if (!manager.activity.isFinishing()) {
                    if (expectedState == 1) {
                        InterstitialAd ad = manager.admobAd;
                        if (ad != null) {
                            // The callback is detached so the dropped ad cannot report into the
                            // manager again.
                            ad.setFullScreenContentCallback(null);
                            manager.admobAd = null;
                        }
                        manager.initAdMob();
                    } else {
                        if (expectedState == 4) {
                            if (manager.appBrainAd != null) {
                                manager.appBrainAd = null;
                            }
                            manager.loadAppBrainAd();
                        } else {
                            if (expectedState == 7) {
                                com.facebook.ads.InterstitialAd ad = manager.facebookAd;
                                if (ad != null) {
                                    ad.destroy();
                                    manager.facebookAd = null;
                                }
                                // Facebook reloads only when a placement is known; otherwise
                                // facebookAd stays null.
                                if (manager.facebookPlacement != null) {
                                    manager.initFacebook(manager.facebookPlacement);
                                }
                            } else {
                                if (expectedState == 12) {
                                    OguryInterstitialAd ad = manager.oguryAd;
                                    if (ad != null) {
                                        ad.setListener(null);
                                        manager.oguryAd = null;
                                    }
                                    manager.initOgury();
                                } else {
                                    if (expectedState == 13) {
                                        AppLovinInterstitialAdDialog ad = manager.applovinDialog;
                                        if (ad != null) {
                                            ad.setAdClickListener(null);
                                            manager.applovinDialog.setAdDisplayListener(null);
                                            manager.applovinDialog.setAdVideoPlaybackListener(null);
                                            manager.applovinDialog.setAdLoadListener(null);
                                            manager.applovinDialog = null;
                                        }
                                        // applovinAd is cleared even when no dialog existed.
                                        manager.applovinAd = null;
                                        manager.initAppLovin();
                                    }
                                }
                            }
                        }
                    }
                    manager.state.reset();
                    InterstitialAdManager.MAIN_HANDLER.removeCallbacks(manager.timeoutTask);
                }
            }
            manager.reset();
            // A non-null cb must be a MainActivityShowCallback, or the cast throws.
            InterstitialAdManager.ShowCallback cb = manager.callback;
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
