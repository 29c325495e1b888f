/*
 * On confirmation, deletes every row of the streams table, empties both in-memory stream lists and
 * refreshes the list view. It also forgets the stored streams database version and flags streams
 * and categories for update in the activity's result.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.sellalix.tvstreams.StreamsEditActivity;

// Deletes all streams.
public final class ClearStreamsListener implements DialogInterface.OnClickListener {

    public final StreamsEditActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        StreamsEditActivity streamsEditActivity = activity;

        DatabaseHelper dbHelper = streamsEditActivity.database;
        // Locks the helper so the delete does not interleave with other code synchronized on it.
        // The database is released only when one was obtained.
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDb();
            if (db != null) {
                // The where clause "1" is always true, so all rows match.
                db.delete("streams", "1", null);
                dbHelper.releaseDatabase();
            }
        }

        streamsEditActivity.allStreams.clear();
        streamsEditActivity.filteredStreams.clear();
        streamsEditActivity.adapter.notifyDataSetChanged();
        streamsEditActivity.preferences.edit().remove("prefDatabaseStreamsVersion").apply();

        Intent intent = streamsEditActivity.resultIntent;
        intent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
        intent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
        streamsEditActivity.setResult(301, intent);
    }

    public ClearStreamsListener(StreamsEditActivity streamsEditActivity) {
        this.activity = streamsEditActivity;
    }
}
