/*
 * Keeps one banner ad refreshed on a timer through the Android message queue. Each constructor
 * binds the handler to one banner view of one ad network, held weakly along with its activity, and
 * requestAd takes the branch for whichever view reference is set. scheduleRefresh can load an ad
 * at once and posts a delayed refresh message; handleMessage re-checks the activity, asks for an
 * automatic load and posts itself again while active is true. Last-request times are static, so
 * every handler for the same network shares one 30-second throttle.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.applovin.mediation.ads.MaxAdView;
import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.TVStreamsApplication;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.ogury.ed.OguryBannerAdView;

import java.lang.ref.WeakReference;

public final class AdRefreshHandler extends Handler {
    /**
     * Only message code this handler posts or handles; removing it before each post keeps at most
     * one refresh pending.
     */
    private static final int MSG_REFRESH_AD = 4;
    /**
     * Per-network elapsedRealtime stamps of the last load, shared by all instances; the throttle
     * in requestAd compares against these.
     */
    public static long lastAdmobRequestTime = 0L;
    public static long lastAppLovinRequestTime = 0L;
    public static long lastFacebookRequestTime = 0L;
    public static long lastOguryRequestTime = 0L;
    public AdListener adListener;
    public final WeakReference<Activity> activityRef;
    /**
     * Gates rescheduling: scheduleRefresh and handleMessage post the next refresh only while this
     * is true.
     */
    public boolean active = false;
    public com.google.android.gms.ads.AdRequest admobAdRequest;
    public WeakReference<com.google.android.gms.ads.AdView> admobViewRef;
    public WeakReference<AdView> facebookViewRef;
    /**
     * Delay between automatic refreshes; constructors keep the 40 s default when passed zero or a
     * negative interval.
     */
    public long intervalMillis = 40000L;
    public String oguryAdUnitId;
    public WeakReference<MaxAdView> appLovinViewRef;
    public WeakReference<OguryBannerAdView> oguryViewRef;
    public final SharedPreferences prefs;
    /**
     * Called just before each load with a fixed code per branch: 1 for AdMob, 7 for Facebook, 12
     * for Ogury, 13 for AppLovin.
     */
    public interface AdStatusListener {
        void onStatusChanged(int network);
    }
    public AdStatusListener statusListener;

    public final void setStatusListener(AdStatusListener listener) {
        statusListener = listener;
    }

    public final void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Stops the refresh loop; reset() and a scheduleRefresh call start it again.
     */
    public final void destroy() {
        active = false;
        removeMessages(MSG_REFRESH_AD);
    }

    /**
     * Only sets the flag; nothing is posted until scheduleRefresh runs.
     */
    public final void reset() {
        active = true;
    }

    /**
     * Each constructor sets exactly one view reference, which decides the branch requestAd takes;
     * the AdMob constructor also stores the request reused on every load.
     */
    public AdRefreshHandler(Activity activity, AdView adView, long intervalMillis) {
        if (intervalMillis > 0) {
            this.intervalMillis = intervalMillis;
        }
        facebookViewRef = new WeakReference<>(adView);
        prefs = TVStreamsApplication.instance.appPrefs;
        activityRef = new WeakReference<>(activity);
    }

    public AdRefreshHandler(Activity activity, OguryBannerAdView oguryAdView, long intervalMillis) {
        if (intervalMillis > 0) {
            this.intervalMillis = intervalMillis;
        }
        oguryViewRef = new WeakReference<>(oguryAdView);
        prefs = TVStreamsApplication.instance.appPrefs;
        activityRef = new WeakReference<>(activity);
        oguryAdUnitId = "YOUR_OGURY_BANNER_AD_UNIT_ID";
    }

    public AdRefreshHandler(Activity activity, com.google.android.gms.ads.AdView admobAdView, com.google.android.gms.ads.AdRequest admobAdRequestInstance, long intervalMillis) {
        prefs = TVStreamsApplication.instance.appPrefs;
        admobAdRequest = admobAdRequestInstance;
        if (intervalMillis > 0) {
            this.intervalMillis = intervalMillis;
        }
        admobViewRef = new WeakReference<>(admobAdView);
        activityRef = new WeakReference<>(activity);
    }

    public AdRefreshHandler(Activity activity, MaxAdView maxAdView, long intervalMillis) {
        if (intervalMillis > 0) {
            this.intervalMillis = intervalMillis;
        }
        appLovinViewRef = new WeakReference<>(maxAdView);
        prefs = TVStreamsApplication.instance.appPrefs;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Loads one ad on the bound network unless skipped. Automatic requests are skipped within 30 s
     * of that network's last load, when the view is not VISIBLE, or when the activity type is
     * below 5; manual requests bypass these checks. Example: with a 10 s interval, ticks at 10 s
     * and 20 s after a load return early and the tick at 30 s loads.
     */
    public final void requestAd(boolean isManualRequest, Activity activity) {
        long timeSinceLastRequest;

        if (admobViewRef != null) {
            com.google.android.gms.ads.AdView adMobBannerView = admobViewRef.get();
            if (adMobBannerView == null) {
                // The view is gone, so the pending refresh is dropped; when called from
                // handleMessage, it is posted again afterwards while active is still true.
                removeMessages(MSG_REFRESH_AD);
                return;
            }

            timeSinceLastRequest = SystemClock.elapsedRealtime() - lastAdmobRequestTime;
            if (!isManualRequest && timeSinceLastRequest < 30000L) {
                return;
            }

            if (!isManualRequest && (adMobBannerView.getVisibility() != View.VISIBLE || ActivityTracker.getActivityType(activity) < 5)) {
                return;
            }

            if (statusListener != null) {
                statusListener.onStatusChanged(1);
            }
            // Logs the gap since the previous load, so it must run before the stamp below is
            // overwritten.
            AnalyticsLogger.logEventInternal("AdMob", "BannerRequested", "App", SystemClock.elapsedRealtime() - lastAdmobRequestTime);
            lastAdmobRequestTime = SystemClock.elapsedRealtime();
            SharedPreferences.Editor edit = prefs.edit();
            String adUnitId = adMobBannerView.getAdUnitId();
            Handler handler = AdManager.mainHandler;
            // Keep only the unit part after the slash
            try {
                // lastIndexOf gives -1 when there is no slash, so the whole id is kept; for
                // example "a/b/123" becomes "123".
                adUnitId = adUnitId.substring(adUnitId.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Records the wall-clock attempt time under a per-unit key, apart from the
            // elapsedRealtime throttle stamp.
            edit.putLong("prefAdmobAttempt_".concat(adUnitId), System.currentTimeMillis()).apply();
            try {
                adMobBannerView.loadAd(admobAdRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (statusListener == null) return;
            }
        } else if (facebookViewRef != null) {
            AdView adView = facebookViewRef.get();
            if (adView == null) {
                removeMessages(MSG_REFRESH_AD);
                return;
            }

            timeSinceLastRequest = SystemClock.elapsedRealtime() - lastFacebookRequestTime;
            if (!isManualRequest && timeSinceLastRequest < 30000L) {
                return;
            }

            if (!isManualRequest && (adView.getVisibility() != View.VISIBLE || ActivityTracker.getActivityType(activity) < 5)) {
                return;
            }

            if (statusListener != null) {
                statusListener.onStatusChanged(7);
            }
            AnalyticsLogger.logEventInternal("FacebookAudience", "BannerRequested", "App", SystemClock.elapsedRealtime() - lastFacebookRequestTime);
            lastFacebookRequestTime = SystemClock.elapsedRealtime();
            prefs.edit().putLong("prefFANAttempt_" + adView.getPlacementId(), System.currentTimeMillis()).apply();
            try {
                // Builds a fresh load config on each request, so a listener set through
                // setAdListener after construction is attached on the next load.
                adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (statusListener == null) return;
            }
        } else if (oguryViewRef != null) {
            OguryBannerAdView oguryBannerAdView = oguryViewRef.get();
            if (oguryBannerAdView == null) {
                removeMessages(MSG_REFRESH_AD);
                return;
            }

            timeSinceLastRequest = SystemClock.elapsedRealtime() - lastOguryRequestTime;
            if (!isManualRequest && timeSinceLastRequest < 30000L) {
                return;
            }

            if (!isManualRequest && (oguryBannerAdView.getVisibility() != View.VISIBLE || ActivityTracker.getActivityType(activity) < 5)) {
                return;
            }

            if (statusListener != null) {
                statusListener.onStatusChanged(12);
            }
            AnalyticsLogger.logEventInternal("Ogury", "BannerRequested", "App", SystemClock.elapsedRealtime() - lastOguryRequestTime);
            lastOguryRequestTime = SystemClock.elapsedRealtime();
            // Keyed by the id fixed in the Ogury constructor, not read from the view.
            prefs.edit().putLong("prefOguryAttempt_" + oguryAdUnitId, System.currentTimeMillis()).apply();
            try {
                oguryBannerAdView.loadAd();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (statusListener == null) return;
            }
        } else if (appLovinViewRef == null) {
            return;
        } else {
            MaxAdView maxAdView = appLovinViewRef.get();
            if (maxAdView == null) {
                removeMessages(MSG_REFRESH_AD);
                return;
            }

            timeSinceLastRequest = SystemClock.elapsedRealtime() - lastAppLovinRequestTime;
            if (!isManualRequest && timeSinceLastRequest < 30000L) {
                return;
            }

            if (!isManualRequest && (maxAdView.getVisibility() != View.VISIBLE || ActivityTracker.getActivityType(activity) < 5)) {
                return;
            }

            if (statusListener != null) {
                statusListener.onStatusChanged(13);
            }
            AnalyticsLogger.logEventInternal("AppLovin", "BannerRequested", "App", SystemClock.elapsedRealtime() - lastAppLovinRequestTime);
            lastAppLovinRequestTime = SystemClock.elapsedRealtime();
            String adUnitId = maxAdView.getAdUnitId();
            // Falls back to a fixed key suffix when the view reports no unit id.
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = "Banner";
            }
            prefs.edit().putLong("prefAppLovinAttempt_" + adUnitId, System.currentTimeMillis()).apply();
            try {
                maxAdView.loadAd();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (statusListener == null) return;
            }
        }
    }

    /**
     * With isManualRequest true, sets active to whether the activity type is at least 5 and loads
     * at once, then posts the next refresh after intervalMillis if active. With false, it posts
     * only when active is already true, as after reset(). A missing, finishing or destroyed
     * activity stops the loop.
     */
    public final void scheduleRefresh(boolean isManualRequest) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            active = false;
            removeMessages(MSG_REFRESH_AD);
            return;
        } else if (activity.isDestroyed()) {
            active = false;
            removeMessages(MSG_REFRESH_AD);
            return;
        } else {
            if (isManualRequest) {
                active = ActivityTracker.getActivityType(activity) >= 5;
                requestAd(true, activity);
            }
            if (active) {
                // Removing first keeps a single pending message even when this is called
                // repeatedly.
                removeMessages(MSG_REFRESH_AD);
                sendEmptyMessageDelayed(MSG_REFRESH_AD, intervalMillis);
                return;
            }
            return;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // Timer tick: returns without posting again when the activity is gone, finishing,
        // destroyed or its type is below 5, leaving active as it is. Without network it skips the
        // load but still posts the next tick.
        if (msg.what == MSG_REFRESH_AD) {
            removeMessages(MSG_REFRESH_AD);
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
            if (ActivityTracker.getActivityType(activity) < 5) {
                return;
            }
            if (AppUtils.isNetworkAvailable(activity)) {
                requestAd(false, activity);
            }
            if (active) {
                removeMessages(MSG_REFRESH_AD);
                sendEmptyMessageDelayed(MSG_REFRESH_AD, intervalMillis);
            }
        }
    }
}
