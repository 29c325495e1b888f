package com.appbrain.offerwall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AppBrainActivity;

import app.cache.MainThread;

/**
 * Hosts an AppScreen in a translucent dialog without a title bar; the controller owns the current
 * screen and its start time.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class AppBrainDialogFragment extends DialogFragment implements AppScreen.ScreenHost {
  public final AppScreen.ScreenController controller = new AppScreen.ScreenController();

  @Override
  public boolean interceptBack() {
    // Back is never intercepted here; the dialog's own onBackPressed decides instead.
    return false;
  }

  @Override
  public boolean openFullScreen() {
    Activity activity = getActivity();
    // When this check on the activity holds, the arguments go to AppBrainActivity.c and the dialog
    // reports the screen as handled, so no screen is built.
    if (MainThread.isActivityGone(activity)) {
      AppBrainActivity.c(activity, getArguments());
      return true;
    }
    return false;
  }

  @Override
  public void close() {
    // Allowing state loss lets close() work even after the fragment's state has been saved.
    dismissAllowingStateLoss();
  }

  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public boolean isClosed() {
    // The host counts as closed as soon as the fragment is no longer added.
    return !isAdded();
  }

  /**
   * @param savedInstanceState if the dialog is being re-created, this contains the previously
   *                           saved state.
   * @return a newly created {@link Dialog} to be shown.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar) {
      @Override
      public void onBackPressed() {
        // Ignore back when the screen blocks it or an app popup was only just opened.
        if (!controller.isRecentlyShown()) {
          super.onBackPressed();
        }
      }
    };
    OfferwallLayouts.setUpDialog(dialog);
    return dialog;
  }

  /**
   * Creates the screen view and wraps it in a frame.
   *
   * @param inflater           The {@link LayoutInflater}, which should be used by the method.
   * @param container          The {@link ViewGroup}, in which the dialog should be created.
   * @param savedInstanceState if the dialog is being re-created, this contains the previously
   *                           saved state.
   * @return The created {@link View}.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return AppScreen.wrapInFrame(controller.createScreenView(this, savedInstanceState));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Dialog dialog = getDialog();
    AppScreen screen = controller.screen;
    // Only screens that override getOverlayView are rewrapped; the base class returns null, so
    // other screens keep their current content.
    View view = screen != null ? screen.getOverlayView() : null;
    if (dialog != null && view != null) {
      dialog.setContentView(AppScreen.wrapInFrame(view));
    }
  }

  @Override
  public void onDestroy() {
    AppScreen screen = controller.screen;
    if (screen != null) {
      // Logs at most once per screen, and only once the host is closed.
      AppScreen.logImpression(screen);
      screen.getScreenName();
      screen.onDestroyScreen();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    AppScreen screen = controller.screen;
    if (screen != null) {
      AppScreen.logImpression(screen);
      screen.getScreenName();
      screen.onPauseScreen();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // With no screen set, this closes the dialog.
    controller.resume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // createScreenView reads this key back on re-creation, so the back-button window and the
    // creation event are not restarted.
    outState.putLong("StartTime", controller.startTime);
    AppScreen screen = controller.screen;
    if (screen != null) {
      screen.onSaveState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    AppScreen screen = controller.screen;
    if (screen != null) {
      AppScreen.logImpression(screen);
    }
    super.onStop();
  }
}
