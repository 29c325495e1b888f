package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.MainActivity;

/**
 * Clears the activity's channelOptionsDialog whenever the attached dialog is dismissed, by any
 * means.
 */
public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.channelOptionsDialog = null;
    }
}
