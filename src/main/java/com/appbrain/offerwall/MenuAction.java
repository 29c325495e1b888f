package com.appbrain.offerwall;

import android.content.Context;
import android.view.MenuItem;

import ads.ui.MenuClickListener;
import app.cache.Prefs;
import app.ads.MenuActionHandler;
import util.LocaleInfo;

/**
 * Stateless, so one shared instance serves every caller.
 */
public final class MenuAction implements MenuActionHandler {
  public static final MenuAction INSTANCE = new MenuAction();

  @Override
  public String getName(Context context) {
    // The label is read from Prefs for the current locale's language.
    return Prefs.getString(4, LocaleInfo.getInstance().language);
  }

  @Override
  public void onMenuItemClick(Context context, MenuItem menuItem) {
    // Installs a click listener on the item instead of handling this click itself.
    menuItem.setOnMenuItemClickListener(new MenuClickListener(context));
  }
}
