/*
 * Menu action whose click does nothing and whose name is entry 4 of StringRes, looked up for the
 * language code of the current locale.
 */
package ads.ui;

import android.content.Context;
import android.view.MenuItem;

import app.ads.MenuActionHandler;

public final class AdDisplayHelper implements MenuActionHandler {

	@Override
	public final void onMenuItemClick(Context context, MenuItem item) {
		
	}

	@Override
	public final String getName(Context context) {
		return StringRes.get(4, context.getResources()
				.getConfiguration().locale.getLanguage());
	}
	
}
