/*
 * Tracks banner ad results for a BannerManager. A failure stamps the shared request time, adds one
 * to a failure count in SharedPreferences and hides the banner view. When currentSize() is 1, a
 * failure also logs an analytics event and may call advance(). A load clears that count, stamps
 * the same time and reschedules the refresh handler; at size 1 it also records the load time and
 * shows the banner. Opening and closing only log events.
 */
package app.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

public final class BannerAdListener extends AdListener {
    public final BannerManager banner;

    public BannerAdListener(BannerManager banner) {
        this.banner = banner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        // Failures and loads both write this static time. elapsedRealtime counts from boot, so
        // changes to the wall clock do not affect it.
        AdRefreshHandler.lastAdmobRequestTime = SystemClock.elapsedRealtime();
        BannerManager banner = this.banner;
        SharedPreferences.Editor editor = banner.prefs.edit();
        // This count measures failures since the last load. Reading with a default of 0 means the
        // first failure stores 1. onAdLoaded removes the key. apply() writes to disk
        // asynchronously.
        editor.putInt(banner.adMobFailedKey, banner.prefs.getInt(banner.adMobFailedKey, 0) + 1).apply();
        banner.adMobBanner.setVisibility(View.GONE);
        // For any size other than 1, the work stops after hiding the view: no analytics event and
        // no advance.
        if (banner.currentSize() != 1)
            return;
        String message = error.toString();
        boolean blockedInHosts = AdManager.isHostBlocked("admob");
        String str;
        if (!blockedInHosts) {
            str = message;
        } else {
            // Example label: "App <error text> BLOCKED IN HOSTS" when isHostBlocked("admob") is
            // true, otherwise just "App <error text>".
            str = message + " BLOCKED IN HOSTS";
        }
        String label = "App " + str;
        AnalyticsLogger.logEventChecked("AdMob", "BannerError", label);
        // Only activity types 3 and above move the manager on with advance().
        if (ActivityTracker.getActivityType(banner.activity) >= 3)
            banner.advance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAdLoaded() {
        AnalyticsLogger.logEventChecked("AdMob", "BannerLoaded", "App");
        AdRefreshHandler.lastAdmobRequestTime = SystemClock.elapsedRealtime();
        // Removing the key, rather than writing 0, makes later getInt calls fall back to their
        // default of 0.
        this.banner.prefs.edit().remove(this.banner.adMobFailedKey).apply();
        AdRefreshHandler handler = this.banner.refreshTask;
        // refreshTask can be null. Pending messages with code 4 are removed before
        // scheduleRefresh(false), so a stale one is not left queued beside the new schedule.
        if (handler != null) {
            handler.removeMessages(4);
            handler.scheduleRefresh(false);
        }

        if (this.banner.currentSize() != 1)
            return;
        // Both the load time and the visibility update apply only to size 1.
        this.banner.lastLoadedTime = SystemClock.elapsedRealtime();
        this.banner.updateVisibility(1);
        AdRefreshHandler refreshHandler = this.banner.refreshTask;
        if (refreshHandler != null) {
            refreshHandler.removeMessages(4);
            refreshHandler.scheduleRefresh(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAdClosed() {
        AnalyticsLogger.logEventChecked("AdMob", "BannerClosed", "App");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAdOpened() {
        AnalyticsLogger.logEventChecked("AdMob", "BannerShowed", "App");
    }
}
