package com.appbrain.offerwall;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.m0_2;

import ads.ui.EventLogger;
import ads.ui.Sdk;
import ads.ui.SettingsStore;
import ads.ui.ThemeColors;
import style.BorderWidths;
import app.cache.Log2;
import app.cache.MainThread;

/**
 * Base class for screens shown by the SDK.
 */
public abstract class AppScreen {

  public interface ScreenHost {
    /**
     * Returns context to be used by the screen.
     */
    Activity getActivity();

    /**
     * Returns arguments provided to the screen.
     */
    Bundle getArguments();

    /**
     * Open the full screen version.
     *
     * @return true if the full screen opening was handled.
     */
    boolean openFullScreen();

    /**
     * Closes the screen.
     */
    void close();

    /**
     * Returns {@code true} if the screen has been closed.
     */
    boolean isClosed();

    boolean interceptBack();
  }

  public final ScreenHost host;

  public boolean impressionLogged;
  public final ContextThemeWrapper themedContext;

  public AppScreen(ScreenHost host) {
    this.host = host;
    themedContext = new ContextThemeWrapper(host.getActivity(),
        android.R.style.Theme_DeviceDefault_Light);
    getScreenName();
  }

  /**
   * Wraps the view in a bordered frame when the theme has a wide border, otherwise rounds the
   * corners of its background, and puts the result in a padded layout.
   */
  public static RelativeLayout wrapInFrame(View view) {
    // m0_2.b takes the 288 value here, and the other fixed sizes below.
    view.setMinimumWidth(m0_2.b(288.0F));
    View frame = null;
    int borderThickness = ThemeColors.getInstance().borderWidth;
    // Border widths 0 and 1 get no frame; the background's corners are rounded instead.
    if (borderThickness != 0 && borderThickness != 1) {
      int borderColor = ThemeColors.getInstance().borderColor;
      int widthPx = m0_2.b(BorderWidths.toDips(borderThickness));
      FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1);
      frameParams.setMargins(widthPx, widthPx, widthPx, widthPx);
      GradientDrawable frameDrawable = new GradientDrawable();
      frameDrawable.setStroke(widthPx, borderColor);
      // Corner radius is a quarter of the border width, e.g. a width of 8 gives a radius of 2.
      frameDrawable.setCornerRadius(widthPx / 4f);
      frame = new FrameLayout(view.getContext());
      frame.setBackground(frameDrawable);
      ((FrameLayout) frame).addView(view, frameParams);
    }
    if (frame != null) {
      view = frame;
    } else {
      Drawable background = view.getBackground();
      // Only the bottom layer of a layered background is considered.
      if (background instanceof LayerDrawable && ((LayerDrawable) background).getNumberOfLayers() >
          0) {
        background = ((LayerDrawable) background).getDrawable(0);
      }
      // A ColorDrawable cannot round its corners, so it is swapped for a GradientDrawable of the
      // same color.
      if (background instanceof ColorDrawable) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(((ColorDrawable) background).getColor());
        view.setBackground(backgroundDrawable);
        background = backgroundDrawable;
      }
      if (background instanceof GradientDrawable) {
        ((GradientDrawable) background).setCornerRadius(m0_2.b(2.0F));
      }
    }
    // Padding uses 32 on large screens, 16 when the smallest width is at least 360dp, and 8
    // otherwise.
    int padding = m0_2.b(MainThread.isLargeScreen(view.getContext()) ? 32.0F :
        view.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 360 ?
            16.0F : 8.0F);
    RelativeLayout screenView = OfferwallLayouts.createContainer(view, null);
    screenView.setPadding(padding, padding, padding, padding);
    return screenView;
  }

  /**
   * Controller of the screen.
   */
  public static final class ScreenController {
    /**
     * Current screen, or NULL if none should be shown.
     */
    public AppScreen screen;
    public ScreenHost host;
    /**
     * Time when the screen was opened.
     */
    public long startTime;

    public View createScreenView(ScreenHost host, Bundle savedInstanceState) {
      this.host = host;
      // Every path that yields no screen leaves screen null and returns an empty View, so resume()
      // later closes the host.
      if (!Sdk.instance.isEnabled()) {
        // SDK is disabled - should not create any screen
        EventLogger.logEvent(getScreenId(this.host), 2);
        screen = null;
        return new View(host.getActivity());
      }

      if (host.openFullScreen()) {
        // The full screen version was opened, so this view is not initialized.
        screen = null;
        return new View(host.getActivity());
      }

      // An unknown or absent "screen" value leaves newScreen null.
      String screenType = host.getArguments().getString("screen");
      AppScreen newScreen;
      if ("interstitial".equals(screenType)) {
        newScreen = new InterstitialScreen(host);
      } else if ("offerwall".equals(screenType)) {
        newScreen = new OfferwallScreen(host);
      } else if ("app_popup".equals(screenType)) {
        newScreen = new AppPopupScreen(host);
      } else if ("redirect".equals(screenType)) {
        newScreen = new RedirectScreen(host);
      } else {
        newScreen = null;
      }
      screen = newScreen;

      if (screen == null) {
        EventLogger.logEvent(getScreenId(this.host), 2);
        screen = null;
        return new View(host.getActivity());
      } else {
        View view;
        try {
          view = screen.createView(host.getArguments(), savedInstanceState);
        } catch (Exception e) {
          Log2.logVerbose("Creating AppBrainScreen", e);
          view = null;
        }
        if (view == null) {
          EventLogger.logEvent(getScreenId(this.host), 2);
          screen = null;
          return new View(host.getActivity());
        }
        // Event 1 is logged only on first creation, never on re-creation.
        if (savedInstanceState == null) {
          startTime = SystemClock.elapsedRealtime();
          EventLogger.logEvent(getScreenId(host), 1);
        } else {
          startTime = savedInstanceState.getLong("StartTime");
        }
        return view;
      }
    }

    public void resume() {
      if (screen != null) {
        screen.getScreenName();
        screen.onShown();
      } else {
        Log2.requireDebug("Resume AppBrainScreen without screen set while SDK enabled",
            !Sdk.instance.isEnabled());
        host.close();
      }
    }

    /**
     * Returns true if back should be ignored: the screen blocks it, or an app popup was opened
     * only a short time ago.
     */
    public boolean isRecentlyShown() {
      if (screen != null) {
        if (!screen.isBackBlocked()) {
          if (!screen.isAppPopup()) {
            return false;
          }
          long time = SystemClock.elapsedRealtime();
          // For example, with startTime 10000 and "bbt" unset (3000), back is ignored until
          // elapsedRealtime reaches 13000.
          if (time >= startTime + SettingsStore.getInt("bbt", 3000)) {
            return false;
          }
        }
        // A screen that blocks back is never dismissed by it, however long it has been shown.
        return true;
      }
      return false;
    }
  }

  /**
   * @return True if the screen should not be closed when the user presses the back button.
   */
  public boolean isBackBlocked() {
    return false;
  }

  public final Activity getActivity() {
    return host.getActivity();
  }

  public View getOverlayView() {
    return null;
  }

  public abstract View createView(Bundle args, Bundle savedInstanceState);

  /**
   * Method to be called when the screen is shown.
   */
  public void onShown() {
    // Do nothing.
  }

  /**
   * Method to be overridden to save the instance state.
   */
  public void onSaveState(Bundle outState) {
    // Do nothing by default.
  }

  /**
   * Called from onPause.
   */
  public void onPauseScreen() {
    // Do nothing by default.
  }

  /**
   * Called from onDestroy.
   */
  public void onDestroyScreen() {
    // Do nothing by default.
  }

  /**
   * Returns display name of this app screen.
   */
  public abstract String getScreenName();

  /**
   * Dismisses the screen.
   */
  public void dismiss() {
    // Skips closing a host that is already closed.
    if (!isHostClosed()) {
      host.close();
    }
  }

  public final boolean isHostClosed() {
    return host.isClosed();
  }

  public boolean isAppPopup() {
    return this instanceof AppPopupScreen;
  }

  public static int getScreenId(ScreenHost activity) {
    // Yields -1 when the arguments carry no "aid".
    return activity.getArguments().getInt("aid", -1);
  }

  public static void logImpression(AppScreen appScreen) {
    // The flag stops repeat logging across the onPause, onStop and onDestroy calls.
    if (!appScreen.impressionLogged && appScreen.isHostClosed()) {
      appScreen.impressionLogged = true;
      EventLogger.logEvent(getScreenId(appScreen.host), 3);
    }
  }
}
