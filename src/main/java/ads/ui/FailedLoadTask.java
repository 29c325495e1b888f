/*
 * Runnable that the manager posts when a load is refused; running it reports a no-fill failure to
 * the manager's ad listener.
 */
package ads.ui;

import app.ads.AdListener2;

public final class FailedLoadTask implements Runnable {
    public final InterstitialManager2 owner;

    public FailedLoadTask(InterstitialManager2 interstitialManager2) {
        this.owner = interstitialManager2;
    }

    @Override
    public final void run() {
        this.owner.adListener.onAdFailed(AdListener2.AdError2.NO_FILL);
    }
}
