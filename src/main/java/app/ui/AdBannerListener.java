/*
 * Receives banner ad callbacks from the Facebook ads SDK for one BannerManager and one banner
 * size, and logs each click, load and impression as an analytics event. Clicks and per-placement
 * failure counts are kept in the manager's SharedPreferences. A successful load clears that
 * placement's failure count. Only when the manager's current size is 7 does a load also resize the
 * MainActivity banner, stamp the load time, update visibility and reschedule the refresh handler.
 * Errors are sorted by AdManager.getFacebookErrorType, and some of them count a failure before a
 * runnable is posted to BannerManager.mainHandler.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.sellalix.tvstreams.MainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;

public final class AdBannerListener implements AdListener {
    /**
     * Size the banner was requested with; on load, its height drives the MainActivity banner
     * adjustment.
     */
    public final AdSize adSize;
    public final BannerManager owner;

    public AdBannerListener(BannerManager owner, AdSize adSize) {
        this.owner = owner;
        this.adSize = adSize;
    }

    @Override
    public final void onAdClicked(Ad ad) {
        // Wall-clock time of the click, stored under one key shared by all placements.
        this.owner.prefs.edit().putLong("prefFANAttempt_All", System.currentTimeMillis()).apply();
        AnalyticsLogger.logEventChecked("FacebookAudience", "BannerClicked", "App " + ad.getPlacementId());
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        BannerManager owner = this.owner;
        SharedPreferences.Editor edit = owner.prefs.edit();
        StringBuilder sb = new StringBuilder();
        sb.append("prefFANFailed_");
        sb.append(ad.getPlacementId());
        // A successful load resets this placement's failure count by removing its key.
        edit.remove(sb.toString()).apply();
        // A load reported while the manager's current size is not 7 only clears the counter, and
        // nothing is shown or rescheduled.
        if (owner.currentSize() != 7) {
            return;
        }
        Activity activity = owner.activity;
        if (activity instanceof MainActivity) {
            int height = this.adSize.getHeight();
            // A height of zero or less leaves the banner height alone.
            if (height > 0) {
                ((MainActivity) activity).adjustBannerHeight(height);
            }
        }
        // elapsedRealtime is monotonic, so this stamp is unaffected by wall-clock changes.
        owner.lastLoadedTime = SystemClock.elapsedRealtime();
        owner.updateVisibility(7);
        AnalyticsLogger.logEventChecked("FacebookAudience", "BannerLoaded", "App " + ad.getPlacementId());
        AdRefreshHandler refreshHandler = owner.refreshTask;
        if (refreshHandler != null) {
            // Removing pending messages with code 4 first keeps an older queued one from firing
            // alongside the new schedule.
            refreshHandler.removeMessages(4);
            refreshHandler.scheduleRefresh(false);
        }
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        int errorCategory = AdManager.getFacebookErrorType(adError);
        // Categories 1 and 2 post the runnable without counting a failure, categories 0 and 3
        // count one first, and any other category does nothing.
        if (errorCategory != 0) {
            if (errorCategory == 1 || errorCategory == 2) {
                BannerManager.mainHandler.post(new BackgroundTaskRunnable(this, 0));
                return;
            } else if (errorCategory != 3) {
                return;
            }
        }
        String id = ad.getPlacementId();
        BannerManager owner = this.owner;
        String str = "prefFANFailed_" + id;
        SharedPreferences sharedPreferences = owner.prefs;
        // The counter defaults to 0, so the first counted failure stores 1.
        int i = sharedPreferences.getInt(str, 0);
        owner.prefs.edit().putInt(str, i + 1).apply();
        BannerManager.mainHandler.post(new BackgroundTaskRunnable(this, 0));
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
        AnalyticsLogger.logEventChecked("FacebookAudience", "BannerShowed", "App " + ad.getPlacementId());
    }
}
