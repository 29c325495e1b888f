/*
 * Sets the config's minWidth when run, accepting only 0, 1 or 2. Any other value, such as 3,
 * becomes 0.
 */
package app.ads;

public final class SetModeTask implements Runnable {
	public final AdController owner;
	public final int value;

	public SetModeTask(AdController owner, int value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() {
		int index = value;
		if (index < 0 || index >= 3) {
			index = 0;
		}
		owner.config.minWidth = index;
	}
}
