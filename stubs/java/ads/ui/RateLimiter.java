// Stand-in for the outside AppBrain SDK: per-ad-id load delays; AppBrain sets none here.
package ads.ui;

import app.ads.AdId;

public final class RateLimiter {
    public void recordAttempt(AdId adId) {
    }

    public void reset(AdId adId) {
    }

    public long remainingMillis(AdId adId) {
        return 0L;
    }
}
