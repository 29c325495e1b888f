/*
 * Adapts MoPub banners and interstitials to AdMob's custom-event mediation interfaces. A request
 * first passes the context check, the API level 16 check, the AdManager enable flag and a per-unit
 * backoff check. It then resolves a unit ID and stores the context and listener. When MoPub.h is
 * false it queues a BannerInitTask or InterstitialInitTask and asks AdManager to initialise MoPub;
 * otherwise it loads at once. Each unit ID keys two SharedPreferences entries, a last-attempt
 * timestamp and a failure count, and AdManager.shouldSkipRequest reads both. Loaded interstitials
 * are registered with AdManager under the placement taken from the mediation extras, and onDestroy
 * or an interstitial error tears the state down.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.core.util.AdManager;
import app.core.util.AdTimes;
import app.core.util.BannerAdCallback;
import app.core.util.BannerInitTask;
import app.ui.AnalyticsLogger;
import app.core.util.InterstitialAdCallback;
import app.core.util.InterstitialInitTask;
import app.support.ads.units.AdUnitSizes;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Calendar;
import java.util.Date;

public class AdMediationMoPub implements CustomEventBanner, CustomEventInterstitial
{
    public static final String TAG = AdMediationMoPub.class.getSimpleName();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MoPubView bannerView = null;

    // Interstitial
    public MoPubInterstitial interstitial = null;
    public CustomEventInterstitialListener interstitialListener = null;

    // Banner
    public CustomEventBannerListener bannerListener = null;

    // References for destroy
    public Context interstitialContext = null;
    public Context bannerContext = null;

    /**
     * Slot under which the interstitial is registered with AdManager; read from the
     * "in_app_placement" extra and 0 until a request sets it.
     */
    public int placement = 0;
    // Banner height in dp: 50 for short banners, 90 for leaderboards
    public int adSize = -2;

    /**
     * Assigned by each request method before any load, because loadBanner and loadInterstitial
     * write the attempt timestamp through it.
     */
    public SharedPreferences prefs;
    /**
     * Set only by showInterstitial, after show() returns true.
     */
    public boolean interstitialShown = false;

    /**
     * Left empty; no adapter state changes on pause or resume.
     */
    @Override
    @Keep
    public void onPause() {
    }

    @Override
    @Keep
    public void onResume() {
    }

    /**
     * Reports status 2 to the interstitial's requester when it is a MainActivity, and otherwise
     * does nothing; unlike finishWithError it leaves the interstitial in place.
     */
    public static void notifyInterstitialFailed(AdMediationMoPub i) {
        Context context = i.interstitialContext;
        if (context != null && context instanceof MainActivity) {
            ((MainActivity) context).onInterstitialStatus(2);
        }
    }

    /**
     * Builds "gmext,<age>,<gender>" and hands it to only one of the two keyword setters: with
     * userData true it is returned only when hasTargeting is true, with false only when it is not,
     * and the other call gets "". Example: no birthday and ad.e() returning 1 gives
     * "gmext,,m_gender:m".
     */
    public final String buildTargetingKeywords(MediationAdRequest ad, boolean userData) {
        String kwAge = "";
        String kwGender = "";
        Date dob = ad.getBirthday();
        if (dob != null) {
            // Age is a difference of calendar years only, so a birthday later in the current year
            // still counts as a full year.
            int birthYear = Integer.parseInt((String)DateFormat.format("yyyy", dob));
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            int age = currentYear - birthYear;
            kwAge = "m_age:" + Integer.toString(age);
        }

        int gender = ad.e();
        // Values other than 1 and 2 leave the gender part empty, so its slot in the string stays
        // blank.
        if (gender != -1) {
            if (gender == 2) {
                kwGender = "m_gender:f";
            } else if (gender == 1) {
                kwGender = "m_gender:m";
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("gmext");
        sb.append(",");
        sb.append(kwAge);
        sb.append(",");
        sb.append(kwGender);

        if (userData) {
            return hasTargeting(ad) ? sb.toString() : "";
        } else {
            return hasTargeting(ad) ? "" : sb.toString();
        }
    }

    @Override
    @Keep
    public void onDestroy() {
        // The listener is detached after destroy; any exception is logged and the reference is
        // dropped either way.
        if (bannerView != null) {
            try {
                bannerView.destroy();
                bannerView.setBannerAdListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bannerView = null;
        }
        bannerContext = null;
        bannerListener = null;
        // Interstitial state is released too, so one onDestroy covers both formats.
        destroyInterstitial();
    }

    @Override
    @Keep
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, final String serverParameter, final AdSize adSize, final MediationAdRequest ad, Bundle mediationExtras) {
        // AdMob error codes: 0 internal error, 1 invalid request, 3 no fill
        if (context == null) {
            if (listener != null)
                listener.onAdFailedToLoad(0);
            return;
        }
        // Below API 16 no MoPub request is made and the failure is reported as no fill.
        if (Build.VERSION.SDK_INT < 16) {
            if (listener != null)
                listener.onAdFailedToLoad(3);
            return;
        }
        if ( ! AdManager.getInstance().moPubBannerEnabled ) {
            if (listener != null)
                listener.onAdFailedToLoad(3);
            return;
        }

        // Also sets this.adSize to 50 or 90 as a side effect, which the leaderboard check just
        // below depends on.
        final String unitId = resolveBannerUnitId(context, serverParameter, adSize);

        // A 90 dp leaderboard is refused as an invalid request when AdManager finds the screen
        // smaller than 728x450; the context is cast to Activity here.
        if (this.adSize == 90 && !AdManager.isScreenAtLeast((Activity)context, 728, 450)) {
            if (listener != null)
                listener.onAdFailedToLoad(1);
            return;
        }

        // Per-unit keys: the attempt key holds the time of the last load in milliseconds and the
        // failed key holds a failure count.
        String prefKeyAttemped    = "prefMoPubAttempt_" + unitId;
        String prefKeyAttempts    = "prefMoPubFailed_" + unitId;
        prefs = context.getSharedPreferences("com.sellalix.tvstreams.app", 0);
        int attempts = prefs.getInt(prefKeyAttempts, 0);
        long lastAttempt = prefs.getLong(prefKeyAttemped, 0);

        // The backoff decision belongs to AdManager; a skipped request is reported as invalid (1).
        if (AdManager.shouldSkipRequest(lastAttempt, attempts, true)) {
            if (listener != null)
                listener.onAdFailedToLoad(1);
            return;
        }

        // loadBanner returns early without bannerContext, so both fields must be set before either
        // load path runs.
        this.bannerContext = context;
        this.bannerListener = listener;

        // While MoPub.h is false, the load is queued as a BannerInitTask in AdManager's pending
        // list before initMoPub is called.
        if ( ! MoPub.h ) {
            AdManager.getInstance().pendingInitTasks.add(new BannerInitTask(this, ad, unitId));
            AdManager.getInstance().initMoPub(context);
        } else {
            loadBanner(ad, unitId);
        }
    }

    /**
     * Chooses the unit ID and sets this.adSize. Without a server parameter, AdSize.a or AdSize.c_4
     * picks the 50 dp short unit, AdSize.d or a screen of at least 728x450 picks the 90 dp
     * leaderboard, and anything else picks the short unit. With a parameter, the parameter is the
     * ID, and AdUnitSizes.sizeOf returning 2 selects 90, otherwise 50.
     */
    public String resolveBannerUnitId(Context context, String serverParameter, AdSize adSize) {
        String unitId;

        if (TextUtils.isEmpty(serverParameter)) {
            if (AdSize.a.equals(adSize) || AdSize.c_4.equals(adSize)) {
                this.adSize = 50;
                unitId = "YOUR_MOPUB_BANNER_UNIT_ID"; // Short
            } else if (AdSize.d.equals(adSize) || AdManager.isScreenAtLeast((Activity)context, 728, 450)) {
                this.adSize = 90;
                unitId = "YOUR_MOPUB_LEADERBOARD_UNIT_ID"; // Long
            } else {
                this.adSize = 50;
                unitId = "YOUR_MOPUB_BANNER_UNIT_ID"; // Short
            }
        } else {
            // Select size based on ID
            if (AdUnitSizes.sizeOf(serverParameter) == 2) {
                this.adSize = 90;
            } else {
                this.adSize = 50;
            }
            unitId = serverParameter;
        }
        return unitId;
    }

    /**
     * Builds the MoPubView, applies test mode, location and keywords, and wraps it in a
     * full-width, bottom-centred RelativeLayout whose height is AdManager.bannerHeightPx(adSize);
     * BannerAdCallback receives that wrapper. Does nothing once onDestroy has cleared
     * bannerContext.
     */
    public void loadBanner(MediationAdRequest ad, String unitId) {
        if (bannerContext == null) {
            return;
        }

        String prefKeyAttemped    = "prefMoPubAttempt_" + unitId;

        try {
            bannerView = new MoPubView(bannerContext, null);

            if (ad.isTesting()) {
                Log.d(TAG, "MoPub Test mode");
                bannerView.setTesting(true);
            }
            Location location = ad.getLocation();
            if (location != null) {
                bannerView.setLocation(location);
            }

            // Exactly one of these two calls receives the keyword string, depending on
            // hasTargeting.
            bannerView.setKeywords(buildTargetingKeywords(ad, false));
            bannerView.setUserDataKeywords(buildTargetingKeywords(ad, true));

            bannerView.setAdUnitId(unitId);

            RelativeLayout relativeLayout = new RelativeLayout(bannerContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdManager.bannerHeightPx(adSize));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            relativeLayout.addView(bannerView, layoutParams);

            bannerView.setBannerAdListener(new BannerAdCallback(this, relativeLayout));

            // The attempt time is stored before loadAd, so the next backoff check sees it even if
            // loadAd throws.
            prefs.edit().putLong(prefKeyAttemped, System.currentTimeMillis()).apply();
            AnalyticsLogger.logEventChecked("MoPub", "BannerRequested", "AdMobMediation "+unitId);
            AdTimes.bannerRequestedAt = SystemClock.elapsedRealtime();

            bannerView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            if (bannerListener != null)
                bannerListener.onAdFailedToLoad(0);
        }
    }

    @Override
    @Keep
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener, final String serverParameter, final MediationAdRequest ad, Bundle mediationExtras) {
        if (context == null) {
            if (listener != null)
                listener.onAdFailedToLoad(0);
            return;
        }
        if (Build.VERSION.SDK_INT < 16) {
            if (listener != null)
                listener.onAdFailedToLoad(3);
            return;
        }
        if ( ! AdManager.getInstance().moPubInterstitialEnabled ) {
            if (listener != null)
                listener.onAdFailedToLoad(3);
            return;
        }
        // Here prefs is set before unit resolution; loadInterstitial later writes the attempt time
        // through it.
        prefs = context.getSharedPreferences("com.sellalix.tvstreams.app", 0);

        String unitId = resolveInterstitialUnitId(context, serverParameter);

        String prefKeyAttemped    = "prefMoPubAttempt_" + unitId;
        String prefKeyAttempts    = "prefMoPubFailed_" + unitId;
        int attempts = prefs.getInt(prefKeyAttempts, 0);
        long lastAttempt = prefs.getLong(prefKeyAttemped, 0);
        // This path passes the milliseconds elapsed since the last attempt, with false as the last
        // argument; a skipped request is reported as invalid (1).
        if (AdManager.shouldSkipRequest(System.currentTimeMillis() - lastAttempt, attempts, false)) {
            if (listener != null)
                listener.onAdFailedToLoad(1);
            return;
        }

        // The placement is read only after all checks pass; a missing key yields 0.
        placement = mediationExtras.getInt("in_app_placement");
        this.interstitialContext = context;
        this.interstitialListener = listener;

        // Same deferral as the banner path, using InterstitialInitTask.
        if ( ! MoPub.h ) {
            AdManager.getInstance().pendingInitTasks.add(new InterstitialInitTask(this, ad, unitId));
            AdManager.getInstance().initMoPub(context);
        } else {
            loadInterstitial(ad, unitId);
        }
    }

    /**
     * An empty server parameter lets AdManager pick the ID; the context must be an Activity for
     * the cast.
     */
    public String resolveInterstitialUnitId(Context context, String serverParameter) {
        if (TextUtils.isEmpty(serverParameter)) {
            return AdManager.getInterstitialUnitId((Activity) context, null);
        } else {
            return serverParameter;
        }
    }

    /**
     * These static helpers take the instance explicitly; forwardFailure delegates to
     * finishWithError, including its early return when no interstitial context is held.
     */
    public static void forwardFailure(AdMediationMoPub i, int error) {
        i.finishWithError(error);
    }

    /**
     * Returns value unchanged; the instance is not read.
     */
    public static boolean echo(AdMediationMoPub i, boolean value) {
        return value;
    }

    public static SharedPreferences getPrefs(AdMediationMoPub i) {
        return i.prefs;
    }

    public static Context getBannerContext(AdMediationMoPub i) {
        return i.bannerContext;
    }

    public static CustomEventBannerListener getBannerListener(AdMediationMoPub i) {
        return i.bannerListener;
    }

    public static CustomEventInterstitialListener getInterstitialListener(AdMediationMoPub i) {
        return i.interstitialListener;
    }

    public static boolean isInterstitialShown(AdMediationMoPub i) {
        return i.interstitialShown;
    }

    /**
     * Detaches the listener and empties this placement's AdManager slot before dropping the
     * interstitial, logging any exception. Clearing interstitialContext turns later
     * finishWithError calls into no-ops.
     */
    public final void destroyInterstitial() {
        if ( interstitial != null ) {
            try {
                interstitial.setInterstitialAdListener(null);
                AdManager.getInstance().setInterstitial(placement, (MoPubInterstitial) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            interstitial = null;
        }
        interstitialContext = null;
        interstitialListener = null;
    }

    /**
     * Passes the error code to a MainActivity requester and then tears the interstitial down.
     * Because teardown clears the context, a repeated call returns immediately until a new request
     * stores a context.
     */
    public final void finishWithError(int error) {
        if (interstitialContext == null) {
            return;
        }
        if (interstitialContext instanceof MainActivity) {
            ((MainActivity) interstitialContext).onInterstitialError(error);
        }
        destroyInterstitial();
    }

    /**
     * True when a birthday is set, ad.e() is not -1 or a location is set; location counts here
     * even though the keyword string leaves it out.
     */
    public final boolean hasTargeting(MediationAdRequest ad) {
        return (
                ad.getBirthday() != null
                        || ad.e() != -1
                        || ad.getLocation() != null
        );
    }

    /**
     * Clears this placement's AdManager slot first, so a throw below leaves no stale interstitial
     * registered; the new one is registered only after load() returns without throwing. Does
     * nothing once the context has been cleared.
     */
    public void loadInterstitial(MediationAdRequest ad, String unitId) {
        if (interstitialContext == null) {
            return;
        }

        String prefKeyAttempts    = "prefMoPubFailed_" + unitId;
        String prefKeyAttemped    = "prefMoPubAttempt_" + unitId;

        try {
            AdManager.getInstance().setInterstitial(placement, (MoPubInterstitial) null);
            interstitial = new MoPubInterstitial((Activity) interstitialContext, unitId);
            if (ad.isTesting()) {
                Log.d(TAG, "MoPub Test mode");
                interstitial.setTesting(true);
            }

            interstitial.setKeywords(buildTargetingKeywords(ad, false));
            interstitial.setUserDataKeywords(buildTargetingKeywords(ad, true));

            // The callback receives the failure-count key and the unit ID.
            interstitial.setInterstitialAdListener(new InterstitialAdCallback(this, prefKeyAttempts, unitId));

            prefs.edit().putLong(prefKeyAttemped, System.currentTimeMillis()).apply();
            AnalyticsLogger.logEventChecked("MoPub", "InterstitialRequested", "AdMobMediation "+unitId);
            interstitial.load();

            AdManager.getInstance().setInterstitial(placement, interstitial);
        } catch (Exception e) {
            e.printStackTrace();
            if (interstitialListener != null)
                interstitialListener.onAdFailedToLoad(0);
        }
    }

    @Override
    @Keep
    public void showInterstitial() {
        // Short-circuit order means show() is only called on a ready interstitial; any other
        // outcome, including no interstitial, ends in finishWithError(-3), which also destroys it.
        if (interstitial != null && interstitial.isReady() && interstitial.show()) {
            interstitialShown = true;
        } else {
            finishWithError(-3);
        }
    }

}
