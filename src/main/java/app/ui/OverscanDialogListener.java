/*
 * Turns on the prefOverscan setting and recreates MainActivity. apply() updates the in-memory
 * preferences at once, so a read after the recreate already sees true even before the disk write
 * finishes.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.MainActivity;

public final class OverscanDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public OverscanDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = activity;
        mainActivity.userPrefs.edit().putBoolean("prefOverscan", true).apply();
        mainActivity.recreate();
    }
}
