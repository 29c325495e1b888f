/*
 * Confirms the EPG wipe through the application database. It then lets the main activity reload
 * its streams and refreshes the dialog's EPG button.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityCallback;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class DialogOkListener implements DialogInterface.OnClickListener {

    public final ClearDatabaseDialog owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ClearDatabaseDialog dialog = owner;

        DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
        // The EPG tables are dropped, then every channel's EPG times are reset.
        db.dropAllEpgTables();
        db.resetChannelEpgTimes();

        ClearDatabaseDialog.ClearDatabaseListener listener = dialog.listener;
        if (listener != null) {
            MainActivity main = ((MainActivityCallback) listener).mainActivity;
            // A reload happens only when the main activity is not finishing and its current
            // category exists and reports itself not enabled. Otherwise the streams stay as they
            // are.
            if (!main.isFinishing()) {
                CategoryOption category = main.currentCategory;
                if (category != null && !category.isEnabled()) {
                    main.reloadStreams();
                }
            }
        }

        // Runs whether or not a listener is set.
        dialog.updateEpgButton();
    }

    public DialogOkListener(ClearDatabaseDialog clearDatabaseDialog) {
        this.owner = clearDatabaseDialog;
    }
}
