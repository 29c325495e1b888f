// Stand-in for the outside AppBrain SDK: decides whether an offer may load or show; AppBrain has no ad, so never.
package ads.ui;

import proto.OfferRecord;

public final class OfferThrottle {
    public static final class Holder {
        public static final OfferThrottle INSTANCE = new OfferThrottle();
    }

    public static OfferRecord.ThrottleConfig newThrottleConfig(int type, String intervalKey, String sampleKey) {
        return new OfferRecord.ThrottleConfig();
    }

    public static boolean canShowOffer(String timeKey, OfferRecord.ThrottleConfig config) {
        return false;
    }

    public boolean tryShowOffer(OfferRecord.ThrottleConfig config, long preloadTime) {
        return false;
    }
}
