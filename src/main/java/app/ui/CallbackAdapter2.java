/*
 * Routes three unrelated callbacks through one object: an AppLovin interstitial click, a
 * channel-list change and an ExoPlayer DRM error dispatch. Which method may be called depends on
 * the object passed to the constructor. Each method casts target without a check, so calling a
 * method that does not match target throws ClassCastException.
 */
package app.ui;

import android.content.SharedPreferences;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.sellalix.tvstreams.ChannelListAdapter2;
import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.StreamsExtractActivity;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.util.Consumer;

/**
 * Shared callback for several interfaces; each method casts the wrapped
 * 'target' object to the type that callback works on.
 */
public final class CallbackAdapter2
        implements AppLovinAdClickListener,
                   ChannelListAdapter2.ChannelListCallback,
                   Consumer {

    /**
     * Its type depends on the callback in use: InterstitialAdManager, StreamsExtractActivity or
     * Exception.
     */
    public final Object target;

    public CallbackAdapter2(Object target) {
        this.target = target;
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        SharedPreferences p = ((InterstitialAdManager) target).prefs;
        // Stores the click time in milliseconds under prefAppLovinAttempt_All, written
        // asynchronously by apply(), and then logs the click with the ad's zone id.
        p.edit().putLong("prefAppLovinAttempt_All", System.currentTimeMillis()).apply();
        AnalyticsLogger.logEventChecked("AppLovin", "InterstitialClicked", "App " + ad.getZoneId());
    }

    @Override
    public void onChanged() {
        StreamsExtractActivity a = (StreamsExtractActivity) target;
        a.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
        a.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
        // Both update flags go on the same resultIntent before setResult, so the calling activity
        // receives code 306 carrying both extras.
        a.setResult(306, a.resultIntent);
    }

    @Override
    public void accept(Object consumer) {
        Exception e = (Exception) target;
        // Here target is the exception to forward, and the consumed object is the dispatcher that
        // reports it.
        DrmSessionEventListener.EventDispatcher a = (DrmSessionEventListener.EventDispatcher) consumer;
        a.drmSessionManagerError(e);
    }
}
