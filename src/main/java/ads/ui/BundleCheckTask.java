/*
 * When run with a null Bundle, clears the stored "usrcmbtr_timestamp"; a non-null Bundle leaves it
 * untouched.
 */
package ads.ui;

import android.os.Bundle;

public final class BundleCheckTask implements Runnable {

    public final Bundle bundle;

    public BundleCheckTask(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        if (bundle == null) {
            ActivityTracker2.clearTimestamp();
        }
    }
}
