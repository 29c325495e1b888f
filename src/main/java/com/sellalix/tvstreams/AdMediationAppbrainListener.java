package com.sellalix.tvstreams;

import app.ads.StatusListener;

/**
 * The banner listener of AdMediationAppbrain, named so that the tasks it posts can reach the
 * adapter.
 */
public abstract class AdMediationAppbrainListener implements StatusListener {
    public final AdMediationAppbrain appbrain;

    public AdMediationAppbrainListener(AdMediationAppbrain appbrain) {
        this.appbrain = appbrain;
    }
}
