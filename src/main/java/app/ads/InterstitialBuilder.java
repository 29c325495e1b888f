/*
 * Collects settings for an interstitial ad and builds its manager lazily. setAdId and setListener2
 * write into the shared AdSettings2. init then queues a LoaderStartTask that runs once the prefs
 * are ready, fetches the manager through loader and binds it to the context. The listener and
 * preloadEnabled are read only when loader first builds the manager, so they need setting before
 * that task runs.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import ads.ui.InterstitialManager2;
import ads.ui.InterstitialOptions;
import ads.ui.OfferThrottle;

import app.cache.AppPrefs;
import app.cache.LazyValue;
import app.cache.Log2;
import app.cache.ValueSupplier;

import proto.OfferRecord;

public final class InterstitialBuilder {
	/** All the settings for this ad. */
	public final AdSettings2 settings;
	public volatile boolean preloadEnabled = true;

	public final LazyValue loader = new LazyValue(new ManagerSupplier());

	/** Creates the interstitial manager when it is first needed. */
	public final class ManagerSupplier implements ValueSupplier {
		@Override
		public final Object get() {
			AdSettings2 as = settings;
			InterstitialOptions interstitialOptions = new InterstitialOptions(as);
			AdListener2 al = settings.listener;
			OfferRecord.ThrottleConfig throttleConfig = OfferThrottle.newThrottleConfig(0, "intldint", "intldsam");
			Object interstitialManager = InterstitialManager2.loadLimiter;
			return new InterstitialManager2(interstitialOptions, throttleConfig, al, preloadEnabled);
		}
	}

	public InterstitialBuilder(AdSettings2 settings) {
		this.settings = settings;
	}

	public final void setAdId(AdId adId) {
		// A null id is accepted and clears the id. A non-null id lacking the interstitial flag is
		// logged and refused, leaving the previous id in place.
		if (adId != null && !adId.isInterstitial) {
			String str = "Cannot set non-interstitial adId " + adId
					+ " on InterstitialBuilder. AdId was not set.";
			Log2.logVerbose(str);
			Log.println(6, "AppBrain", str);
		} else {
			settings.adId = adId;
		}
	}

	/** Sets the listener for this interstitial. */
	public final void setListener2(AdListener2 listener) {
		// A second call only logs an error, and the new listener still replaces the old one.
		if (this.settings.listener != null) {
			Log.println(Log.ERROR, "AppBrain", "You should only call either setListener() or setFinishOnExit() once");
		}
		this.settings.listener = listener;
	}

	public final void init(Context context) {
		AppPrefs prefs = AppPrefs.INSTANCE;
		// The task binds the manager to context once the prefs are ready.
		LoaderStartTask task = new LoaderStartTask(this, context);
		prefs.runWhenReady(task);
	}
}
