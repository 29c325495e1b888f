/*
 * Confirm handler for ClearDatabaseDialog. It calls deleteChannels(0) and removes the stored
 * channels version preference. It then asks the main activity to refresh if the activity is not
 * finishing, and finally updates the dialog's channels button.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.ClearDatabaseDialog.ClearDatabaseListener;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityCallback;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ResetDataDialogListener implements DialogInterface.OnClickListener {
    public final ClearDatabaseDialog dialog;

    public ResetDataDialogListener(ClearDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ClearDatabaseDialog clearDialog = this.dialog;
        clearDialog.getClass();
        DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
        db.deleteChannels(0);
        clearDialog.preferences.edit().remove("prefDatabaseChannelsVersion").apply();
        ClearDatabaseListener listener = clearDialog.listener;
        if (listener != null) {
            // The listener is cast to MainActivityCallback, so any other listener type throws
            // ClassCastException.
            MainActivity mainActivity = ((MainActivityCallback) listener).owner;
            if (!mainActivity.isFinishing()) {
                CategoryOption currentCategory = mainActivity.currentCategory;
                // The refresh flag is true only when a current category exists and is disabled; a
                // null category gives false.
                mainActivity.refreshReferences((currentCategory == null || (currentCategory.isEnabled())) ? false : true);
            }
        }
        clearDialog.updateChannelsButton();
    }
}
