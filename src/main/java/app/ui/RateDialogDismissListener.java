/*
 * Dialog button handler that records in the main activity's preferences that the rate dialog
 * should not be shown again.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.MainActivity;

public final class RateDialogDismissListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RateDialogDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        // apply writes asynchronously, so the click returns without waiting for the disk write.
        mainActivity.appPrefs.edit().putBoolean("prefDontShowRateDialog", true).apply();
    }
}
