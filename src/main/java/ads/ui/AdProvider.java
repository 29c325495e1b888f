/*
 * Lazily created singleton event sender bound to the alternative server config; it turns each
 * outgoing message into an ad request through its BuilderAdapter.
 */
package ads.ui;

import network.EventSender;
import proto.MessageBase;
import requests.AdRequest;

/**
 * Requests for ads.
 */
public final class AdProvider extends EventSender {
	public final BuilderAdapter cache;
	public static AdProvider instance;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized AdProvider getInstance() {
		if (instance == null) {
			instance = new AdProvider();
		}
		return instance;
	}

	public AdProvider() {
		super(ServerConfigs.appLiftAltServer);
		this.cache = new BuilderAdapter();
	}

	@Override
	public final AdRequest.Builder createRequest(MessageBase message, String host) {
		return cache.request(message, host);
	}


}
