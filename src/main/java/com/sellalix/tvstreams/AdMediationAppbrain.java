/*
 * Bridges AdMob's custom-event banner and interstitial calls to an in-app ad SDK. Each request
 * first checks an AdManager enable flag and SDK init, stores the context and listener in fields,
 * then builds the SDK object with a listener that logs analytics and forwards results to AdMob.
 * Banner results are posted to the main thread through the shared static handler, while
 * interstitial callbacks read interstitialListener at call time, so onDestroy silences them.
 * showInterstitial needs a prior requestInterstitialAd; if nothing is shown, it notifies
 * MainActivity's interstitial manager and drops the stored state.
 */
package com.sellalix.tvstreams;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import app.cache.AppPrefs;
import app.cache.MainThread;
import app.ads.ActionTask;
import app.ads.AdController;
import app.ads.AdId;
import app.ads.AdListener2;
import app.ads.AdSettings2;
import app.ads.InterstitialBuilder;
import app.ads.SetTextTask;
import app.ui.AdClickedRunnable;
import app.ui.AdLoadedRunnable;
import app.ui.AdManager;
import app.ui.AnalyticsLogger;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import ads.ui.InterstitialManager2;
import ads.ui.SettingsStore;

public class AdMediationAppbrain implements CustomEventBanner, CustomEventInterstitial {
    /**
     * Static, so every instance posts to the same main-looper queue; banner results go through it
     * so AdMob's listener is reached on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public InterstitialBuilder interstitial;
    public Context interstitialContext = null;
    public Context bannerContext = null;
    public CustomEventBannerListener bannerListener = null;
    public CustomEventInterstitialListener interstitialListener = null;

    /**
     * The banner pair is tested on bannerListener alone; requestBannerAd sets both together, so
     * they are cleared together. Runnables already posted to mainHandler are not removed.
     */
    @Keep @Override public void onDestroy() {
        if (interstitial != null) interstitial = null;
        interstitialListener = null;
        interstitialContext = null;
        if (bannerListener != null) {
            bannerContext = null;
            bannerListener = null;
        }
    }

    @Keep @Override
    public void onResume() {}

    @Keep @Override
    public void onPause() {}

