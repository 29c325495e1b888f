package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Keep;
import android.text.TextUtils;

import app.cache.MainThread;
import app.ui.AdManager;
import app.ui.AdRefreshHandler;
import app.ui.AnalyticsLogger;

import com.app.support.FacebookBannerCallback;
import com.app.support.FacebookInterstitialCallback;
import com.app.support.FacebookRetryRunnable;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
  * Adapter for AdMob mediation (custom event) with Facebook Audience Network.
  */
public class AdMediationFacebookAudience implements CustomEventBanner, CustomEventInterstitial {

    /**
     * Static and shared by every adapter instance. removeCallbacks only matches the exact Runnable
     * object that was posted, so only retryRunnable can be cancelled through this handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdView bannerView = null;
    public InterstitialAd interstitialAd = null;
    public Context interstitialContext = null, bannerContext = null;
    public CustomEventBannerListener bannerListener = null;
    public CustomEventInterstitialListener interstitialListener = null;
    public int placement = 0;

    public AdMediationFacebookAudience() {}

    // Releases the interstitial after a second, only for MainActivity in state 0
    public final void scheduleRetry(Context context) {
        if (context instanceof MainActivity &&
            TVStreamsApplication.instance.mainStage == 0) {
            mainHandler.postDelayed(retryRunnable, 1000L);
        }
    }

    /**
     * Kept as a single instance so that release() and showInterstitial() can remove it from
     * mainHandler.
     */
    public Runnable retryRunnable = new FacebookRetryRunnable(this);

