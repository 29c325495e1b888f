package app.ads;

import bridge.InterstitialCallbacks;

import com.sellalix.tvstreams.AdMediationOgury;

import mediation.InterstitialListener;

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
		// Type 0 sets a style index kept within 0 to 13; any other type forwards option to the
		// interstitial listener.
		switch (type) {
		case 0:
			((AdController) obj).config.styleIndex = option < 0 || option >= 14 ? 0 : option;
			break;
		default:
			InterstitialListener interstitialCallbacksObj = ((AdMediationOgury.AdCallback) obj).outer.listener;
			// No listener set means the event is dropped.
			if (interstitialCallbacksObj == null) {
				break;
			}
			((InterstitialCallbacks) interstitialCallbacksObj).onAdEvent(option);
			break;
		}
	}
}
