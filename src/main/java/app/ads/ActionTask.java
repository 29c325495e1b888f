/*
 * Runs one of four kinds of deferred job chosen by type, casting object to match. Type 0 loads an
 * ad controller, 1 clears a manager's initializing flag, 2 writes stream values to the application
 * database, and any other value counts down a counter.
 */
package app.ads;

import android.content.ContentValues;

import ads.ui.Sdk;

import app.ui.AdManager;

import com.sellalix.tvstreams.TVStreamsApplication;

import tasks.CountdownTask;

public final class ActionTask implements Runnable {

	public final int type;
	public final Object object;

	public ActionTask(Object object, int type) {
		this.type = type;
		this.object = object;
	}

	@Override
	public final void run() {
		Object obj = object;
		switch (type) {
		case 0:
			AdController adController = (AdController) obj;
			Sdk sdk = Sdk.INSTANCE;
			// With the SDK inactive nothing is loaded, and the listener is told there is no fill.
			// Without a listener the task just ends.
			if (sdk.isActive()) {
				adController.prepare();
				adController.loader.load();
			} else {
				StatusListener listener = adController.config.listener;
				if (listener != null) {
					listener.onFilled(false);
				} else {
					return;
				}
			}
			break;
		case 1:
			AdManager adManager = (AdManager) obj;
			adManager.facebookInitializing = false;
			break;
		case 2:
			ContentValues settings = (ContentValues) obj;
			TVStreamsApplication.instance.getDatabase().updateStreamValues(settings);
			break;
		default:
			CountdownTask counter = (CountdownTask) obj;
			synchronized (counter.lock) {
				if (counter.finished) {
					return;
				}
				// This runs under the counter's lock, so concurrent decrements stay consistent.
				// For example, pending 1 reaches 0 and completes, while a decrement from 0 gives
				// -1 and fails the counter.
				long remaining = counter.pending - 1;
				counter.pending = remaining;
				if (remaining <= 0) {
					if (remaining < 0) {
						counter.fail(new IllegalStateException());
					} else {
						counter.complete();
					}
				}
			}
		}
	}
}
