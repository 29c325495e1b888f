/*
 * Drives one interstitial through preload, show and dismissal with the integer state field, and
 * synchronizes on the manager object. preload and show both check two static rate limiters keyed
 * by ad id. If either has time left, preload defers itself through the main-thread handler into
 * state 4, and show refuses. loadAd either fails, when OfferThrottle declines, by returning to
 * state 1 and posting FailedLoadTask, or marks the ad as preloaded in state 3 and posts
 * onAdLoaded. Each loadAd starts a new listener session, and onDismissed returns to state 1 and
 * runs any queued preload.
 */
package ads.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.ads.AdId;
import app.ads.AdListener2;
import app.cache.Log2;
import app.cache.MainThread;
import proto.OfferRecord;
import proto.ShowResult;
import states.StateNames;

public final class InterstitialManager2 {
    /**
     * Shared by all managers. It records an attempt when OfferThrottle refuses a load and is reset
     * when a load goes through.
     */
    public static final RateLimiter loadLimiter = new RateLimiter();
    /**
     * Shared by all managers. InterstitialListener records an attempt on a failed load and resets
     * it on a successful one.
     */
    public static final RateLimiter failLimiter = new RateLimiter();
    public Activity activity;
    public final AdListener2 adListener;
    public InterstitialListener listener;
    public final boolean mediationEnabled;
    /**
     * Set when preload loads and set to 0 when show loads on demand. show passes it to
     * tryShowOffer.
     */
    public long lastPreloadTime;
    /**
     * The request in use, which may carry an appended analytics tag. preload and an on-demand load
     * in show first restore initialRequest.
     */
    public InterstitialOptions request;
    public final Runnable fallbackAction;
    public final InterstitialOptions initialRequest;
    /**
     * onDismissed reads this after an unpreloaded show (state 6) to decide whether to preload at
     * once.
     */
    public boolean preloadPending;
    public final OfferRecord.ThrottleConfig loadCallback;
    /**
     * Bound to the main looper, so scheduledPreload always runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    // 1 idle, 2 mediating, 3 preloaded, 4 preload scheduled, 5/6 showing, 7 showing with a preload queued
    public int state = 1;
    /**
     * Runs under the manager's lock and acts only in state 4. It moves to state 1 first, because
     * preload treats state 4 as already preloaded and would ignore the call.
     */
    public final Runnable scheduledPreload = new Runnable() {
        @Override
        public final void run() {
            InterstitialManager2 interstitialManager2 = InterstitialManager2.this;
            synchronized (interstitialManager2) {
                int state = interstitialManager2.state;
                if (state != 4) {
                    Log2.logVerbose("Unexpected state in onScheduledPreload: ".concat(StateNames.nameOf(state)));
                } else {
                    interstitialManager2.setState(1);
                    interstitialManager2.preload();
                }
            }
        }
    };

    public InterstitialManager2(InterstitialOptions options, OfferRecord.ThrottleConfig throttleConfig, AdListener2 adListener2, boolean mediationEnabled) {
        this.initialRequest = options;
        this.request = options;
        this.loadCallback = throttleConfig;
        this.fallbackAction = null;
        this.adListener = adListener2;
        this.mediationEnabled = mediationEnabled;
    }

    public final boolean isShowing() {
        int i = this.state;
        return i == 5 || i == 6 || i == 7;
    }

    /**
     * Callers in this file call it with the manager's lock held. It always leaves the state at 3
     * or 1 and always starts a new listener session.
     */
    public final boolean loadAd(String str) {
        // OfferThrottle decides from the stored "last_intload_time" entry and the throttle config.
        // A refusal counts against loadLimiter for this ad id.
        if (!OfferThrottle.canShowOffer("last_intload_time", this.loadCallback)) {
            setState(1);
            resetSession();
            loadLimiter.recordAttempt(this.request.adId);
            if (this.adListener != null) {
                MainThread.postToMain(new FailedLoadTask(this));
            }
            return false;
        }
        setState(3);
        resetSession();
        InterstitialOptions interstitialOptions = this.request;
        // A null or empty tag leaves the request unchanged.
        if (!TextUtils.isEmpty(str)) {
            // The containment check keeps repeated calls from adding the tag twice. For example,
            // "a=1" with str "not_preloaded" becomes "a=1&not_preloaded".
            if (this.request.customAnalytics == null || !this.request.customAnalytics.contains(str)) {
                String analytics = str;
                if (!TextUtils.isEmpty(this.request.customAnalytics)) {
                    analytics = this.request.customAnalytics + "&" + str;
                }
                interstitialOptions = new InterstitialOptions(this.request, analytics);
            }
        }
        this.request = interstitialOptions;
        // A load that gets through clears any load backoff for this ad id.
        loadLimiter.reset(interstitialOptions.adId);
        if (this.adListener != null) {
            // onAdLoaded is posted, so it reaches the listener after loadAd has returned and the
            // lock is released.
            MainThread.postToMain(new Runnable() {
                @Override
                public final void run() {
                    InterstitialManager2.this.adListener.onAdLoaded();
                }
            });
        }
        return true;
    }

