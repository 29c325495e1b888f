package app.ui;

import android.content.DialogInterface;

/**
 * Stateless, so every instance behaves the same for every button.
 */
public final class EpgModulesDialogClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int which) {
        // No action; the dialog closes on its own.
    }
}