    // Facebook banner (ad view) destructor, override.
    @Keep
    @Override public void onDestroy() {
        if (bannerView != null) {
            try {
                bannerView.destroy();
                // This runs inside the same try as destroy(), so if destroy() throws the listener
                // is not detached. The field is still nulled below either way.
                bannerView.setAdListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bannerView = null;
        }
        bannerContext = null;
        bannerListener = null;
        // Destroying the banner adapter also drops any unshown interstitial and clears its
        // AdManager placement slot.
        release();  // In case if interstitial wasn't shown and still in memory
    }

    // Facebook banner (ad view) pause, override.
    @Keep
    @Override public void onPause() { }

    // Facebook banner (ad view) resume, override.
    @Keep
    @Override public void onResume() { }

    // Show loaded interstitial, override.
    @Keep
    @Override public void showInterstitial() {
        // Always remove retry callback if any
        mainHandler.removeCallbacks(retryRunnable);
        // The checks short-circuit, so show() is called only on a non-null, loaded,
        // non-invalidated ad. If show() returns false, the ad takes the same failure path as an
        // expired one.
        if (interstitialAd == null ||
            !interstitialAd.isAdLoaded() ||
             interstitialAd.isAdInvalidated() ||
            !interstitialAd.show()) {  // If already expired or showing fails
            // With no interstitial context nothing is reported and nothing is released. This
            // happens, for example, after release() has already run.
            if (interstitialContext != null) {
                if (interstitialContext instanceof MainActivity) {
                    ((MainActivity) interstitialContext).onInterstitialFinished(-3);
                }
                release();
            }
        }
    }

    // Facebook interstitial release from memory (clear up), call also on interstitial close
    public final void release() {
        // Always remove retry callback
        mainHandler.removeCallbacks(retryRunnable);
        // Listener and context are cleared first, so callbacks arriving later find null.
        interstitialListener = null;
        interstitialContext = null;
        if (interstitialAd != null) {
            try {
                // If setInterstitial throws, setAdListener is skipped, but the field is still
                // nulled afterwards.
                AdManager.getInstance().setInterstitial(placement, (InterstitialAd) null);
                interstitialAd.setAdListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        interstitialAd = null;
    }

    // Request Facebook banner, override.
    @Keep
    @Override public void requestBannerAd(
        Context context,
        CustomEventBannerListener listener,
        String serverParam,
        com.google.android.gms.ads.AdSize adSize,
        MediationAdRequest mediationExtras,
        Bundle customEventExtra) {

        // Every guard reports through the listener only if it is non-null, then returns before any
        // field is assigned. A rejected request therefore leaves earlier adapter state untouched.
        if (context == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;  // No context (error)
        }

        if (android.os.Build.VERSION.SDK_INT < 
            android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {  // Min 15 API level
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // API not supported
            }
            return;
        }

        if (!AdManager.getInstance().facebookBannerEnabled) {  // Banner ads with audience network disabled?
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // No fill
            }
            return;
        }

        if (TextUtils.isEmpty(serverParam)) {  // Must be set via Label text (server parameter)
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;
        }

        if (AdManager.getInstance().isAdsDisabledByReward()) {
            if (listener != null) {
                listener.onAdFailedToLoad(0);  // Internal error
            }
            return;  // No ads allowed
        }

        // One preferences file holds every network's counters. Keys are per placement ID, so a
        // banner and an interstitial that share an ID also share counters.
        SharedPreferences prefs = context.getSharedPreferences(
            "com.sellalix.tvstreams.app", 0);
        String prefFailed = "prefFANFailed_" + serverParam,
               prefAttempt = "prefFANAttempt_" + serverParam;

        // Limit for failed ads in facebook audience network (no-fill)
        int failedAds = prefs.getInt(prefFailed, 0);
        long requestTime = prefs.getLong(prefAttempt, 0);
        if (AdManager.isInBackoff(requestTime, failedAds, true)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }

        AdSize size = null;
        // The context must be an Activity. Any other context throws ClassCastException here, after
        // all the early guards have passed.
        Activity activity = (Activity) context;
        if (adSize != null) {
            if (adSize.isAutoHeight()) {  // "Smart Banner"
                int heightDp = AdManager.pxToDp(adSize.getHeightInPixels(activity));
                // Example: heightDp 90 on a large screen gives BANNER_HEIGHT_90, while heightDp
                // 89, or a screen that is not large, gives BANNER_HEIGHT_50.
                boolean usePhoneSize = heightDp < 90 ||
                    !MainThread.isLargeScreen(activity);  // Height < 90 or not a large screen
                size = usePhoneSize ? AdSize.BANNER_HEIGHT_50 : AdSize.BANNER_HEIGHT_90;
            } else if (com.google.android.gms.ads.AdSize.BANNER.equals(adSize) ||
                adSize.getWidth() == AdSize.BANNER_320_50.getWidth() &&
                adSize.getHeight() == AdSize.BANNER_320_50.getHeight() ||
                com.google.android.gms.ads.AdSize.LARGE_BANNER.equals(adSize) ||
                com.google.android.gms.ads.AdSize.FULL_BANNER.equals(adSize) ||
                adSize.getHeight() == AdSize.BANNER_HEIGHT_50.getHeight()) {
                size = AdSize.BANNER_HEIGHT_50;

            } else if (com.google.android.gms.ads.AdSize.LEADERBOARD.equals(adSize) ||
                adSize.getHeight() == AdSize.BANNER_HEIGHT_90.getHeight()) {
                size = AdSize.BANNER_HEIGHT_90;

            } else if (com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE.equals(adSize) ||
                adSize.getWidth() >= 300 && adSize.getWidth() <= 360 &&
                adSize.getHeight() == AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
                size = AdSize.RECTANGLE_HEIGHT_250;
            }
        } else if (AdManager.AdUtils.fitsScreen(activity, 321, 721) &&
            MainThread.isLargeScreen(activity)) {
            size = AdSize.BANNER_HEIGHT_90;
        } else if (AdManager.AdUtils.fitsScreen(activity, 321, -1)) {
            size = AdSize.BANNER_HEIGHT_50;
        } else if (AdManager.AdUtils.fitsScreen(activity, 320, -1)) {
            size = AdSize.BANNER_HEIGHT_50;
        }

        if (size == null) {  // No matching banner size
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // Invalid banner ad size
            }
            return;
        }
        // Fields are stored only once every check has passed and a size is known.
        bannerContext = context;
        bannerListener = listener;

        bannerView = new AdView(context, serverParam, size);
        FacebookBannerCallback callback = new FacebookBannerCallback(this, prefs, size);

        // Request ad
        prefs.edit().putLong(prefAttempt, System.currentTimeMillis()).apply();
        AnalyticsLogger.logEventChecked("FacebookAudience", "BannerRequested",
            new StringBuilder("AdMobMediation ").append(serverParam).toString());
        // elapsedRealtime is monotonic and ignores wall-clock changes, unlike the
        // currentTimeMillis value stored in preferences.
        AdRefreshHandler.lastFacebookRequestTime = SystemClock.elapsedRealtime();
        bannerView.loadAd(bannerView.buildLoadAdConfig().withAdListener(callback).build());
    }

    // Creates a new Facebook Audience Network interstitial adapter, override.
    @Keep
    @Override public void requestInterstitialAd(
            Context context,
            CustomEventInterstitialListener listener,
            String serverParam,  // Placement ID loaded from label of AdMob
            MediationAdRequest mediationExtras,
            Bundle customEventExtras) {

        if (context == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;  // No context (error)
        }

        if (android.os.Build.VERSION.SDK_INT < 
            android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {  // Min 15 API level
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // API not supported
            }
            return;
        }

        if (!AdManager.getInstance().facebookInterstitialEnabled) {  // Interstitial ads with audience network disabled?
            if (listener != null) {
                listener.onAdFailedToLoad(3);  // No fill
            }
            return;
        }

        if (TextUtils.isEmpty(serverParam)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);  // Invalid request
            }
            return;  // Bad configured
        }
        if (AdManager.getInstance().isAdsDisabledByReward()) {
            if (listener != null) {
                listener.onAdFailedToLoad(0);  // Internal error
            }
            return;  // No ads allowed
        }

