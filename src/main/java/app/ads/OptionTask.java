/*
 * Applies an int when run. Type 0 sets an ad controller's style index. Any other type passes
 * option as the error code to a mediation adapter's interstitial listener, if it has one.
 */
package app.ads;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.sellalix.tvstreams.AdMediationOgury;

public final class OptionTask implements Runnable {
	public final Object adController;
	public final int option;
	public final int type;

	public OptionTask(int option, int type, Object adController) {
		this.type = type;
		this.adController = adController;
		this.option = option;
	}

	@Override
	public final void run() {
		int type = this.type;
		int option = this.option;
		Object obj = adController;
		switch (type) {
		case 0:
			((AdController) obj).config.styleIndex = option < 0 || option >= 14 ? 0 : option;
			break;
		default:
			CustomEventInterstitialListener interstitialCallbacksObj = ((AdMediationOgury) obj).listener;
			if (interstitialCallbacksObj == null) {
				break;
			}
			interstitialCallbacksObj.onAdFailedToLoad(option);
			break;
		}
	}
}
