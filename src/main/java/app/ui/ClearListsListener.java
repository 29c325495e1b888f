/*
 * When the clear action in ClearDatabaseDialog is confirmed, deletes every row of the lists table
 * and drops the stored lists version preference. It then asks MainActivity to refresh and updates
 * the dialog's lists button.
 */
package app.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityCallback;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ClearListsListener implements DialogInterface.OnClickListener {

    public final ClearDatabaseDialog host;

    @Override
    public final void onClick(DialogInterface di, int i) {
        ClearDatabaseDialog d = host;
        d.getClass();
        DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
        // Locking the helper keeps other code that synchronizes on it out during the delete; if no
        // writable database is returned, nothing is deleted and the release is skipped.
        synchronized (db) {
            SQLiteDatabase sql = db.getWritableDb();
            if (sql != null) {
                // The where clause "1" is true for every row, so all lists are removed.
                sql.delete("lists", "1", null);
                db.releaseDatabase();
            }
        }
        d.preferences.edit().remove("prefDatabaseListsVersion").apply();
        if (d.listener != null) {
            MainActivity ma = ((MainActivityCallback) d.listener).activity;
            if (!ma.isFinishing()) {
                CategoryOption c = ma.currentCategory;
                // The refresh flag is true only when a category is selected and it is disabled; a
                // finishing activity is not refreshed at all.
                ma.refreshReferences(c != null && !c.isEnabled());
            }
        }
        d.updateListsButton();
    }

    public ClearListsListener(ClearDatabaseDialog host) {
        this.host = host;
    }
}
