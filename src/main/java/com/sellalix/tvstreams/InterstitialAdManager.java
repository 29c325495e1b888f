/*
 * Runs a waterfall of interstitial ad networks for one activity. networkOrder holds network codes,
 * and loadCurrentNetwork sends the code at networkIndex to its loader: 1 AdMob, 4 AppBrain, 7
 * Facebook Audience Network, 12 Ogury, 13 AppLovin. When a loader declines or its SDK reports no
 * ad, tryNextNetwork moves to the next entry; once the list runs out, the result is posted through
 * dispatchResult. Each loader stamps its code into state.errorCode, and every SDK callback
 * compares against it, so callbacks from a network no longer being tried are ignored.
 * SharedPreferences attempt timestamps and failure counters feed AdManager.isInBackoff, and a
 * successful load clears the counter.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.ui.ActivityTracker;
import app.ui.AdManager;
import app.ui.AdPrivacy;
import app.ui.AnalyticsLogger;
import app.ui.HideLoadingRunnable;
import app.ui.InterstitialAdCloseTask;
import app.ui.MainActivityDelayedTask;
import app.ui.MarkReadyRunnable;
import app.ui.ShowLoadingRunnable;
import app.ui.StreamStateTracker;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryAdRequests;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ads.AdId;
import app.ads.AdListener2;
import app.ads.AdSettings2;
import app.ads.InterstitialBuilder;

public final class InterstitialAdManager {

    /**
     * One handler on the main looper, shared by every instance; removeCallbacks(timeoutTask) still
     * affects only this instance because timeoutTask is a per-instance Runnable.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public final Activity activity;
    /**
     * Progress record for whichever network is active. errorCode names that network; running,
     * loaded, seeking, stopped and failed are read by timeoutTask and the listeners. Each loader
     * calls reset() before stamping its own values.
     */
    public final StreamStateTracker state;
    public final SharedPreferences prefs;

    public final String admobUnitId;
    /**
     * facebookPlacement records the placement this facebookAd was built for, so loadFacebookAd can
     * destroy and rebuild it when the preference-selected placement changes.
     */
    public InterstitialAd facebookAd;
    public InterstitialAdListener facebookListener;
    public String facebookPlacement;

    public com.google.android.gms.ads.interstitial.InterstitialAd admobAd;
    public InterstitialBuilder appBrainAd;

    /**
     * The "" + prefix turns a null preference value into the string "null", so the key
     * concatenations below never receive null.
     */
    public final String oguryUnitId;
    public OguryInterstitialAd oguryAd = null;

    /**
     * Failure counters and last-attempt timestamps for the backoff check. AdMob keys use a fixed
     * suffix, while Ogury keys embed the unit id, so a different Ogury unit id starts with a fresh
     * count.
     */
    public final String admobFailedKey;
    public final String oguryFailedKey;
    public final String admobAttemptKey;
    public final String oguryAttemptKey;

    // Ordered chain of networks to try.
    public final int[] networkOrder;
    /**
     * Position in networkOrder; only tryNextNetwork advances it and only reset returns it to 0.
     */
    public int networkIndex = 0;
    /**
     * While true, tryNextNetwork returns at once, so the chain neither advances nor dispatches a
     * result.
     */
    public boolean halted = false;
    /**
     * Show and dismiss listeners forward their events only while this is non-null;
     * loadCurrentNetwork clears it before each attempt.
     */
    public LoadCallback pendingCallback = null;
    public ShowCallback callback = null;

    /**
     * Reads every unit id and key once; the SDK ad objects themselves are created lazily by the
     * loaders.
     */
    public InterstitialAdManager(MainActivity activity) {
        this.activity = activity;
        this.state = new StreamStateTracker();
        this.prefs = TVStreamsApplication.instance.appPrefs;
        this.admobUnitId = AdManager.getAdmobAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT");
        this.oguryUnitId = "" + AppUtils.prefsFor("prefOguryAdUnitIdInterstitial").getString("prefOguryAdUnitIdInterstitial", "OGURY_INTERSTITIAL_AD_UNIT_ID");
        this.admobFailedKey = "prefAdmobFailed_".concat("ADMOB_INTERSTITIAL_AD_UNIT");
        this.oguryFailedKey = "prefOguryFailed_".concat(oguryUnitId);
        this.admobAttemptKey = "prefAdmobAttempt_".concat("ADMOB_INTERSTITIAL_AD_UNIT");
        this.oguryAttemptKey = "prefOguryAttempt_".concat(oguryUnitId);
        // May be null; isNetworkIndexValid treats every index as out of range in that case, so the
        // chain ends immediately.
        this.networkOrder = AdManager.AdUtils.getNetworkOrder(activity, 2);
    }

    /**
     * Cancels any pending readiness check and rewinds to the first network without starting a
     * load; a later loadCurrentNetwork begins from entry 0.
     */
    public final void reset() {
        state.reset();
        MAIN_HANDLER.removeCallbacks(timeoutTask);
        networkIndex = 0;
        pendingCallback = null;
    }

    /**
     * Starts the network at networkIndex. An out-of-range index maps to 0, which hits the default
     * branch and advances. Example: networkOrder {1, 7, 13} at index 0 calls loadAdMobAd; if that
     * returns false because of backoff, tryNextNetwork raises the index to 1 and loadFacebookAd
     * runs.
     */
    public final void loadCurrentNetwork() {
        MAIN_HANDLER.removeCallbacks(timeoutTask);
        // A finishing activity stops the chain here without dispatching any result.
        if (activity.isFinishing()) return;
        pendingCallback = null;
        int network = isNetworkIndexValid(networkIndex) ? networkOrder[networkIndex] : 0;
        try {
            switch (network) {
                case 13:
                    if (!loadAppLovinAd()) tryNextNetwork();
                    return;
                case 12:
                    if (!loadOguryAd()) tryNextNetwork();
                    return;
                case 7:
                    if (!loadFacebookAd()) tryNextNetwork();
                    return;
                case 4:
                    if (!showAppBrainAd()) tryNextNetwork();
                    return;
                case 1:
                    if (!loadAdMobAd()) tryNextNetwork();
                    return;
                default:
                    tryNextNetwork();
                    return;
            }
        } catch (Exception err) {
            // An exception from a loader is logged and swallowed, so the chain stays on this entry
            // instead of advancing.
            AnalyticsLogger.logError(err, err, "AppError", "a");
        }
    }

    public final boolean isNetworkIndexValid(int index) {
        return networkOrder != null && index >= 0 && index < networkOrder.length;
    }

    /**
     * loadCurrentNetwork and this method call each other, so the recursion depth is bounded by
     * networkOrder.length. Example: with length 3 at index 2, index 3 is invalid, so the chain is
     * exhausted and the result is posted.
     */
    public final void tryNextNetwork() {
        MAIN_HANDLER.removeCallbacks(timeoutTask);
        if (halted) return;
        boolean exhausted = !isNetworkIndexValid(networkIndex + 1);
        if (!exhausted) {
            // Clears the previous network's flags so its late callbacks fail the errorCode checks
            // once the next loader stamps its own code.
            state.reset();
            MAIN_HANDLER.removeCallbacks(timeoutTask);
            networkIndex++;
            loadCurrentNetwork();
            return;
        }
        // The lambda reads state.errorCode when it runs, not when it is posted, so it reports
        // whatever code is current at that moment.
        MAIN_HANDLER.post(() -> dispatchResult(state.errorCode));
    }

    /**
     * A network reported that it has no ad: while it is still the one being tried, the chain moves
     * on (or, for activity types 1 and below, the state is just reset).
     */
    public final void onNetworkFailed(int network) {
        // Ignores failures from a network that is no longer the active one, so a late error cannot
        // skip the current network.
        if (state.errorCode != network) return;
        if (ActivityTracker.getActivityType(activity) > 1) {
            tryNextNetwork();
        } else {
            state.reset();
        }
    }

    /**
     * Posts at the front of the queue so the task runs ahead of messages already waiting; the
     * AdMob dismiss path passes (1, -3).
     */
    public final void postFailure(int delay, int reason) {
        MAIN_HANDLER.postAtFrontOfQueue(new MainActivityDelayedTask(this, delay, reason));
    }

    /**
     * Cancels the readiness check first so it cannot fire after the result has been delivered.
     */
    public final void dispatchResult(int errorCode) {
        MAIN_HANDLER.removeCallbacks(timeoutTask);
        MAIN_HANDLER.postAtFrontOfQueue(new InterstitialAdCloseTask(this, errorCode));
    }

    /**
     * Only initialises the SDK and logs the unit; no ad object is created here, since admobAd is
     * set only by admobLoadListener.onAdLoaded.
     */
    public final void initAdMob() {
        if (!AdManager.getInstance().admobInterstitialEnabled) return;
        if (!AdManager.getInstance().initAdmob()) return;
        AnalyticsLogger.logEventChecked("AdMob", "AdUnit", admobUnitId);
    }

    /**
     * The backoff check applies only while an AdMob ad is already held, so with admobAd null a
     * request always goes out. Returns true once the request is issued; the outcome arrives later
     * through admobLoadListener.
     */
    public final boolean loadAdMobAd() {
        Activity a = activity;
        if (admobAd != null && AdManager.isInBackoff(prefs.getLong(admobAttemptKey, 0L), prefs.getInt(admobFailedKey, 0), false)) {
            return false;
        }
        if (admobAd == null) {
            initAdMob();
        }
        state.reset();
        // The AdMob code lets admob callbacks recognise themselves; startedAt receives a
        // per-network constant here as in the other loaders.
        state.errorCode = 1;
        state.startedAt = 259200000L;
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            Bundle bundle = new Bundle();
            // The bundle carrying in_app_placement is attached to the request only in the branch
            // below.
            bundle.putInt("in_app_placement", state.retryLimit);
            boolean needsAdmob = false;
            try {
                needsAdmob = ConsentInformation.getInstance(a).isRequestLocationInEeaOrUnknown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The npa extra is sent only when the request location is in the EEA or unknown and
            // personalized consent is absent.
            if (needsAdmob && !AdPrivacy.hasPersonalizedConsent(a)) {
                bundle.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            AdRequest adRequest = builder.build();
            // The attempt is stamped before load is called, so backoff counts this attempt even if
            // the call throws.
            prefs.edit().putLong(admobAttemptKey, System.currentTimeMillis()).apply();
            state.running = true;
            state.startTime = SystemClock.elapsedRealtime();
            com.google.android.gms.ads.interstitial.InterstitialAd.load(a, admobUnitId, adRequest, admobLoadListener);
            AnalyticsLogger.logEventChecked("AdMob", "InterstitialRequested", "App");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("AdMob", "AppError", "InterstitialApp_" + e);
            return false;
        }
    }

    /**
     * Builds the AppBrain interstitial but does not request it; the request happens in
     * showAppBrainAd through init(activity). A failure here leaves appBrainAd null, which makes
     * showAppBrainAd decline.
     */
    public final void loadAppBrainAd() {
        if (!AdManager.getInstance().appbrainInterstitialEnabled) return;
        if (!AdManager.getInstance().initPresage(activity.getApplicationContext())) return;
        try {
            AdId adId;
            // Picks the ad id from retryLimit: 3, 4 and 5 map to the close, timer and backup ids,
            // and any other value maps to the main id.
            switch (state.retryLimit) {
                case 3:
                    adId = AdId.custom("APPBRAIN_INTERSTITIAL_CLOSE_AD_ID");
                    break;
                case 4:
                    adId = AdId.custom("APPBRAIN_INTERSTITIAL_TIMER_AD_ID");
                    break;
                case 5:
                    adId = AdId.custom("APPBRAIN_INTERSTITIAL_BACKUP_AD_ID");
                    break;
                default:
                    adId = AdId.custom("APPBRAIN_INTERSTITIAL_MAIN_AD_ID");
                    break;
            }
            AdSettings2 settings = new AdSettings2();
            appBrainAd = new InterstitialBuilder(settings);
            appBrainAd.setAdId(adId);
            appBrainAd.setListener2(appBrainListener);
        } catch (Exception e) {
            e.printStackTrace();
            appBrainAd = null;
            AnalyticsLogger.logEventChecked("AppBrain", "AppError", "InterstitialApp_" + e);
        }
    }

    /**
     * AppBrain has no backoff check. Once built, the builder is reused by later calls instead of
     * being rebuilt.
     */
    public final boolean showAppBrainAd() {
        if (appBrainAd == null) {
            loadAppBrainAd();
            if (appBrainAd == null) return false;
        }
        state.reset();
        state.errorCode = 4;
        state.startedAt = -1L;
        try {
            state.running = true;
            state.startTime = SystemClock.elapsedRealtime();
            appBrainAd.init(activity);
            AnalyticsLogger.logEventChecked("AppBrain", "InterstitialRequested", "App");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("AppBrain", "AppError", "InterstitialApp_" + e);
            return false;
        }
    }

    public final boolean loadFacebookAd() {
        // The placement preference key embeds retryLimit, so retryLimit 2 reads
        // "prefFANPlacement2"; an empty placement id makes this network decline.
        String placementKey = "prefFANPlacement" + state.retryLimit;
        String placementId = AppUtils.prefsFor(placementKey).getString(placementKey, "FAN_INTERSTITIAL_PLACEMENT_ID");
        if (TextUtils.isEmpty(placementId)) return false;
        // Backoff keys are per placement, so each placement keeps its own attempt time and failure
        // count.
        String localAttemptKey = "prefFANAttempt_".concat(placementId);
        String localFailedKey = "prefFANFailed_".concat(placementId);
        if (AdManager.isInBackoff(prefs.getLong(localAttemptKey, 0L), prefs.getInt(localFailedKey, 0), false)) {
            return false;
        }
        // A placement change destroys the old ad so the rebuilt one targets the new placement.
        if (!placementId.equals(facebookPlacement) && facebookAd != null) {
            facebookAd.destroy();
            facebookAd = null;
        }
        if (facebookAd == null) {
            initFacebook(placementId);
            if (facebookAd == null) return false;
        }
        state.reset();
        state.errorCode = 7;
        state.startedAt = 10800000L;
        prefs.edit().putLong(localAttemptKey, System.currentTimeMillis()).apply();
        try {
            // The listener built in initFacebook is attached through the load config rather than
            // to the ad object.
            facebookAd.loadAd(facebookAd.buildLoadAdConfig()
                    .withAdListener(facebookListener)
                    .build());
            state.running = true;
            state.startTime = SystemClock.elapsedRealtime();
            AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialRequested", "App " + facebookAd.getPlacementId());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEventChecked("FacebookAudience", "AppError", "InterstitialApp_" + facebookAd.getPlacementId() + " " + e);
            return false;
        }
    }

    /**
     * Creates the ad and its listener together, and records facebookPlacement only if both
     * succeed; on an exception facebookAd is reset to null so loadFacebookAd declines.
     */
    public final void initFacebook(String placementId) {
        if (!AdManager.getInstance().facebookInterstitialEnabled) return;
        if (!AdManager.getInstance().initFacebook()) return;
        try {
            facebookAd = new InterstitialAd(activity, placementId);
            facebookListener = new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialLoaded", "App " + ad.getPlacementId());
                    // The failure counter is cleared even when Facebook is no longer the active
                    // network.
                    prefs.edit().remove("prefFANFailed_" + ad.getPlacementId()).apply();
                    if (state.errorCode != 7) return;
                    notifyLoaded(InterstitialAdManager.this, 7);
                    MAIN_HANDLER.removeCallbacks(timeoutTask);
                    // Re-arms the delayed readiness check after cancelling any earlier one, so
                    // only one copy is ever queued.
                    MAIN_HANDLER.postDelayed(timeoutTask, 2700000L);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialClicked", "App " + ad.getPlacementId());
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    String errorMsg = adError.getErrorMessage();
                    if (AdManager.isHostBlocked("facebook")) errorMsg = errorMsg + " BLOCKED IN HOSTS";
                    AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialError", "App " + ad.getPlacementId() + " " + errorMsg);
                    int severity = AdManager.getFacebookErrorType(adError);
                    // Error categories 0 and 3 count a failure and advance the chain, 1 and 2
                    // advance without counting, and any other category ends here. Example:
                    // category 2 skips the counter and posts onNetworkFailed(7).
                    if (severity == 0 || severity == 3) {
                        String fanKey = "prefFANFailed_" + ad.getPlacementId();
                        prefs.edit().putInt(fanKey, prefs.getInt(fanKey, 0) + 1).apply();
                    } else if (severity != 1 && severity != 2) {
                        return;
                    }
                    MAIN_HANDLER.post(() -> onNetworkFailed(7));
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AdManager.getInstance().lastShownTime = SystemClock.elapsedRealtime();
                    AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialShowed", "App " + ad.getPlacementId());
                    // Shown and dismissed events reach the close flow only while a pendingCallback
                    // is set and Facebook is still the active network.
                    if (pendingCallback == null) return;
                    if (state.errorCode != 7) return;
                    notifyShown(InterstitialAdManager.this, 7);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AdManager.getInstance().lastLoadTime = SystemClock.elapsedRealtime();
                    AnalyticsLogger.logEventChecked("FacebookAudience", "InterstitialClosed", "App " + ad.getPlacementId());
                    if (pendingCallback == null) return;
                    if (state.errorCode != 7) return;
                    notifyDismissed(InterstitialAdManager.this, 7);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            facebookPlacement = placementId;
        } catch (Exception e) {
            e.printStackTrace();
            facebookAd = null;
            AnalyticsLogger.logEventChecked("FacebookAudience", "AppError", "InterstitialApp_" + placementId + " " + e);
        }
    }

    /**
     * Runs without a try block, so an exception here reaches the catch in loadCurrentNetwork,
     * which logs it and stays on this entry.
     */
    public final void initOgury() {
        if (!AdManager.getInstance().oguryInterstitialEnabled) return;
        AdManager.getInstance().initOgury(activity);
        oguryAd = new OguryInterstitialAd(activity, oguryUnitId);
        OguryAdRequests.setAdContentThreshold("PG");
        oguryAd.setListener(oguryListener);
    }

    public final boolean loadOguryAd() {
        // The backoff check runs before the ad object is created, so a network in backoff is
        // skipped without initialising the SDK.
        if (AdManager.isInBackoff(prefs.getLong(oguryAttemptKey, 0L), prefs.getInt(oguryFailedKey, 0), false)) {
            return false;
        }
        if (oguryAd == null) {
            initOgury();
            if (oguryAd == null) return false;
        }
        prefs.edit().putLong(oguryAttemptKey, System.currentTimeMillis()).apply();
        state.reset();
        state.errorCode = 12;
        state.startedAt = 86400000L;
        AnalyticsLogger.logEventChecked("Ogury", "InterstitialRequested", "App " + oguryUnitId);
        state.running = true;
        state.startTime = SystemClock.elapsedRealtime();
        oguryAd.load();
        return true;
    }

    /**
     * applovinService is set only when the network is enabled and its SDK initialises; if it stays
     * null, loadAppLovinAd declines.
     */
    public final void initAppLovin() {
        if (!AdManager.getInstance().appLovinInterstitialEnabled) return;
        if (!AdManager.getInstance().initAppLovin(activity)) return;
        applovinService = AppLovinSdk.getInstance(activity).getAdService();
    }

    public final boolean loadAppLovinAd() {
        SharedPreferences prefs = this.prefs;
        // The zone comes from retryLimit and from whether this is the first AppLovin entry in
        // networkOrder.
        String placementId = AdManager.getAdUnitId(state.retryLimit, AdManager.isFirstOccurrence(networkIndex, networkOrder));
        // An empty zone uses the suffix "Interstitial", giving "prefAppLovinAttempt_Interstitial";
        // adReceived and failedToReceiveAd apply the same fallback, so all three use the same
        // keys.
        String attemptKey = new StringBuilder("prefAppLovinAttempt_")
                .append(TextUtils.isEmpty(placementId) ? "Interstitial" : placementId).toString();
        String failedKey = new StringBuilder("prefAppLovinFailed_")
                .append(TextUtils.isEmpty(placementId) ? "Interstitial" : placementId).toString();
        if (AdManager.isInBackoff(prefs.getLong(attemptKey, 0L), prefs.getInt(failedKey, 0), false)) {
            return false;
        }
        if (applovinService == null) {
            initAppLovin();
            if (applovinService == null) return false;
        }
        prefs.edit().putLong(attemptKey, System.currentTimeMillis()).apply();
        state.reset();
        state.errorCode = 13;
        state.startedAt = 86400000L;
        AnalyticsLogger.logEventChecked("AppLovin", "InterstitialRequested", "App " + placementId);
        state.running = true;
        state.startTime = SystemClock.elapsedRealtime();
        // Saved because failedToReceiveAd receives only an int code and needs the zone to rebuild
        // the failure key.
        applovinZone = placementId;
        // An empty zone falls back to a request by interstitial size instead of by zone.
        if (TextUtils.isEmpty(placementId)) {
            applovinService.loadNextAd(AppLovinAdSize.INTERSTITIAL, applovinLoadListener);
        } else {
            applovinService.loadNextAdForZoneId(placementId, applovinLoadListener);
        }
        return true;
    }

    /**
     * Each notify helper posts at the front of the queue, so its state change runs before other
     * pending messages.
     */
    public static void notifyLoaded(InterstitialAdManager manager, int errorCode) {
        MAIN_HANDLER.postAtFrontOfQueue(new MarkReadyRunnable(manager, errorCode));
    }

    public static void notifyShown(InterstitialAdManager manager, int errorCode) {
        MAIN_HANDLER.postAtFrontOfQueue(new ShowLoadingRunnable(manager, errorCode));
    }

    public static void notifyDismissed(InterstitialAdManager manager, int errorCode) {
        MAIN_HANDLER.postAtFrontOfQueue(new HideLoadingRunnable(manager, errorCode));
    }

    /**
     * Delayed readiness check for the active network. While the ad still reports ready, it
     * re-posts itself every 300000 ms; otherwise it dispatches the result. Example: a Facebook ad
     * invalidated after loading sets state.failed, ready ends false, and dispatchResult(7) runs.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            boolean shouldFail;
            // shouldFail is true when the active network's ad object is null or its code is not 1,
            // 4, 7, 12 or 13; the method then returns without dispatching or re-arming.
            switch (state.errorCode) {
                case 1:
                    shouldFail = admobAd == null;
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                default:
                    shouldFail = true;
                    break;
                case 4:
                    shouldFail = appBrainAd == null;
                    break;
                case 7:
                    shouldFail = facebookAd == null;
                    break;
                case 12:
                    shouldFail = oguryAd == null;
                    break;
                case 13:
                    shouldFail = applovinAd == null;
                    break;
            }
            // A finishing or destroyed activity, an ad on screen (seeking) or already shown
            // (stopped), or a request that never started all end the check quietly, without
            // re-arming.
            if (shouldFail || activity.isFinishing() || activity.isDestroyed() || !state.running || state.seeking || state.stopped) {
                return;
            }
            boolean ready = false;
            if (!activity.isFinishing() && isNetworkIndexValid(networkIndex)) {
                switch (state.errorCode) {
                    case 1:
                        if (admobAd != null) {
                            // At this point `admobAd` is non-null, so the mismatch is logged when
                            // `state.isPlayable()` is false.
                            if (state.isPlayable() == (admobAd == null)) {
                                AnalyticsLogger.logEventChecked("AdMob", "InterstitialError", "App isReady mismatch");
                            }
                            ready = admobAd != null;
                        }
                        break;
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    default:
                        break;
                    case 4:
                        // AppBrain is ready only when both the app-level check and
                        // state.isPlayable() agree.
                        ready = AppUtils.isAppBrainReady(activity) && state.isPlayable();
                        break;
                    case 7:
                        if (facebookAd != null) {
                            // An ad that loaded and was later invalidated is marked failed so
                            // later readers see the loss.
                            if (state.loaded && facebookAd.isAdInvalidated()) {
                                state.failed = true;
                            }
                            ready = facebookAd.isAdLoaded() && !facebookAd.isAdInvalidated();
                        }
                        break;
                    case 12:
                        if (oguryAd != null) {
                            if (state.loaded && !oguryAd.isLoaded()) {
                                state.failed = true;
                            }
                            if (state.isPlayable() != oguryAd.isLoaded()) {
                                AnalyticsLogger.logEventChecked("Ogury", "InterstitialError", "App isReady mismatch " + oguryUnitId);
                            }
                            ready = oguryAd.isLoaded();
                        }
                        break;
                    case 13:
                        if (applovinService != null) {
                            // Logs when the ad held and state.isPlayable() disagree; readiness
                            // requires both.
                            if (state.isPlayable() == (applovinAd == null)) {
                                AnalyticsLogger.logEventChecked("AppLovin", "InterstitialError", "App isReady mismatch " + applovinZone);
                            }
                            ready = applovinAd != null && state.isPlayable();
                        }
                        break;
                }
            }
            if (!ready) {
                dispatchResult(state.errorCode);
            } else {
                // Re-posts this same Runnable, so removeCallbacks(timeoutTask) elsewhere still
                // cancels it.
                MAIN_HANDLER.postDelayed(this, 300000L);
            }
        }
    };

    public final FullScreenContentCallback admobListener = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            AnalyticsLogger.logEventChecked("AdMob", "InterstitialClicked", "App");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // For the active AdMob ad, a dismissal while a callback is pending and the ad is on
            // screen (seeking) notifies the dismissal. A pending callback without seeking goes to
            // postFailure, and no pending callback delivers the result directly.
            if (state.errorCode != 1) return;
            if (pendingCallback != null) {
                if (state.seeking) {
                    AnalyticsLogger.logEventChecked("AdMob", "InterstitialClosed", "App");
                    AdManager.getInstance().lastLoadTime = SystemClock.elapsedRealtime();
                    notifyDismissed(InterstitialAdManager.this, 1);
                } else {
                    postFailure(1, -3);
                }
            } else {
                dispatchResult(1);
            }
        }

        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdShowedFullScreenContent() {
            AdManager.getInstance().lastShownTime = SystemClock.elapsedRealtime();
            AnalyticsLogger.logEventChecked("AdMob", "InterstitialShowed", "App");
            if (pendingCallback == null) return;
            if (state.errorCode != 1) return;
            notifyShown(InterstitialAdManager.this, 1);
        }
    };

    /**
     * Every load failure raises the counter regardless of error type. Example: a stored count of 2
     * becomes 3. The message records whether the ad had loaded and been shown.
     */
    public final InterstitialAdLoadCallback admobLoadListener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError p0) {
            admobAd = null;
            int tries = prefs.getInt(admobFailedKey, 0);
            prefs.edit().putInt(admobFailedKey, tries + 1).apply();
            String msg = p0 + "-" +
                    (state.loaded ? "Loaded" : "Not_loaded") + "-" +
                    (state.seeking ? "Showed" : "Not_showed");
            if (AdManager.isHostBlocked("admob")) msg = msg + " BLOCKED IN HOSTS";
            AnalyticsLogger.logEventChecked("AdMob", "InterstitialError", "App " + msg);
            if (state.errorCode != 1) return;
            // Same branch as onNetworkFailed, but run inline instead of posted.
            if (ActivityTracker.getActivityType(activity) > 1) {
                tryNextNetwork();
            } else {
                state.reset();
            }
        }

        @Override
        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd p0) {
            AnalyticsLogger.logEventChecked("AdMob", "InterstitialLoaded", "App");
            prefs.edit().remove(admobFailedKey).apply();
            // The ad is kept even when AdMob is no longer active, which turns on the backoff check
            // in later loadAdMobAd calls.
            admobAd = p0;
            if (state.errorCode != 1) return;
            notifyLoaded(InterstitialAdManager.this, 1);
        }
    };

    public final OguryInterstitialAdListener oguryListener = new OguryInterstitialAdListener() {
        @Override
        public void onAdClosed() {
            AdManager.getInstance().lastLoadTime = SystemClock.elapsedRealtime();
            AnalyticsLogger.logEventChecked("Ogury", "InterstitialClosed", "App " + oguryUnitId);
            if (pendingCallback == null) return;
            if (state.errorCode != 12) return;
            notifyDismissed(InterstitialAdManager.this, 12);
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdDisplayed() {
            AdManager.getInstance().lastShownTime = SystemClock.elapsedRealtime();
            AnalyticsLogger.logEventChecked("Ogury", "InterstitialShowed", "App " + oguryUnitId);
            if (pendingCallback == null) return;
            if (state.errorCode != 12) return;
            notifyShown(InterstitialAdManager.this, 12);
        }

        @Override
        public void onAdError(OguryError oguryError) {
            AnalyticsLogger.logEventChecked("Ogury", "InterstitialError", "App " + oguryUnitId + " " + oguryError.toString());
            // Error categories 0 and 3 count a failure, 1 and 2 advance without counting, and
            // category 100 and any other category never reach onNetworkFailed.
            switch (AdManager.getErrorTypeForStatus(oguryError.getErrorCode())) {
                case 0:
                case 3:
                    prefs.edit().putInt(oguryFailedKey, prefs.getInt(oguryFailedKey, 0) + 1).apply();
                    break;
                case 1:
                case 2:
                    break;
                // Category 100 does not advance the chain. It dispatches a result only when Ogury
                // is active and its ad had loaded and is not on screen.
                case 100:
                    if (state.errorCode != 12) return;
                    if (state.loaded && !state.seeking) dispatchResult(12);
                    return;
                default:
                    return;
            }
            MAIN_HANDLER.post(() -> onNetworkFailed(12));
        }

        @Override
        public void onAdLoaded() {
            AnalyticsLogger.logEventChecked("Ogury", "InterstitialLoaded", "App " + oguryUnitId);
            prefs.edit().remove(oguryFailedKey).apply();
            if (state.errorCode != 12) return;
            notifyLoaded(InterstitialAdManager.this, 12);
        }
    };

    /**
     * Clicks stamp the shared "prefAppbrainAttempt_All" key. onAdDismissed updates lastShownTime
     * and sends the shown notification, while onVisibilityChanged updates lastLoadTime and sends
     * the dismissed notification whatever its flag.
     */
    public final AdListener2 appBrainListener = new AdListener2() {
        @Override
        public void onAdClicked() {
            prefs.edit().putLong("prefAppbrainAttempt_All", System.currentTimeMillis()).apply();
            AnalyticsLogger.logEventChecked("AppBrain", "InterstitialClicked", "App");
        }

        @Override
        public void onAdDismissed() {
            AdManager.getInstance().lastShownTime = SystemClock.elapsedRealtime();
            AnalyticsLogger.logEventChecked("AppBrain", "InterstitialShowed", "App");
            if (pendingCallback == null) return;
            if (state.errorCode != 4) return;
            notifyShown(InterstitialAdManager.this, 4);
        }

        @Override
        public void onAdLoaded() {
            AnalyticsLogger.logEventChecked("AppBrain", "InterstitialLoaded", "App");
            if (state.errorCode != 4) return;
            notifyLoaded(InterstitialAdManager.this, 4);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            AdManager.getInstance().lastLoadTime = SystemClock.elapsedRealtime();
            AnalyticsLogger.logEventChecked("AppBrain", "InterstitialClosed", "App");
            if (pendingCallback == null) return;
            if (state.errorCode != 4) return;
            notifyDismissed(InterstitialAdManager.this, 4);
        }

        @Override
        public void onAdFailed(AdError2 adError) {
            // AppBrain failures advance the chain without touching any failure counter.
            MAIN_HANDLER.post(() -> onNetworkFailed(4));
            AnalyticsLogger.logEventChecked("AppBrain", "InterstitialError", "App " + adError.toString());
        }
    };

    public AppLovinInterstitialAdDialog applovinDialog = null;
    public AppLovinAdService applovinService = null;

    public final AppLovinAdLoadListener applovinLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            String zoneId = appLovinAd.getZoneId();
            StringBuilder sb = new StringBuilder("prefAppLovinFailed_");
            // Rebuilds the same failure key loadAppLovinAd used, including the "Interstitial"
            // fallback for an empty zone.
            if (TextUtils.isEmpty(zoneId)) zoneId = "Interstitial";
            String failedKey = sb.append(zoneId).toString();
            prefs.edit().remove(failedKey).apply();
            AnalyticsLogger.logEventChecked("AppLovin", "InterstitialLoaded", "App " + appLovinAd.getZoneId());
            if (state.errorCode != 13) return;
            // Unlike AdMob, the ad is stored only while AppLovin is still the active network.
            applovinAd = appLovinAd;
            notifyLoaded(InterstitialAdManager.this, 13);
        }

        @Override
        public void failedToReceiveAd(int p0) {
            AnalyticsLogger.logEventChecked("AppLovin", "InterstitialError", "App " + applovinZone + " " + p0);
            String failedKey = new StringBuilder("prefAppLovinFailed_")
                    .append(TextUtils.isEmpty(applovinZone) ? "Interstitial" : applovinZone).toString();
            // Error categories 0 and 3 count a failure for this zone, 1 and 2 advance without
            // counting, and any other category ends here.
            switch (AdManager.getErrorTypeForCode(p0)) {
                case 0:
                case 3:
                    prefs.edit().putInt(failedKey, prefs.getInt(failedKey, 0) + 1).apply();
                    break;
                case 1:
                case 2:
                    break;
                default:
                    return;
            }
            MAIN_HANDLER.post(() -> onNetworkFailed(13));
        }
    };

    /**
     * volatile makes a write from any thread visible to later reads, such as the null check in
     * timeoutTask.
     */
    public volatile AppLovinAd applovinAd = null;
    public String applovinZone;

    public interface ShowCallback {
    }

    /**
     * Both interfaces declare no methods; in this class pendingCallback is only compared with
     * null.
     */
    public interface LoadCallback {
    }
}