    public final void preload() {
        this.preloadPending = true;
        int i = this.state;
        // States 2, 3, 4 and 7 already have a load done or pending, so only the pending flag is
        // updated.
        if (i == 2 || i == 3 || i == 4 || i == 7) {
            Log.println(5, "AppBrain", "Interstitial already preloaded, ignoring preload");
        } else if (i == 5 || i == 6) {
            Log.println(4, "AppBrain", "Interstitial is showing, preload is scheduled for when interstitial is closed.");
            setState(7);
        } else {
            AdId adId = this.request.adId;
            // The longer of the two backoffs wins. For example, 3000 ms and 10000 ms left
            // schedules the preload in 10000 ms and logs "10.0 sec.".
            long max = Math.max(loadLimiter.remainingMillis(adId), failLimiter.remainingMillis(adId));
            if (max > 0) {
                Log.println(4, "AppBrain", "Scheduling preload in " + (max / 1000.0d) + " sec.");
                setState(4);
                // setState(4) clears any earlier post before this one is added, so at most one
                // scheduled preload is pending.
                this.handler.postDelayed(this.scheduledPreload, max);
                return;
            }
            this.lastPreloadTime = System.currentTimeMillis();
            AdId validateAdId = InterstitialOptions.validateAdId(this.request.adId);
            // Restoring the initial request drops any tag that an earlier on-demand load added.
            this.request = this.initialRequest;
            // The direct path finishes at once in state 3 or state 1.
            loadAd(null);
        }
    }

    /**
     * A fresh listener invalidates callbacks from earlier sessions.
     */
    public final void resetSession() {
        this.listener = new InterstitialListener(this);
    }

    /**
     * Tying the manager to an activity starts a preload right away.
     */
    public final synchronized void bind(Context context) {
        Activity activity = MainThread.getActivity(context);
        Activity activity2 = this.activity;
        Log2.requireVerbose("InterstitialBuilder used with multiple activities", activity2 == null || activity2 == activity);
        this.activity = activity;
        preload();
    }

    /**
     * Returns true only for the current listener in a showing state, and the caller then forwards
     * the event.
     */
    public final synchronized boolean onDismissed(AdListener2 adListener2) {
        if (adListener2 != this.listener) {
            return false;
        } else if (!isShowing()) {
            Log2.logVerbose("Unexpected state in onInterstitialDismissed: ".concat(StateNames.nameOf(this.state)));
            return false;
        } else {
            int i = this.state;
            setState(1);
            // State 7 means a preload was asked for during the show. It runs now that the state is
            // back to 1.
            if (i == 7) {
                preload();
            } else if (i == 6 && this.preloadPending) {
                Log.println(5, "AppBrain", "Preloaded InterstitialBuilder is being reused unpreloaded, forcing preload now.");
                preload();
            }
            return true;
        }
    }

    /**
     * Every state change cancels a pending scheduled preload, so a delayed preload runs only while
     * state 4 lasts.
     */
    public final void setState(int i) {
        this.handler.removeCallbacks(this.scheduledPreload);
        this.state = i;
    }

    /**
     * Returns true only when OfferThrottle allows the show. In every other case the fallback
     * action, if set, is posted and false is returned.
     */
    public final synchronized boolean show(Context context, OfferRecord.ThrottleConfig throttleConfig, double d, ShowResult showResult) {
        boolean shown;
        String str;
        Activity activity = MainThread.getActivity(context);
        Activity activity2 = this.activity;
        Log2.requireVerbose("InterstitialBuilder used with multiple activities", activity2 == null || activity2 == activity);
        this.activity = activity;
        int i = this.state;
        if (i == 2 || i == 4) {
            str = "Interstitial is still preloading.";
            Log.println(4, "AppBrain", str);
            shown = false;
        } else if (isShowing()) {
            str = "Interstitial is already showing.";
            Log.println(4, "AppBrain", str);
            shown = false;
        } else {
            AdId adId = this.request.adId;
            // The same backoff rule as preload: any time left on either limiter refuses the show.
            long max = Math.max(loadLimiter.remainingMillis(adId), failLimiter.remainingMillis(adId));
            if (max <= 0) {
                boolean preloaded = this.state == 3;
                shown = true;
                if (!preloaded) {
                    Log.println(4, "AppBrain", "Interstitial is not yet preloaded. Preloading now.");
                    // The load made here tags the request "not_preloaded" and zeroes
                    // lastPreloadTime before tryShowOffer reads it.
                    this.request = this.initialRequest;
                    this.lastPreloadTime = 0L;
                    shown = loadAd("not_preloaded");
                }
                if (shown) {
                    Log2.requireVerbose("Wrapped listener should always be initialized", this.listener != null);
                    // tryShowOffer decides, using lastPreloadTime.
                    shown = OfferThrottle.Holder.INSTANCE.tryShowOffer(throttleConfig, this.lastPreloadTime);
                    if (shown) {
                        // State 5 or 6 records whether the ad was preloaded, and onDismissed uses
                        // this after the show.
                        setState(preloaded ? 5 : 6);
                        // The listener is captured now, so a later resetSession does not change what
                        // this show reports to. The offer wall is not here, so the show fails.
                        final InterstitialListener shownListener = this.listener;
                        MainThread.postToMain(new Runnable() {
                            @Override
                            public final void run() {
                                shownListener.onAdFailed(AdListener2.AdError2.ERROR);
                            }
                        });
                    }
                }
            } else {
                // The wait is shown in seconds. For example, 2500 ms left gives "Interstitial will
                // be ready again in 2.5 sec.".
                StringBuilder sb = new StringBuilder("Interstitial will be ready again in ");
                double seconds = max;
                Double.isNaN(seconds);
                Double.isNaN(seconds);
                sb.append(seconds / 1000.0d);
                sb.append(" sec.");
                str = sb.toString();
                Log.println(4, "AppBrain", str);
                shown = false;
            }
        }
        if (shown) {
            return true;
        }
        Runnable runnable = this.fallbackAction;
        if (runnable != null) {
            MainThread.postToMain(runnable);
        }
        return false;
    }
}
