/*
 * Builds a dialog listing row counts of the database tables, computed once in the constructor on
 * the calling thread. Each count is a single COUNT(*) query run through count(), while a lock on
 * the database helper object is held.
 */
package core;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import app.ui.DatabaseHelper;

import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * "Statistics" of the main menu: how many streams, channels, lists and references the database
 * holds.
 */
public final class StatsDialog extends Dialog {
    public final TextView textView;

    public StatsDialog(Activity activity) {
        super(activity);
        setTitle("Statistics");
        setCanceledOnTouchOutside(true);
        textView = new TextView(activity);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px of padding on each side.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        DatabaseHelper database = TVStreamsApplication.instance.getDatabase();
        StringBuilder text = new StringBuilder();
        // Other code that synchronizes on the same helper object waits until these queries finish.
        // releaseDatabase is called only when a database was obtained.
        synchronized (database) {
            SQLiteDatabase db = database.getWritableDb();
            // With no database the text stays empty, and the dialog shows a blank view.
            if (db != null) {
                text.append("Streams: ").append(count(db, "SELECT COUNT(*) FROM streams"));
                // The sign of stream_status splits the streams: positive counts as online and
                // negative as offline, while zero appears in neither line.
                text.append("\nOnline streams: ").append(count(db, "SELECT COUNT(*) FROM streams WHERE stream_status>0"));
                text.append("\nOffline streams: ").append(count(db, "SELECT COUNT(*) FROM streams WHERE stream_status<0"));
                text.append("\nFavorite streams: ").append(count(db, "SELECT COUNT(*) FROM streams WHERE stream_fav>0"));
                text.append("\nChannels: ").append(count(db, "SELECT COUNT(*) FROM channels"));
                text.append("\nLists: ").append(count(db, "SELECT COUNT(*) FROM lists"));
                text.append("\nStream references: ").append(count(db, "SELECT COUNT(*) FROM stream_references"));
                database.releaseDatabase();
            }
        }
        textView.setText(text);
        setContentView(textView);
    }

    public static long count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // An empty result gives 0. Try-with-resources closes the cursor even when reading
            // throws.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }
}
