package com.app.support;

import com.sellalix.tvstreams.AdMediationFacebookAudience;

/**
 * Releases the adapter's interstitial; posted with a delay by scheduleRetry.
 */
public final class FacebookRetryRunnable implements Runnable {
    public final AdMediationFacebookAudience audience;

    public FacebookRetryRunnable(AdMediationFacebookAudience audience) {
        this.audience = audience;
    }

    @Override
    public final void run() {
        audience.release();
    }
}
