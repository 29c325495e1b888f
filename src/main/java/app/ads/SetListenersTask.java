/*
 * Installs two event handlers on an ad controller's config when run. handler becomes its layout
 * and h its defaultLayout.
 */
package app.ads;

public final class SetListenersTask implements Runnable {
	public final AdController owner;
	public final AdController.AdEventHandler handler;
	public final AdController.AdEventHandler h;

	public SetListenersTask(AdController owner, AdController.AdEventHandler handler, AdController.AdEventHandler h) {
		this.owner = owner;
		this.handler = handler;
		this.h = h;
	}

	@Override
	public final void run() {
		owner.config.layout = handler;
		owner.config.defaultLayout = h;
	}
}
