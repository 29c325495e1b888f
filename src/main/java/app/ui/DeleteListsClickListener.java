/*
 * Dialog button handler that wipes every stored list: it deletes all rows of the lists table,
 * forgets the stored lists version preference, empties the activity's in-memory list and refreshes
 * its adapter, then sets result 303 with an extra asking the caller to update categories.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.sellalix.tvstreams.ListsEditActivity;

public final class DeleteListsClickListener implements DialogInterface.OnClickListener {

    public final ListsEditActivity activity;

    public final SharedPreferences preferences;

    public DeleteListsClickListener(ListsEditActivity listsEditActivity, SharedPreferences sharedPreferences) {
        this.activity = listsEditActivity;
        this.preferences = sharedPreferences;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ListsEditActivity listsEditActivity = this.activity;
        DatabaseHelper databaseHelper = listsEditActivity.listRepository;
        // Locks the helper so the delete and the release happen together; if no writable database
        // is returned, nothing is deleted, but the preference, the in-memory list and the result
        // are still changed.
        synchronized (databaseHelper) {
            SQLiteDatabase database = databaseHelper.getWritableDb();
            if (database != null) {
                database.delete("lists", "1", null);
                databaseHelper.releaseDatabase();
            }
        }
        this.preferences.edit().remove("prefDatabaseListsVersion").apply();
        listsEditActivity.lists.clear();
        listsEditActivity.listAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
        listsEditActivity.setResult(303, intent);
    }
}
