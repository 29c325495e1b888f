package app.ui;

import com.sellalix.tvstreams.StreamsEditDialog;
import com.sellalix.tvstreams.StreamsEditActivity;
import com.facebook.ads.AudienceNetworkAds;

/**
 * The kind field only matters for invoke. The other two callbacks ignore it and just cast target.
 */
public final class TaggedCallback implements AudienceNetworkAds.InitListener, StreamsEditDialog.StreamSaveListener, d4.o_2.a_2 {
    public final int kind;
    public final Object target;

    @Override
    public final void onInitialized(AudienceNetworkAds.InitResult result) {
        AdManager adManager = (AdManager) this.target;
        // Posted to AdManager.mainHandler so the follow-up runs on that handler's thread, not on
        // the thread that delivers the init result.
        AdManager.mainHandler.post(new app.ads.ActionTask(adManager, 1));
    }

    @Override
    public final void onStreamSaved(StreamItem streamItem, boolean saved) {
        ((StreamsEditActivity) this.target).addOrUpdateStream(streamItem, saved);
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 2:
                e2.w1_2 configValues = (e2.w1_2) this.target;
                e2.y1_2.c_2 listener = (e2.y1_2.c_2) obj;
                listener.k0(configValues.f);
                return;
            // Every kind except 2 casts obj and calls z0, ignoring target.
            default:
                ((f2.b_2) obj).z0();
                return;
        }
    }

    public TaggedCallback(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
