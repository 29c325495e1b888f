/*
 * Reacts to the result of an AppBrain banner request for one banner slot of a BannerManager and to
 * a tap on that banner. onFilled stamps request and load times on the host, shows the banner and
 * adjusts its height on a fill, and may move the host on after an empty result. onDismissed
 * records the tap time in the host's preferences and logs it.
 */
package app.ui;

import android.os.SystemClock;

import com.sellalix.tvstreams.MainActivity;

import app.ads.StatusListener;

public final class AppBrainBannerListener implements StatusListener {
    /**
     * Shared with the manager: this listener writes its timing fields and reads its prefs and
     * activity.
     */
    public final BannerManager host;
    public final int bannerSlot;

    public AppBrainBannerListener(BannerManager host, int bannerSlot) {
        this.host = host;
        this.bannerSlot = bannerSlot;
    }

    @Override
    public void onFilled(boolean isFilled) {
        // The request time is stamped on every callback, even when the host has since switched
        // away and the rest of the result is ignored.
        host.lastRequestTime = SystemClock.elapsedRealtime();
        // A result that arrives after the host's current size is no longer 4 is dropped, so it
        // cannot show or advance a banner the host has already replaced.
        if (host.currentSize() != 4) return;
        if (isFilled) {
            host.lastLoadedTime = SystemClock.elapsedRealtime();
            // A bannerSlot of 0 or less skips the height adjustment.
            if (host.activity instanceof MainActivity && bannerSlot > 0)
                ((MainActivity) host.activity).adjustBannerHeight(bannerSlot);
            host.updateVisibility(4);
            AnalyticsLogger.logEventChecked("AppBrain", "BannerLoaded", "App");
        } else {
            AnalyticsLogger.logEventChecked("AppBrain", "BannerError", "App No ad available");
            // An empty result moves the host on only when the tracked activity type is 3 or
            // higher; otherwise the slot simply stays unfilled.
            if (ActivityTracker.getActivityType(host.activity) >= 3)
                host.advance();
        }
    }

    @Override
    public void onDismissed() {
        // Stores wall-clock time rather than elapsedRealtime because the value is persisted, and
        // elapsedRealtime restarts from zero after a reboot.
        host.prefs.edit().putLong("prefAppbrainAttempt_" + "All", System.currentTimeMillis()).apply();
        AnalyticsLogger.logEventChecked("AppBrain", "BannerClicked", "App");
    }
}
