/*
 * When the SDK is enabled, a menu item click opens an interstitial on the activity found from the
 * context, with the platform set to "menu" and a direct-click source. The click is then passed to
 * the delegate.
 */
package ads.ui;

import android.content.Context;
import android.view.MenuItem;

import app.ads.AdSettings2;
import app.cache.MainThread;
import messages.ClickSource;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
	public final MenuItem.OnMenuItemClickListener delegate;
	public final Context context;

	public MenuClickListener(Context context) {
		this.context = context;
		this.delegate = null;
	}

	public final boolean onMenuItemClick(MenuItem item) {
		if (Sdk.state.isEnabled()) {
			AdSettings2 adSettings = new AdSettings2();
			adSettings.setPlatform("menu");
			com.appbrain.a.z_2.b_2 showOptions = new com.appbrain.a.z_2.b_2(
					new InterstitialOptions(adSettings), ClickSource.DIRECT_CLICK);
			showOptions.e = true;
			com.appbrain.a.z_2.d(MainThread.getActivity(context), showOptions);
		}
		// With no delegate, the click counts as handled. The only constructor leaves the delegate
		// null, so this returns true.
		return delegate == null || delegate.onMenuItemClick(item);
	}

}
