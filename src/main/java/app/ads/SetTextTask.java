/*
 * Enables text on an ad controller's config and sets it when run, keeping at most 20 characters. A
 * 25-character text is cut to its first 20, and null stays null.
 */
package app.ads;

import com.appbrain.offerwall.OfferConfig;

public final class SetTextTask implements Runnable {
	public final AdController owner;

	public final boolean enabled;
	public final String text;

	public SetTextTask(AdController owner, String text) {
		this.owner = owner;
		this.enabled = true;
		this.text = text;
	}

	@Override
	public final void run() {
		String t = text != null && text.length() > 20 ? text.substring(0, 20) : text;
		OfferConfig.Builder cfg = owner.config;
		cfg.textEnabled = enabled;
		cfg.text = t;
	}
}
