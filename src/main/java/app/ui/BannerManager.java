/*
 * Shows one banner at a time in the given RelativeLayout by walking an ordered list of network
 * codes from AdManager.AdUtils.getNetworkOrder, trying the entry at index and moving to the next
 * one through advance whenever a loader returns false. tryLoad dispatches on currentSize to
 * loadAdMob, loadAppBrain, loadFacebook, loadAppLovin or loadOgury. Each loader creates its view
 * if absent and adds it to the container. The AdMob, Facebook, AppLovin and Ogury loaders then
 * hand the view to a new AdRefreshHandler kept in refreshTask, which reports request status back
 * through refreshListener. The AppLovin and Ogury load callbacks resize the host MainActivity's
 * banner area, stamp lastLoadedTime and call updateVisibility so only the current network's view
 * shows. Failure counts and attempt times live in the shared app preferences under per-unit keys
 * and are checked with AdManager.isInBackoff before requests.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.ads.AdController;
import app.ads.AdId;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.TVStreamsApplication;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryBannerAdListener;
import com.ogury.ed.OguryBannerAdSize;
import com.ogury.ed.OguryBannerAdView;

public final class BannerManager {
    /**
     * Bound to the main looper; the AppLovin and Ogury listeners post their deferred tasks through
     * it so that work runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Activity activity;
    public final RelativeLayout container;
    public final SharedPreferences prefs;
    /**
     * Ordered network codes as returned by getNetworkOrder(activity, 6); the entry at index is the
     * network currently tried, and the codes 1, 4, 7, 12 and 13 are the ones tryLoad and
     * updateVisibility recognise.
     */
    public final int[] sizes;
    /**
     * Only advance increments this, and only while index + 1 stays inside sizes, so it never runs
     * past the last entry.
     */
    public int index = 0;
    public com.google.android.gms.ads.AdView adMobBanner;
    public AdController appBrainBanner;
    public AdView facebookBanner;
    /**
     * Placement the current facebookBanner was built for; loadFacebook compares the preference
     * value against it and rebuilds the view when they differ.
     */
    public String facebookPlacement;
    public AdBannerListener facebookListener;
    public com.applovin.mediation.ads.MaxAdView appLovinBanner = null;
    /**
     * Both keys are set only when an AppLovin view is built; appLovinFailKey names the preference
     * counter that onAdLoadFailed increments and loadAppLovin reads for backoff.
     */
    public String appLovinKey;
    public String appLovinFailKey;
    public final MaxAdViewAdListener appLovinListener = new AppLovinBannerListener() {
        @Override
        public void onAdLoadFailed(String unitId, MaxError error) {
            int type = AdManager.getErrorTypeForCode(error.getCode());
            // Error types 0 and 3 first bump the stored failure count and then fall through to the
            // DeferredTask post shared with types 1 and 2; any other type only records the time
            // and logs.
            switch (type) {
                case 0:
                case 3:
                    prefs.edit().putInt(appLovinFailKey, prefs.getInt(appLovinFailKey, 0) + 1).apply();
                    // fall through
                case 1:
                case 2:
                    mainHandler.post(new DeferredTask(this, 0));
            }
            // Recorded in AdRefreshHandler's static field for every failure, whatever the error
            // type.
            AdRefreshHandler.lastAppLovinRequestTime = SystemClock.elapsedRealtime();
            AnalyticsLogger.logEventChecked("AppLovin", "BannerError", "App " + appLovinKey + " " + error);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // A reported height of zero or less is not applied to the activity; DeferredTask2 is
            // posted to the main handler instead.
            if (ad.getSize().getHeight() > 0) {
                ((MainActivity)activity).adjustBannerHeight(ad.getSize().getHeight());
            } else {
                mainHandler.post(new DeferredTask2(this, 0));
            }
            AnalyticsLogger.logEventChecked("AppLovin", "BannerShowed", "App " + ad.getAdUnitId());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            AnalyticsLogger.logEventChecked("AppLovin", "BannerClosed", "App " + ad.getAdUnitId());
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // Click and display failure both overwrite the shared prefAppLovinAttempt_All
            // timestamp with wall-clock milliseconds, not a per-unit key.
            prefs.edit().putLong("prefAppLovinAttempt_All", System.currentTimeMillis()).apply();
            AnalyticsLogger.logEventChecked("AppLovin", "BannerClicked", "App " + ad.getAdUnitId());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            prefs.edit().putLong("prefAppLovinAttempt_All", System.currentTimeMillis()).apply();
            AnalyticsLogger.logEventChecked("AppLovin", "BannerError", "App " + ad.getAdUnitId());
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            String unitId = ad.getAdUnitId();
            // An empty unit id falls back to "Banner", so the key removed below becomes
            // prefAppLovinFailed_Banner.
            if (TextUtils.isEmpty(unitId)) {
                unitId = "Banner";
            }
            // A successful load clears this unit's failure counter before the currency check, so
            // even a load that is no longer displayed resets its backoff count.
            prefs.edit().remove("prefAppLovinFailed_" + unitId).apply();
            AdRefreshHandler.lastAppLovinRequestTime = SystemClock.elapsedRealtime();
            // Late loads are dropped when the rotation has moved past AppLovin (code 13) or the
            // view was already destroyed.
            if (currentSize() != 13) return;
            if (appLovinBanner == null) return;
            lastLoadedTime = SystemClock.elapsedRealtime();
            if (activity instanceof MainActivity) {
                int height = ad.getSize().getHeight();
                ((MainActivity)activity).adjustBannerHeight(height);
            }
            // Shows the AppLovin view and sets every other existing network view to GONE.
            updateVisibility(13);
            AnalyticsLogger.logEventChecked("AppLovin", "BannerLoaded", "App " + ad.getAdUnitId());
            // Drops pending message 4 on the refresh handler and calls scheduleRefresh(false), the
            // same pair resume uses, so each successful load restarts the refresh cycle.
            AdRefreshHandler task = refreshTask;
            if (task != null) {
                task.removeMessages(4);
                task.scheduleRefresh(false);
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }
    };
    /**
     * lastRequestTime is set when a loader issues a request and on every refresh-handler status;
     * lastLoadedTime by this file's AppLovin and Ogury load callbacks. Both use elapsedRealtime,
     * so wall-clock changes do not move them.
     */
    public long lastRequestTime = 0L;
    public long lastLoadedTime = 0L;
    public OguryBannerAdView oguryBanner = null;
    public final OguryBannerAdListener oguryListener = new OguryBannerListener() {
        @Override
        public void onAdLoaded() {
            // Cleared before the code-12 check, so any Ogury load resets its backoff count even if
            // the rotation has moved on.
            prefs.edit().remove(oguryFailedKey).apply();
            if (currentSize() != 12) return;
            if (activity instanceof MainActivity) {
                // Height comes from the fixed 320x50 size constant, the same size loadOgury
                // requests, rather than from the loaded ad.
                int height = OguryBannerAdSize.SMALL_BANNER_320x50.getHeight();
                if (height > 0) {
                    ((MainActivity)activity).adjustBannerHeight(height);
                }
            }
            lastLoadedTime = SystemClock.elapsedRealtime();
            updateVisibility(12);
            AnalyticsLogger.logEventChecked("Ogury", "BannerLoaded", "App YOUR_OGURY_AD_UNIT_ID");
            AdRefreshHandler task = refreshTask;
            if (task != null) {
                task.removeMessages(4);
                task.scheduleRefresh(false);
            }
        }

        @Override
        public void onAdError(OguryError exception) {
            int type = AdManager.getErrorTypeForStatus(exception.getErrorCode());
            // Types 0 and 3 increment the Ogury failure counter and fall into the break shared
            // with 1 and 2, so all four post a DelayedActionRunnable; any other type returns
            // without posting.
            switch (type) {
                case 0:
                case 3:
                    prefs.edit().putInt(oguryFailedKey, prefs.getInt(oguryFailedKey, 0) + 1).apply();
                case 1:
                case 2:
                    break;
                default:
                    return;
            }
            mainHandler.post(new DelayedActionRunnable(this, 0));
        }

        @Override
        public void onAdDisplayed() {
            AnalyticsLogger.logEventChecked("Ogury", "BannerShowed", "App YOUR_OGURY_AD_UNIT_ID");

        }

        @Override
        public void onAdClicked() {
            AnalyticsLogger.logEventChecked("Ogury", "BannerClicked", "App YOUR_OGURY_AD_UNIT_ID");
        }

        @Override
        public void onAdClosed() {
            AnalyticsLogger.logEventChecked("Ogury", "BannerClosed", "App YOUR_OGURY_AD_UNIT_ID");
        }
    };
    /** Named so that the tasks it posts can reach this manager. */
    public abstract class AppLovinBannerListener implements MaxAdViewAdListener {
        public final BannerManager outer = BannerManager.this;
    }

    /**
     * Ogury counterpart of AppLovinBannerListener, exposing the enclosing manager as owner.
     */
    public abstract class OguryBannerListener implements OguryBannerAdListener {
        public final BannerManager owner = BannerManager.this;
    }

    /**
     * Built once in the constructor from fixed unit strings, so the AdMob and Ogury keys never
     * change for the life of the manager.
     */
    public final String adMobUnitId;
    public final String adMobFailedKey;
    public final String adMobAttemptKey;
    public final String oguryFailedKey;
    /**
     * Current refresh handler; each loader that uses one overwrites this field, while advance and
     * destroyAll detach its status listener and clear it.
     */
    public AdRefreshHandler refreshTask;
    /**
     * Status 1 stores the wall-clock time under the AdMob attempt key; every status, including 1,
     * also updates lastRequestTime.
     */
    public final AdRefreshHandler.AdStatusListener refreshListener = new AdRefreshHandler.AdStatusListener() {
        @Override
        public void onStatusChanged(int status) {
            String key;
            switch (status) {
                case 1:
                    key = adMobAttemptKey;
                    break;
                default:
                    key = null;
            }
            if (key != null)
                prefs.edit().putLong(key, System.currentTimeMillis()).apply();
            lastRequestTime = SystemClock.elapsedRealtime();
        }
    };

    /**
     * Reads prefs from TVStreamsApplication.instance, so that instance must be set before a
     * manager is built; the rotation starts at index 0.
     */
    public BannerManager(Activity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
        prefs = TVStreamsApplication.instance.appPrefs;
        sizes = AdManager.AdUtils.getNetworkOrder(activity, 6);
        stopRefresh();
        if (refreshTask != null) refreshTask.setStatusListener(null);
        refreshTask = null;
        index = 0;
        adMobUnitId = AdManager.getAdmobAdUnitId("YOUR_ADMOB_BANNER_ID");
        adMobFailedKey = "prefAdmobFailed_" + "YOUR_ADMOB_BANNER_ID";
        adMobAttemptKey = "prefAdmobAttempt_" + "YOUR_ADMOB_BANNER_ID";
        oguryFailedKey = "prefOguryFailed_YOUR_OGURY_AD_UNIT_ID";
        updateVisibility(0);
    }

    /**
     * Removes the view before detaching its listener and destroying it; an exception is logged and
     * the field is still cleared, so the next loadAppLovin builds a fresh view.
     */
    public final void destroyAppLovinBanner() {
        if (appLovinBanner == null) return;
        try {
            container.removeView(appLovinBanner);
            appLovinBanner.setListener(null);
            appLovinBanner.destroy();
        } catch (Exception e) {
            AnalyticsLogger.logError(e, e, "AppError", "c");
        }
        appLovinBanner = null;
    }

    /**
     * Here the view is destroyed before removal and has no listener to detach; facebookPlacement
     * is left unchanged.
     */
    public final void destroyFacebookBanner() {
        if (facebookBanner == null) return;
        try {
            facebookBanner.destroy();
            container.removeView(facebookBanner);
        } catch (Exception e) {
            AnalyticsLogger.logError(e, e, "AppError", "c");
        }
        facebookBanner = null;
    }

    /**
     * Returns 0 for an index outside sizes, for example index 3 with three entries; 0 matches no
     * case in tryLoad's loader switch, and passing it to updateVisibility hides every view.
     */
    public final int currentSize() {
        return index >= 0 && index < sizes.length ? sizes[index] : 0;
    }

    /**
     * Destroys and detaches the refresh handler first, then each network's view; a view is removed
     * and its field nulled even if its destroy call throws, and removeAllViews finally clears
     * whatever else the container holds.
     */
    public final void destroyAll() {
        AdRefreshHandler task = refreshTask;
        if (task != null) {
            task.destroy();
            task.setStatusListener(null);
            refreshTask = null;
        }
        if (adMobBanner != null) {
            try {
                adMobBanner.pause();
                container.removeView(adMobBanner);
                adMobBanner.destroy();
            } catch (Exception e) {
                AnalyticsLogger.logError(e, e, "AppError", "c");
            }
            adMobBanner = null;
        }
        if (appBrainBanner != null) {
            appBrainBanner.setBannerListener(null);
            container.removeView(appBrainBanner);
            appBrainBanner = null;
        }
        destroyFacebookBanner();
        destroyAppLovinBanner();
        if (oguryBanner != null) {
            try {
                container.removeView(oguryBanner);
                oguryBanner.setListener(null);
                oguryBanner.destroy();
            } catch (Exception e) {
                AnalyticsLogger.logError(e, e, "AppError", "c");
            }
            oguryBanner = null;
        }
        container.removeAllViews();
    }

    /**
     * Destroys the refresh handler but keeps the reference in refreshTask, so resume can reset and
     * reschedule the same object; the AdMob view, if any, is paused too.
     */
    public final void stopRefresh() {
        AdRefreshHandler task = refreshTask;
        if (task != null) {
            task.destroy();
        }
        if (adMobBanner != null)
            adMobBanner.pause();
    }

    /**
     * The AdMob view is resumed only while AdMob (code 1) is the current network; the refresh
     * handler, if present, then has message 4 removed, is reset and is rescheduled with false.
     */
    public final void resume() {
        if (adMobBanner != null) {
            switch (currentSize()) {
                case 1:
                    adMobBanner.resume();
                    break;
            }
        }
        AdRefreshHandler task = refreshTask;
        if (task != null) {
            task.removeMessages(4);
            task.reset();
            task.scheduleRefresh(false);
        }
    }

    /**
     * Returns true once the network at index accepted a request. A loader returning false calls
     * advance, which recurses back here, so one call can walk every remaining entry: with sizes
     * {13, 1, 7} and AppLovin in backoff, loadAppLovin fails, index becomes 1 and loadAdMob is
     * tried. An exception stops the walk and returns false.
     */
    public final boolean tryLoad() {
        if (activity.isFinishing()) return false;
        if (!(index >= 0 && index < sizes.length)) return false;
        try {
            switch (currentSize()) {
                case 1:
                    if (!loadAdMob()) return advance();
                    break;
                case 4:
                    if (!loadAppBrain()) return advance();
                    break;
                case 7:
                    if (!loadFacebook()) return advance();
                    break;
                case 13:
                    if (!loadAppLovin()) return advance();
                    break;
                case 12:
                    if (!loadOgury()) return advance();
                    break;
                // Codes with no loader are skipped by advancing rather than reported as an error.
                default:
                    return advance();
            }
        } catch (Exception e) {
            AnalyticsLogger.logError(e, e, "AppError", "c");
            return false;
        }
        // Refresh is resumed after a successful load only when ActivityTracker reports a type of 5
        // or more.
        int type = ActivityTracker.getActivityType(activity);
        if (type >= 5) resume();
        return true;
    }

    /**
     * Creates the view only when AdMob banners are enabled and initAdmob succeeds; a creation
     * error leaves the field null, so the method returns false and tryLoad advances.
     */
    public final boolean loadAdMob() {
        if (adMobBanner == null) {
            String unitId = adMobUnitId;
            if (AdManager.getInstance().admobBannerEnabled && AdManager.getInstance().initAdmob()) {
                try {
                    com.google.android.gms.ads.AdSize size = com.google.android.gms.ads.AdSize.BANNER;
                    adMobBanner = new com.google.android.gms.ads.AdView(activity);
                    adMobBanner.setAdUnitId(unitId);
                    AnalyticsLogger.logEventChecked("AdMob", "AdUnit", unitId);
                    adMobBanner.setAdSize(size);
                    adMobBanner.setVisibility(View.GONE);
                    adMobBanner.setAdListener(new BannerAdListener(this));
                    container.addView(adMobBanner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsLogger.logEventChecked("AdMob", "AppError", "BannerApp " + e);
                    adMobBanner = null;
                }
            }
            if (adMobBanner == null) return false;
        }
        try {
            // Made visible before the request, whereas the other loaders in this class leave their
            // views GONE until updateVisibility selects them.
            adMobBanner.setVisibility(View.VISIBLE);

            // If the consent lookup throws, consentRequired stays false and the request is built
            // without the npa extra.
            boolean consentRequired = false;
            try {
                consentRequired = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
            } catch (Exception x) {
                x.printStackTrace();
            }

            com.google.android.gms.ads.AdRequest admobRequest;
            {
                com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                // Non-personalised ads (npa set to "1") are requested only when the location is in
                // the EEA or unknown and personalised consent has not been given.
                if (consentRequired && !AdPrivacy.hasPersonalizedConsent(activity)) {
                    Bundle extraBundle = new Bundle();
                    extraBundle.putString("npa", "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extraBundle);
                }

                admobRequest = builder.build();
            }
            // Refresh interval comes from prefAdmobBannerRefreshMillis, default 70000 ms.
            AdRefreshHandler task = new AdRefreshHandler(activity, adMobBanner, admobRequest,
                    AppUtils.prefsFor("prefAdmobBannerRefreshMillis").getInt("prefAdmobBannerRefreshMillis", 70000));
            refreshTask = task;
            task.setStatusListener(refreshListener);
            task.scheduleRefresh(true);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("AdMob", "AppError", "BannerApp " + e);
            return false;
        }
        return true;
    }

    public final boolean loadAppLovin() {
        // Passes whether this index is the first occurrence of its code in sizes when picking the
        // unit key; a null key falls back to the fixed AppLovin unit string.
        String key = AdManager.getAdUnitId(6, AdManager.isFirstOccurrence(index, sizes));
        if (key == null) {
            key = "YOUR_APPLOVIN_AD_UNIT_ID";
        }
        // A different key destroys the old view so it is rebuilt for the new key; refresh is
        // stopped first when ActivityTracker reports type 5 or more.
        if (!key.equals(appLovinKey)) {
            // destroy previous banner
            int type = ActivityTracker.getActivityType(activity);
            if (type >= 5) stopRefresh();
            destroyAppLovinBanner();
        }
        if (appLovinBanner == null) {
            if (AdManager.getInstance().appLovinBannerEnabled && AdManager.getInstance().initAppLovin(activity)) {
                try {
                    MaxAdFormat size = MaxAdFormat.BANNER;
                    // Uses the leader format when fitsScreen(activity, 728, 450) passes, otherwise
                    // the standard banner; the layout height is that format's dp height converted
                    // to pixels.
                    if (AdManager.AdUtils.fitsScreen(activity, 728, 450)) {
                        size = MaxAdFormat.LEADER;
                    }
                    appLovinBanner = new com.applovin.mediation.ads.MaxAdView("YOUR_APPLOVIN_AD_UNIT_ID", size, activity);
                    appLovinBanner.setListener(appLovinListener);
                    int adHeight = AppLovinSdkUtils.dpToPx(activity, size.getSize().getHeight());
                    appLovinBanner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adHeight));
                    appLovinKey = key;
                    appLovinFailKey = "prefAppLovinFailed_" + key;
                } catch (Exception e) {
                    e.printStackTrace();
                    appLovinBanner = null;
                }
                if (appLovinBanner != null) {
                    appLovinBanner.setVisibility(View.GONE);
                    container.addView(appLovinBanner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            if (appLovinBanner == null) return false;
        }
        // Returns false when isInBackoff reports backoff for this key's attempt time and failure
        // count; the view built above stays attached in that case.
        final String appLovinAttemptKey = "prefAppLovinAttempt_" + key;
        int failedCount = prefs.getInt(appLovinFailKey, 0);
        if (AdManager.isInBackoff(
                prefs.getLong(appLovinAttemptKey, 0L),
                failedCount,
                true)) {
            return false;
        }
        try {
            long refreshMillis = AppUtils.prefsFor("prefAppLovinRefresh").getLong("prefAppLovinRefresh", 50000L);
            // Stops the SDK's own auto-refresh, allowing it to pause immediately, so reload timing
            // is left to AdRefreshHandler at prefAppLovinRefresh intervals (default 50000 ms).
            appLovinBanner.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            appLovinBanner.stopAutoRefresh();
            AdRefreshHandler task = new AdRefreshHandler(activity, appLovinBanner, refreshMillis);
            refreshTask = task;
            task.setStatusListener(refreshListener);
            lastRequestTime = SystemClock.elapsedRealtime();
            task.scheduleRefresh(true);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("AppLovin", "AppError", "BannerApp " + key + " " + e);
            return false;
        }
        AnalyticsLogger.logEventChecked("AppLovin", "BannerRequested", "App " + key);
        return true;
    }

    /**
     * Creates the AdController banner when enabled and initPresage succeeds, with a layout height
     * of AdManager.getBannerSize's dp height in pixels; each call then asks it to prepare an ad
     * directly, with no refresh handler and no backoff check.
     */
    public final boolean loadAppBrain() {
        if (appBrainBanner == null) {
            if (AdManager.getInstance().appbrainBannerEnabled && AdManager.getInstance().initPresage(activity.getApplicationContext())) {
                try {
                    appBrainBanner = new AdController(activity);
                    final AdId adId = AdId.of("YOUR_APPBRAIN_AD_ID");
                    appBrainBanner.setAdId(adId);
                    int dpHeight = AdManager.getBannerSize(activity).heightDp;
                    appBrainBanner.setVisibility(View.GONE);
                    appBrainBanner.setBannerListener(new AppBrainBannerListener(this, dpHeight));
                    container.addView(appBrainBanner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AdManager.AdUtils.dpToPx(dpHeight)));
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsLogger.logEventChecked("AppBrain", "AppError", "BannerApp " + e);
                    appBrainBanner = null;
                }
            }
            if (appBrainBanner == null) return false;
        }
        try {
            appBrainBanner.prepareAd();
            lastRequestTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("AppBrain", "AppError", "BannerApp " + e);
            return false;
        }
        return true;
    }

    public final boolean loadFacebook() {
        // Placement is read on every call from prefFANPlacement6, so a changed preference makes
        // the next load rebuild the banner.
        String placement = AppUtils.prefsFor("prefFANPlacement6")
                .getString("prefFANPlacement6", "YOUR_FAN_PLACEMENT_ID");
        if (!placement.equals(facebookPlacement)) {
            // destroy previous banner
            int type = ActivityTracker.getActivityType(activity);
            if (type >= 5) stopRefresh();
            destroyFacebookBanner();
        }
        if (facebookBanner == null) {
            if (AdManager.getInstance().facebookBannerEnabled && AdManager.getInstance().initFacebook()) {
                try {
                    AdSize size = AdManager.getFacebookBannerSize(activity);
                    facebookBanner = new AdView(activity, placement, size);
                    facebookPlacement = placement;
                    facebookBanner.setVisibility(View.GONE);
                    // The listener is created with the view but attached only through each new
                    // refresh handler's setAdListener, not to the view itself.
                    facebookListener = new AdBannerListener(this, size);
                    container.addView(facebookBanner);
                } catch (Exception e) {
                    e.printStackTrace();
                    AnalyticsLogger.logEventChecked("FacebookAudience", "AppError", "BannerApp " + placement + " " + e);
                    facebookBanner = null;
                }
            }
            if (facebookBanner == null) return false;
        }
        // Attempt and failure keys are per placement, so switching placements starts with a fresh
        // backoff state.
        final String facebookAttemptKey = "prefFANAttempt_" + placement;
        final String facebookFailedKey = "prefFANFailed_" + placement;
        int failedCount = prefs.getInt(facebookFailedKey, 0);
        if (AdManager.isInBackoff(
                prefs.getLong(facebookAttemptKey, 0L),
                failedCount,
                true)) {
            return false;
        }
        try {
            long facebookRefresh =
                    AppUtils.prefsFor("prefFacebookAudienceRefresh").getLong("prefFacebookAudienceRefresh", 45000L);
            // Refresh interval comes from prefFacebookAudienceRefresh, default 45000 ms.
            AdRefreshHandler task = new AdRefreshHandler(activity, facebookBanner, facebookRefresh);
            refreshTask = task;
            task.setStatusListener(refreshListener);
            task.setAdListener(facebookListener);
            lastRequestTime = SystemClock.elapsedRealtime();
            task.scheduleRefresh(true);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("FacebookAudience", "AppError", "BannerApp " + facebookBanner.getPlacementId() + " " + e);
            return false;
        }
        return true;
    }

    /**
     * At the last entry index stays put and false is returned without another try; for example
     * with three entries and index 2, index + 1 is 3 and the walk ends. Otherwise the old refresh
     * handler is destroyed and detached before index moves, so its status no longer reaches
     * refreshListener.
     */
    public final boolean advance() {
        boolean canContinue = true;
        if (!(index + 1 >= 0 && index + 1 < sizes.length)) {
            canContinue = false;
        } else {
            stopRefresh();
            if (refreshTask != null) refreshTask.setStatusListener(null);
            refreshTask = null;
            index++;
        }
        return canContinue && tryLoad();
    }

    /**
     * Ogury view creation has no enabled-flag or init-result check; a construction error still
     * leaves the field null and returns false.
     */
    public final boolean loadOgury() {
        if (oguryBanner == null) {
            AdManager.getInstance().initOgury(activity);
            try {
                AdManager.getInstance().initOgury(activity);
                OguryBannerAdSize size = OguryBannerAdSize.SMALL_BANNER_320x50;
                oguryBanner = new OguryBannerAdView(activity);
                oguryBanner.setAdUnit("YOUR_OGURY_AD_UNIT_ID");
                oguryBanner.setAdSize(size);
                oguryBanner.setListener(oguryListener);
            } catch (Exception e) {
                e.printStackTrace();
                oguryBanner = null;
            }
            if (oguryBanner != null) {
                oguryBanner.setVisibility(View.GONE);
                container.addView(oguryBanner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            if (oguryBanner == null) return false;
        }
        // Backoff combines the fixed Ogury attempt key with the failure count that onAdError
        // maintains.
        int failedCount = prefs.getInt(oguryFailedKey, 0);
        if (AdManager.isInBackoff(
                prefs.getLong("prefOguryAttempt_YOUR_OGURY_AD_UNIT_ID", 0L),
                failedCount,
                true)) {
            return false;
        }
        try {
            // Refresh interval comes from prefOguryRefresh, default 50000 ms.
            long refreshMillis = AppUtils.prefsFor("prefOguryRefresh").getLong("prefOguryRefresh", 50000L);
            AdRefreshHandler task = new AdRefreshHandler(activity, oguryBanner, refreshMillis);
            refreshTask = task;
            task.setStatusListener(refreshListener);
            lastRequestTime = SystemClock.elapsedRealtime();
            task.scheduleRefresh(true);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("Ogury", "AppError", "BannerApp YOUR_OGURY_AD_UNIT_ID " + e);
            return false;
        }
        AnalyticsLogger.logEventChecked("Ogury", "BannerRequested", "App YOUR_OGURY_AD_UNIT_ID");
        return true;
    }

    /**
     * Returns true if any of the five network views exists and is VISIBLE; a null view counts as
     * not visible.
     */
    public final boolean isAnyVisible() {
        if (adMobBanner == null || adMobBanner.getVisibility() != View.VISIBLE) {
            if (appBrainBanner == null || appBrainBanner.getVisibility() != View.VISIBLE) {
                if (facebookBanner == null || facebookBanner.getVisibility() != View.VISIBLE) {
                    if (oguryBanner == null || oguryBanner.getVisibility() != View.VISIBLE) {
                        if (appLovinBanner == null || appLovinBanner.getVisibility() != View.VISIBLE) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows the view whose network code matches ad and sets every other existing view to GONE, so
     * a code with no view, such as 0, hides all of them; nothing changes while the activity is
     * finishing.
     */
    public final void updateVisibility(int ad) {
        if (activity.isFinishing())
            return;
        if (adMobBanner != null) {
            int visibility = adMobBanner.getVisibility();
            switch (ad) {
                case 1:
                    if (visibility != View.VISIBLE)
                        adMobBanner.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (visibility != View.GONE)
                        adMobBanner.setVisibility(View.GONE);
                    break;
            }
        }
        if (appBrainBanner != null) {
            int visibility = appBrainBanner.getVisibility();
            switch (ad) {
                case 4:
                    if (visibility != View.VISIBLE)
                        appBrainBanner.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (visibility != View.GONE)
                        appBrainBanner.setVisibility(View.GONE);
                    break;
            }
        }
        if (facebookBanner != null) {
            int visibility = facebookBanner.getVisibility();
            switch (ad) {
                case 7:
                    if (visibility != View.VISIBLE)
                        facebookBanner.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (visibility != View.GONE)
                        facebookBanner.setVisibility(View.GONE);
                    break;
            }
        }
        if (appLovinBanner != null) {
            int visibility = appLovinBanner.getVisibility();
            switch (ad) {
                case 13:
                    if (visibility != View.VISIBLE)
                        appLovinBanner.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (visibility != View.GONE)
                        appLovinBanner.setVisibility(View.GONE);
                    break;
            }
        }
        if (oguryBanner != null) {
            int visibility = oguryBanner.getVisibility();
            switch (ad) {
                case 12:
                    if (visibility != View.VISIBLE)
                        oguryBanner.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (visibility != View.GONE)
                        oguryBanner.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
