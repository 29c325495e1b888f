/*
 * Sets the config's maxWidth to an index into OfferwallStyles.WIDTHS when run. An index outside
 * that array, such as -1, becomes 0.
 */
package app.ads;

import com.appbrain.offerwall.OfferConfig;
import com.appbrain.offerwall.OfferwallStyles;

public final class SetIndexTask implements Runnable {

	public final AdController owner;
	public final int index;

	public SetIndexTask(AdController owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public final void run() {
		OfferConfig.Builder cfg = owner.config;
		int index = this.index;
		if (index < 0 || index >= OfferwallStyles.WIDTHS.length) {
			index = 0;
		}
		cfg.maxWidth = index;
	}
}
