/*
 * Sets the config's offerLimit when run, accepting 0 through 3. Anything else, such as 4 or -2,
 * becomes 0.
 */
package app.ads;

public final class SetTypeTask implements Runnable {

	public final AdController owner;
	public final int offerType;

	public SetTypeTask(AdController owner, int offerType) {
		this.owner = owner;
		this.offerType = offerType;
	}

	@Override
	public final void run() {
		int type = offerType;
		if (type < 0 || type >= 4) {
			type = 0;
		}
		owner.config.offerLimit = type;
	}
}
