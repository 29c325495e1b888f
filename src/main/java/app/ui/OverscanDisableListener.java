/*
 * Turns overscan off when the dialog button is pressed: prefOverscan is saved as false, and the
 * main activity is recreated.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.MainActivity;

public final class OverscanDisableListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public OverscanDisableListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = activity;
        mainActivity.userPrefs.edit().putBoolean("prefOverscan", false).apply();

        // apply writes to disk later but updates the in-memory preferences at once, so the
        // recreated activity already reads false.
        mainActivity.recreate();
    }

}
