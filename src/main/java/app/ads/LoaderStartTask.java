/*
 * InterstitialBuilder.init queues this task. Fetching from the owner's lazy loader builds the
 * manager on first use, then binds it to the stored context.
 */
package app.ads;

import android.content.Context;

import ads.ui.InterstitialManager2;

public final class LoaderStartTask implements Runnable {
	public final Context context;
	public final InterstitialBuilder owner;

	public LoaderStartTask(InterstitialBuilder owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void run() {
		final InterstitialManager2 loader = (InterstitialManager2) owner.loader.get();
		loader.bind(context);
	}
}
