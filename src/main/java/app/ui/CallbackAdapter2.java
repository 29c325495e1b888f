package app.ui;

import android.content.SharedPreferences;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.sellalix.tvstreams.ChannelListAdapter2;
import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.StreamsExtractActivity;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.util.Util;

import playback.PlaybackEventListener;

/**
 * Shared callback for several interfaces; each method casts the wrapped
 * 'target' object to the type that callback works on.
 */
public final class CallbackAdapter2
        implements AppLovinAdClickListener,
                   ChannelListAdapter2.ChannelListCallback,
                   Consumer,
                   ListenerSet.Event,
                   BinarySearchSeeker.SeekTimestampConverter {

    /**
     * Its type depends on the callback in use: InterstitialAdManager, StreamsExtractActivity,
     * Exception or FlacStreamMetadata.
     */
    public final Object target;

    public CallbackAdapter2(Object target) {
        this.target = target;
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        SharedPreferences p = ((InterstitialAdManager) target).prefs;
        // apply() saves the click time asynchronously.
        p.edit().putLong("prefAppLovinAttempt_All", System.currentTimeMillis()).apply();
        EventLogger.logEventChecked("AppLovin", "InterstitialClicked", "App " + ad.getZoneId());
    }

    @Override
    public void onChanged() {
        StreamsExtractActivity a = (StreamsExtractActivity) target;
        a.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
        a.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
        // Result 306 carries both update flags set to true.
        a.setResult(306, a.resultIntent);
    }

    @Override
    public void accept(Object consumer) {
        Exception e = (Exception) target;
        DrmSessionEventListener.EventDispatcher a = (DrmSessionEventListener.EventDispatcher) consumer;
        a.drmSessionManagerError(e);
    }

    /**
     * Ignores target; only the listener passed in is called.
     */
    @Override
    public void invoke(Object interceptor) {
        ((PlaybackEventListener) interceptor).onEvent();
    }

    @Override
    public long timeUsToTargetTime(long timeUs) {
        FlacStreamMetadata s = (FlacStreamMetadata) target;
        // Multiplying before dividing keeps fractions of a second: 1,500,000 us at 44,100 Hz gives
        // sample 66,150, which is then clamped to 0..totalSamples-1.
        return Util.constrainValue(timeUs * s.sampleRate / 1000000L, 0L, s.totalSamples - 1L);
    }
}
