/*
 * Supplies one shared menu action whose label is a localized string resource read for the default
 * locale's language; a click installs a MenuClickListener built from the given context on the
 * item.
 */
package com.appbrain.offerwall;

import android.content.Context;
import android.view.MenuItem;

import ads.ui.MenuClickListener;
import ads.ui.StringRes;
import app.ads.MenuActionHandler;

import java.util.Locale;

public final class MenuAction implements MenuActionHandler {
  public static final MenuAction INSTANCE = new MenuAction();

  @Override
  public String getName(Context context) {
    // The label is read for the current locale's language.
    return StringRes.get(4, Locale.getDefault().getLanguage());
  }

  @Override
  public void onMenuItemClick(Context context, MenuItem menuItem) {
    // Android keeps a single click listener per item, so this replaces any listener already set.
    menuItem.setOnMenuItemClickListener(new MenuClickListener(context));
  }
}
