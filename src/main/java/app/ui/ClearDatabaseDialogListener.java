/*
 * Runs when the clear database dialog is confirmed. Under the database helper's lock, it deletes
 * every row of stream_references. It then resets stream attempt times, removes the stored hashes
 * version preference and updates the dialog's references button.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.MainActivityCallback;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ClearDatabaseDialogListener implements DialogInterface.OnClickListener {

    public final ClearDatabaseDialog owner;

    public ClearDatabaseDialogListener(ClearDatabaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.getClass();

        DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
        synchronized (db) {
            SQLiteDatabase database = db.getWritableDb();
            if (database != null) {
                // The where clause "1" matches every row.
                database.delete("stream_references", "1", null);
                db.releaseDatabase();
            }
        }
        // Attempt times are reset even when no writable database was returned.
        db.resetStreamAttemptTimes();

        owner.preferences.edit().remove("prefDatabaseHashesVersion").apply();

        if (owner.listener != null) {
            ((MainActivityCallback) owner.listener).activity.isFinishing();
        }

        owner.updateReferencesButton();
    }

}
