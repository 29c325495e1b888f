/*
 * Runnable that performs a deferred action on a target chosen by kind; only kind 0 is handled, and
 * any other kind does nothing.
 */
package app.ui;


/**
 * Runs one deferred action chosen by kind: 0 checks the banner.
 */
public final class DelayedActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedActionRunnable(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                BannerManager.OguryBannerListener oguryBannerListener = (BannerManager.OguryBannerListener) target;
                final BannerManager bannerManager = oguryBannerListener.owner;
                // The banner advances only when its current size is 12 and ActivityTracker reports
                // an activity type of at least 3; otherwise the run has no effect.
                if (bannerManager.currentSize() == 12 && ActivityTracker.getActivityType(bannerManager.activity) >= 3) {
                    bannerManager.advance();
                    return;
                }
                return;
        }
    }
}
