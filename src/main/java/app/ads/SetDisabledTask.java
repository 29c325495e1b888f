/*
 * Initializes the SDK with the given context and false as its flag when run.
 */
package app.ads;

import android.content.Context;

import ads.ui.Sdk;

public final class SetDisabledTask implements Runnable {
	public final Context context;

	public SetDisabledTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		Sdk.INSTANCE.init(context, false);
	}
}
