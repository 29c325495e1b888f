/*
 * Delivers a listener when run. Type 0 installs a status listener on an ad controller's config.
 * Any other value treats adController as a dispatcher and forwards its window index and period id
 * to a media event listener.
 */
package app.ads;

import events.MediaEventListener;

public final class ListenerTask implements Runnable {

	public final Object adController;
	public final int intValue;
	public final Object object;

	public ListenerTask(Object adController, int intValue, Object object) {
		this.intValue = intValue;
		this.adController = adController;
		this.object = object;
	}

	@Override
	public final void run() {
		Object adController = this.adController;
		Object object = this.object;
		switch (intValue) {
		case 0:
			((AdController) adController).config.listener = (StatusListener) object;
			break;
		default:
			MediaEventListener.Dispatcher dispatcher = (MediaEventListener.Dispatcher) adController;
			MediaEventListener listener = (MediaEventListener) object;
			listener.onEvent(dispatcher.windowIndex, dispatcher.periodId);
			break;
		}
	}
}
