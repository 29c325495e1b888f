/*
 * Handles a menu item's click and supplies its name for a context.
 */
package app.ads;

import android.content.Context;
import android.view.MenuItem;

public interface MenuActionHandler {
	void onMenuItemClick(Context ctx, MenuItem menuItem);
	String getName(Context ctx);
}
