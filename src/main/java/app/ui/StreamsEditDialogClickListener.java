/*
 * Dialog button listener with actionId fixed at construction. 0 cancels the clicked dialog, which
 * runs its cancel listener, and any other id adds nothing.
 */
package app.ui;

import android.content.DialogInterface;

public final class StreamsEditDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int actionId;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (actionId) {
            case 0: {
                dialogInterface.cancel();
                break;
            }
            default: {
                // No action; the dialog closes on its own.
                break;
            }
        }
    }

    public StreamsEditDialogClickListener(int actionId) {
        this.actionId = actionId;
    }
}
