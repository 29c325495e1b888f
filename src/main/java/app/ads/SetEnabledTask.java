/*
 * Initializes the SDK with the given context and true as its flag when run.
 */
package app.ads;

import android.content.Context;

import ads.ui.Sdk;

public final class SetEnabledTask implements Runnable {
	public final Context context;

	public SetEnabledTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		Sdk.INSTANCE.init(context, true);
	}

}