        SharedPreferences prefs = context.getSharedPreferences(
            "com.sellalix.tvstreams.app", 0);
        String prefFailed = "prefFANFailed_" + serverParam,
               prefAttempt = "prefFANAttempt_" + serverParam;
        // Limit for failed ads in facebook audience network (no-fill)
        int failedAds = prefs.getInt(prefFailed, 0);
        long requestTime = prefs.getLong(prefAttempt, 0);
        if (AdManager.isInBackoff(requestTime, failedAds, false)) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }
        interstitialContext = context;
        interstitialListener = listener;

        // customEventExtras must be non-null here. Bundle.getInt returns 0 when the key is absent,
        // so the default placement is 0.
        placement = customEventExtras.getInt("in_app_placement");
        // The placement slot is emptied before the new ad is created, so AdManager never keeps the
        // previous ad while this one loads.
        AdManager.getInstance().setInterstitial(placement, (InterstitialAd) null);

        interstitialAd = new InterstitialAd(context, serverParam);
        FacebookInterstitialCallback callback =
            new FacebookInterstitialCallback(this, prefs, context);

        // Request ad
        prefs.edit().putLong(prefAttempt, System.currentTimeMillis()).apply();
        AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialRequested",
            new StringBuilder("AdMobMediation ").append(serverParam).toString());
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(callback).build());
        // The ad is registered after loadAd has started, so the slot can hold an ad that is still
        // loading.
        AdManager.getInstance().setInterstitial(placement, interstitialAd);
    }

    // Notifies MainActivity (interstitial context) with event 7.
    public static void notifyActivity(AdMediationFacebookAudience audience) {
        Context context = audience.interstitialContext;
        // Event 7 is delivered only when the interstitial context is a MainActivity.
        if (context != null && context instanceof MainActivity) {
            ((MainActivity) context).notifyAdEvent(7);
        }
    }

    public static InterstitialAd getInterstitialAd(AdMediationFacebookAudience audience) {
        return audience.interstitialAd;
    }

    public static void scheduleRetryFor(AdMediationFacebookAudience audience, Context context) {
        audience.scheduleRetry(context);
    }

    // Only passes the value through, the adapter keeps no such state.
    public static boolean setFlag(AdMediationFacebookAudience audience, boolean value) {
        return value;
    }

    public static Runnable getRetryRunnable(AdMediationFacebookAudience audience) {
        return audience.retryRunnable;
    }

    public static CustomEventBannerListener getBannerListener(AdMediationFacebookAudience audience) {
        return audience.bannerListener;
    }

    public static AdView getBannerView(AdMediationFacebookAudience audience) {
        return audience.bannerView;
    }

    public static Context getBannerContext(AdMediationFacebookAudience audience) {
        return audience.bannerContext;
    }

    public static CustomEventInterstitialListener getInterstitialListener(AdMediationFacebookAudience audience) {
        return audience.interstitialListener;
    }
}
