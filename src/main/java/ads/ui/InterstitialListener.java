/*
 * Receives ad events for one session of an InterstitialManager2 and forwards them to the manager's
 * ad listener only while this object is still the manager's current listener, so events from
 * sessions replaced by resetSession are dropped. Each handler decides under the manager's lock and
 * calls the outside listener after releasing it. A load success in state 2 resets the failure
 * limiter and moves to state 3. A load failure in state 2 records a failure and goes back to state
 * 1. A failure or visibility change while showing is handled as a dismissal through onDismissed.
 */
package ads.ui;

import android.util.Log;

import app.ads.AdListener2;
import app.cache.Log2;
import app.cache.MainThread;
import states.StateNames;

public final class InterstitialListener implements AdListener2 {
    public final InterstitialManager2 owner;

    public InterstitialListener(InterstitialManager2 interstitialManager2) {
        this.owner = interstitialManager2;
    }

    @Override
    public final void onAdClicked() {
        boolean notify;
        InterstitialManager2 interstitialManager2 = this.owner;
        synchronized (interstitialManager2) {
            notify = false;
            // An identity check: a listener left over from an earlier session sees a different
            // reference here and does nothing.
            if (this == interstitialManager2.listener) {
                boolean isShowing = interstitialManager2.isShowing();
                // A click outside a showing state is only logged; nothing is forwarded.
                Log2.requireVerbose("Unexpected state in onInterstitialClick: ".concat(StateNames.nameOf(interstitialManager2.state)), isShowing);
                if (isShowing) {
                    notify = true;
                }
            }
        }
        // The outside callback is made after leaving the synchronized block, so listener code
        // never runs while holding the manager's lock.
        if (notify) {
            if (this.owner.adListener != null) {
                this.owner.adListener.onAdClicked();
            }
        }
    }

    @Override
    public final void onVisibilityChanged(boolean z) {
        InterstitialManager2 interstitialManager2 = this.owner;
        // onDismissed does its own locked identity and showing checks, and returns true only when
        // it has moved the manager back to state 1.
        if (interstitialManager2.onDismissed(this)) {
            if (interstitialManager2.adListener != null) {
                interstitialManager2.adListener.onVisibilityChanged(z);
            }
            if (interstitialManager2.fallbackAction != null) {
                MainThread.postToMain(interstitialManager2.fallbackAction);
            }
        }
    }

    @Override
    public final void onAdDismissed() {
        boolean notify;
        InterstitialManager2 interstitialManager2 = this.owner;
        synchronized (interstitialManager2) {
            notify = false;
            if (this == interstitialManager2.listener) {
                boolean isShowing = interstitialManager2.isShowing();
                Log2.requireVerbose("Unexpected state in onInterstitialPresented: ".concat(StateNames.nameOf(interstitialManager2.state)), isShowing);
                if (isShowing) {
                    notify = true;
                }
            }
        }
        if (notify) {
            if (this.owner.adListener != null) {
                this.owner.adListener.onAdDismissed();
            }
        }
    }

    @Override
    public final void onAdFailed(AdListener2.AdError2 adError) {
        boolean notify;
        InterstitialManager2 interstitialManager2 = this.owner;
        synchronized (interstitialManager2) {
            notify = false;
            if (this == interstitialManager2.listener) {
                // A failure during display is treated as a dismissal, so the state returns to 1
                // and any queued preload runs.
                if (interstitialManager2.isShowing()) {
                    Log.println(5, "AppBrain", "Interstitial loading error while showing");
                    notify = interstitialManager2.onDismissed(this);
                } else {
                    int state = interstitialManager2.state;
                    // Only a load in progress, state 2, is accepted. A failure in any other
                    // non-showing state is logged and not forwarded.
                    if (state != 2) {
                        Log2.logVerbose("Unexpected state in onInterstitialFailedToLoad: ".concat(StateNames.nameOf(state)));
                    } else {
                        // Recording the failure gives this ad id a nonzero remainingMillis, which
                        // delays the next preload or refuses the next show.
                        InterstitialManager2.failLimiter.recordAttempt(interstitialManager2.request.adId);
                        interstitialManager2.setState(1);
                        notify = true;
                    }
                }
            }
        }
        if (notify) {
            AdListener2 adListener2 = this.owner.adListener;
            if (adListener2 != null) {
                adListener2.onAdFailed(adError);
            }
        }
    }

    @Override
    public final void onAdLoaded() {
        boolean notify;
        InterstitialManager2 interstitialManager2 = this.owner;
        synchronized (interstitialManager2) {
            notify = false;
            if (this == interstitialManager2.listener) {
                int state = interstitialManager2.state;
                if (state != 2) {
                    Log2.logVerbose("Unexpected state in onInterstitialLoaded: ".concat(StateNames.nameOf(state)));
                } else {
                    // A successful load clears the failure backoff for this ad id.
                    InterstitialManager2.failLimiter.reset(interstitialManager2.request.adId);
                    interstitialManager2.setState(3);
                    notify = true;
                }
            }
        }
        if (notify) {
            AdListener2 adListener2 = this.owner.adListener;
            if (adListener2 != null) {
                adListener2.onAdLoaded();
            }
        }
    }
}
