/*
 * Applies a deferred two-argument job when run. Type 0 sets an ad controller's ad id, type 3
 * reports an observer's current network type to a listener, and any other type does nothing.
 */
package app.ads;

import android.util.Log;

import app.cache.Log2;

import com.appbrain.offerwall.OfferConfig;
import com.google.android.exoplayer2.util.NetworkTypeObserver;

/**
 * One runnable for several jobs: type selects how obj1 and obj2 are cast.
 */
public final class DispatchTask implements Runnable {
	public final int type;
	public final Object obj1;
	public final Object obj2;

	public DispatchTask(Object obj1, int type, Object obj2) {
		this.type = type;
		this.obj1 = obj1;
		this.obj2 = obj2;
	}

	@Override
	public final void run() {
		int i = type;
		Object obj = obj1;
		Object obj2 = this.obj2;
		switch (i) {
		case 0:
			AdController adController = (AdController) obj;
			AdId adId = (AdId) obj2;
			OfferConfig.Builder offerConfigBuilder = adController.config;
			// A non-banner id is logged and replaced by null rather than refused, so the config
			// ends up with either a banner id or no id. A null id passes straight through.
			if (adId != null) {
				boolean isBanner = adId.isBanner;
				if (!isBanner) {
					String str = "Ad id '" + adId + "' is not a banner id. Using no ad id instead.";
					Log2.logVerbose(str);
					Log.println(Log.ERROR, "AppBrain", str);
					adId = null;
				}
			}
			offerConfigBuilder.adInfo = adId;
			break;
		case 3:
			NetworkTypeObserver observer = (NetworkTypeObserver) obj;
			((NetworkTypeObserver.Listener) obj2).onNetworkTypeChanged(observer.getNetworkType());
			break;
		}
	}
}
