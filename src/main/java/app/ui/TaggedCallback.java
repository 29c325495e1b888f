/*
 * Serves either as the ad network's init listener or as a stream save listener, depending on where
 * it is registered. The target must be an AdManager for the first use and a StreamsEditActivity
 * for the second, or the cast fails.
 */
package app.ui;

import com.sellalix.tvstreams.StreamsEditDialog;
import com.sellalix.tvstreams.StreamsEditActivity;
import com.facebook.ads.AudienceNetworkAds;

/**
 * Both callbacks ignore kind and just cast target.
 */
public final class TaggedCallback implements AudienceNetworkAds.InitListener, StreamsEditDialog.StreamSaveListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onInitialized(AudienceNetworkAds.InitResult result) {
        AdManager adManager = (AdManager) this.target;
        AdManager.mainHandler.post(new app.ads.ActionTask(adManager, 1));
    }

    @Override
    public final void onStreamSaved(StreamItem streamItem, boolean saved) {
        ((StreamsEditActivity) this.target).addOrUpdateStream(streamItem, saved);
    }

    public TaggedCallback(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