    @Keep
    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String options, final AdSize size, MediationAdRequest mediation, Bundle eventExtras) {
        // A disabled banner reports AdMob's no-fill code 3 at once and a failed SDK init reports
        // 0; both return before any field is stored, so the fields keep whatever an earlier
        // request set.
        if (!AdManager.getInstance().appbrainBannerEnabled) {
            if (listener != null) listener.onAdFailedToLoad(3);
            return;
        }
        if (!AdManager.getInstance().initPresage(context.getApplicationContext())) {
            if (listener != null) listener.onAdFailedToLoad(0);
            return;
        }

        bannerContext = context;
        bannerListener = listener;

        final AdController banner = new AdController(context);
        // The ad view sits in a full-width, content-height container aligned bottom-centre, and
        // that container, not the view, is what AdLoadedRunnable receives.
        final RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(banner, params);

        MainThread.runOnMain(new SetTextTask(banner, "admob"));
        // A non-empty options string from the mediation config sets the ad id; otherwise setAdId
        // is never called.
        if (!TextUtils.isEmpty(options)) {
            banner.setAdId(AdId.fromString(options));
        }
        // Inside this anonymous listener, this refers to the listener itself, so AdClickedRunnable
        // and AdLoadedRunnable receive it rather than the adapter.
        banner.setBannerListener(new AdMediationAppbrainListener(this) {
            @Override
            public void onDismissed() {
                // A dismissal is handled as a click: it stamps prefAppbrainAttempt_All with the
                // current time and logs BannerClicked.
                TVStreamsApplication.instance.appPrefs.edit().putLong("prefAppbrainAttempt_All", System.currentTimeMillis()).apply();
                AnalyticsLogger.logEventChecked("AppBrain", "BannerClicked", "AdMobMediation");
                mainHandler.post(new AdClickedRunnable(this, 0));
            }

            @Override public void onFilled(boolean filled) {
                if (filled) {
                    AnalyticsLogger.logEventChecked("AppBrain", "BannerShowed", "AdMobMediation");
                    // Height is the AdMob size in device pixels, e.g. a 50dp banner at density 2.0
                    // gives 100.
                    final int bannerHeight = size.getHeightInPixels(context);
                    mainHandler.post(new AdLoadedRunnable(this, bannerHeight, container));
                }
                else {
                    AnalyticsLogger.logEventChecked("AppBrain", "BannerError", "Admob_mediation No ad available");
                    // Uses the final listener parameter, not the bannerListener field, so a
                    // no-fill still reaches AdMob after onDestroy has run.
                    mainHandler.post(new Runnable() { @Override public void run() {
                        if (listener != null)
                            listener.onAdFailedToLoad(3);
                    }});
                }
            }
        });
        // Loading waits until AppPrefs is ready, so BannerRequested can be logged before the load
        // actually starts.
        AppPrefs.INSTANCE.runWhenReady(new ActionTask(banner, 0));
        AnalyticsLogger.logEventChecked("AppBrain", "BannerRequested", "AdMobMediation");
    }

    @Keep
    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String options, MediationAdRequest mediation, Bundle eventExtras) {
        if (!AdManager.getInstance().appbrainInterstitialEnabled) {
            if (listener != null) listener.onAdFailedToLoad(3);
            return;
        }
        if (!AdManager.getInstance().initPresage(context.getApplicationContext())) {
            if (listener != null) listener.onAdFailedToLoad(0);
            return;
        }

        interstitialContext = context;
        interstitialListener = listener;

        AdSettings2 settings = new AdSettings2();
        interstitial = new InterstitialBuilder(settings);
        if (!TextUtils.isEmpty(options)) {
            interstitial.setAdId(AdId.fromString(options));
        }
        interstitial.settings.setPlatform("admob_int");

        interstitial.setListener2(new AdListener2() {
            @Override
            public void onAdClicked() {
                TVStreamsApplication.instance.appPrefs.edit().putLong("prefAppbrainAttempt_All", System.currentTimeMillis()).apply();
                // Each callback copies the field once so the null check and the call see the same
                // value; after onDestroy only the analytics event is sent.
                CustomEventInterstitialListener l = interstitialListener;
                if (l != null)
                    l.onAdClicked();
                AnalyticsLogger.logEventChecked("AppBrain", "InterstitialClicked", "AdMobMediation");
            }

            // Any visibility change, shown or hidden, is reported to AdMob as a close.
            @Override
            public void onVisibilityChanged(boolean visible) {
                CustomEventInterstitialListener l = interstitialListener;
                if (l != null)
                    l.onAdClosed();
                AnalyticsLogger.logEventChecked("AppBrain", "InterstitialClosed", "AdMobMediation");
            }

            // The SDK's dismissed event is what this adapter reports to AdMob as opened.
            @Override
            public void onAdDismissed() {
                CustomEventInterstitialListener l = interstitialListener;
                if (l != null)
                    l.onAdOpened();
                AnalyticsLogger.logEventChecked("AppBrain", "InterstitialShowed", "AdMobMediation");
            }

            @Override
            public void onAdFailed(AdError2 error) {
                CustomEventInterstitialListener l = interstitialListener;
                if (l != null) {
                    int errorCode = 0;
                    // Maps by position in AdError2: ordinal 0 gives 0, ordinal 1 gives 3, and any
                    // other ordinal keeps the default 0.
                    switch (error.ordinal()) {
                        case 0:
                            errorCode = 0;
                            break;
                        case 1:
                            errorCode = 3;
                            break;
                    }
                    l.onAdFailedToLoad(errorCode);
                }
                AnalyticsLogger.logEventChecked("AppBrain", "InterstitialError", "Admob_mediation "+error.toString());
            }

            @Override
            public void onAdLoaded() {
                CustomEventInterstitialListener l = interstitialListener;
                if (l != null)
                    l.onAdLoaded();
                AnalyticsLogger.logEventChecked("AppBrain", "InterstitialLoaded", "AdMobMediation");
            }
        });
        interstitial.init(context);
        AnalyticsLogger.logEventChecked("AppBrain", "InterstitialRequested", "AdMobMediation");
    }

    /**
     * Nothing is returned to AdMob; success or failure shows only through listener callbacks and
     * the MainActivity manager.
     */
    @Keep @Override public void showInterstitial() {
        boolean adShown = false;
        if (interstitial != null && interstitialContext != null) {
            // Show the preloaded interstitial with the configured skip setting
            double skip = SettingsStore.getDouble("iskip", 0.0);
            // The loader's current object is cast to InterstitialManager2, and its boolean result
            // decides whether the failure path below runs.
            adShown = ((InterstitialManager2) interstitial.loader.get()).show(interstitialContext, null, skip, null);
        }
        if (!adShown) {
            AnalyticsLogger.logEventChecked("AppBrain", "InterstitialShowError", "AdMobMediation");
            // Cleanup happens only when a context was stored, so a show with no prior request just
            // logs the error. The (1, -3) failure goes only to a MainActivity whose
            // interstitialAds is non-null.
            Context context = interstitialContext;
            if (context != null) {
                if (context instanceof MainActivity) {
                    InterstitialAdManager manager = ((MainActivity) context).interstitialAds;
                    if (manager != null) {
                        manager.postFailure(1, -3);
                    }
                }

                if (interstitial != null) interstitial = null;
                interstitialContext = null;
                interstitialListener = null;
            }
        }
    }
}
