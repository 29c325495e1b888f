package app.ui;

import android.content.DialogInterface;

/**
 * Ignores the button; Android's AlertDialog dismisses itself after a button click.
 */
public final class ChannelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // nothing to do, the dialog just closes
    }
}
