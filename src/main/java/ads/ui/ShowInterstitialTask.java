/*
 * Runnable that asks the InterstitialManager singleton to show an interstitial for its activity,
 * using an activity filter built with false.
 */
package ads.ui;

import android.app.Activity;

public final class ShowInterstitialTask implements Runnable {

	public final Activity activity;

	public ShowInterstitialTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		InterstitialManager.Holder.INSTANCE.show(activity, 2, new AdFilters.ActivityFilter(activity, false));
	}
}
