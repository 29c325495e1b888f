/*
 * Clicking the button this listener is attached to saves prefShowSopDialog as false in the main
 * activity's preferences, applied asynchronously.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.MainActivity;

// Stops showing the SOP dialog.
public final class SopDialogDismissListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.appPrefs.edit().putBoolean("prefShowSopDialog", false).apply();
    }

    public SopDialogDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
