/*
 * Flags the edit activity's result intent for both a category and a stream update when the channel
 * list changes, and sets it as the result with code 301.
 */
package app.ui;

import android.content.Intent;

import com.sellalix.tvstreams.ChannelListAdapter2;
import com.sellalix.tvstreams.StreamsEditActivity;

/**
 * host must be a StreamsEditActivity, or the cast throws.
 */
public final class StreamsEditCallback implements ChannelListAdapter2.ChannelListCallback {
    public final Object host;

    public StreamsEditCallback(Object host) {
        this.host = host;
    }

    @Override
    public void onChanged() {
        StreamsEditActivity activity = (StreamsEditActivity) this.host;
        Intent resultIntent = activity.resultIntent;
        resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
        resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
        // The same intent object is reused, so repeated changes overwrite the two extras rather
        // than add new ones.
        activity.setResult(301, resultIntent);
    }
}
